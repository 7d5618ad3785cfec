/*
 * A record list with no behaviour of its own, since init only calls the base class.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.model.crypto.AesCipher;

import java.io.IOException;

// represents a list of records
class SimpleStore extends RecordList
{
	@Override
	void init(Database owner, int type, int pos, AesCipher crypto) throws IOException
	{
		super.init(owner, type, pos, crypto);
	}
}
