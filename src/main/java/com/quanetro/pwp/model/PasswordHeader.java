/*
 * Caches the cloud account block in three fields read by init, and setCloudInfo rewrites the whole
 * block. Only states 0 and 3 pass checkState; any other value throws 4001 when read or set.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * The cloud account: a fixed block of 64 email bytes, 64 sync id bytes and a 4-byte state:
 * 64 + 64 + 4 = 132, the value getType returns.
 */
class PasswordHeader extends DbObject
{
	private byte [] emailBytes = new byte[64];
	private byte [] syncIdBytes = new byte[64];
	private int state;
	
	PasswordHeader()
	{
	}
	
	private void checkState()
	{
		if (state != 0 && state != 3)
			throw new PWPException(4001);
	}
	
	@Override
	void writeHeader(DatabaseBase stream) throws IOException
	{
		// A fresh block is zero-filled, which leaves state 0 and so passes checkState.
		if (stream.getLength() != getType())
			throw new PWPException(new EOFException());
		stream.seek(0);
		stream.writeBytes(new byte[64]);
		stream.writeBytes(new byte[64]);
		stream.writeInt(0);
	}
	
	@Override
	void init(Database owner, int type, int pos, AesCipher crypto) throws IOException
	{
		super.init(owner, type, pos, crypto);
		
		readBytes(emailBytes);
		readBytes(syncIdBytes);
		state = readInt();
		checkState();
	}
	
	void setCloudInfo(String email, String syncId, int state) throws IOException
	{
		try
		{
			// Clearing first keeps leftover bytes from a longer earlier value out of the block. A
			// UTF-8 encoding longer than 64 bytes makes arraycopy throw.
			Arrays.fill(emailBytes, (byte)0);
			Arrays.fill(syncIdBytes, (byte)0);
			byte[] emailUtf8 = email.getBytes("UTF-8");
			byte[] syncIdUtf8 = syncId.getBytes("UTF-8");
			System.arraycopy(emailUtf8, 0, emailBytes, 0, emailUtf8.length);
			System.arraycopy(syncIdUtf8, 0, syncIdBytes, 0, syncIdUtf8.length);
			this.state = state;
			seek(0);
			writeBytes(emailBytes);
			writeBytes(syncIdBytes);
			writeInt(this.state);
			checkState();
		}
		catch (UnsupportedEncodingException e)
		{
			throw new PWPException(e);
		}
	}
	
	byte [] getEmailBytes()
	{
		// Returns the internal buffer itself, so later setCloudInfo calls show through.
		return emailBytes;
	}
	
	byte [] getSyncIdBytes()
	{
		// Returns the cached array itself, as getEmailBytes does.
		return syncIdBytes;
	}
	
	@Override
	int getType()
	{
		return 132;
	}
	
	int getState()
	{
		return state;
	}
}
