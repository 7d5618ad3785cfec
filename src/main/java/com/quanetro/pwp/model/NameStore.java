/*
 * Keeps one string per record in child 10, with records addressed by position. addName returns the
 * position of the new record, which the other methods then take as their index.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.model.crypto.AesCipher;
import com.quanetro.pwp.model.sync.SyncRevision;

import java.io.IOException;
import java.util.Vector;

class NameStore extends RecordList
{
	int addName(String name) throws IOException
	{
		PwpContainer record = addRecord(null, -1);
		record.addChild(10).setStringValue(name);
		// The index comes from looking up the new record after it has been added.
		return records.indexOf(record);
	}
	
	String nameAt(int index) throws IOException
	{
		return records.elementAt(index).getChildByType(10).getString();
	}
	
	Vector<SyncRevision> listNames()
	{
		int size = getRecordCount();
		Vector<SyncRevision> group = new Vector<SyncRevision>(size);
		
		for (int i = 0; i < size; i++)
			group.add(new SyncRevision(records.elementAt(i)));
		
		return group;
	}
	
	void setNameAt(int index, String name) throws IOException
	{
		PwpObject obj = records.elementAt(index).getChildByType(10);

		// Writes only when the text differs.
		if (!obj.getString().equals(name))
			obj.setStringValue(name);
	}
	
	@Override
	void init(Database owner, int type, int pos, AesCipher crypto) throws IOException
	{
		super.init(owner, type, pos, crypto);
	}
	
	int nameFlagAt(int index) throws IOException
	{
		return records.elementAt(index).getChildByType(10).getIntAt4();
	}
	
	void removeNameAt(int index) throws IOException
	{
		removeRecord(records.elementAt(index));
	}
}
