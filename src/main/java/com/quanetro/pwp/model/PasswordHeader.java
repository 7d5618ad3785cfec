package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Fixed block of 64 password bytes, 64 hint bytes and a 4-byte state: 64 + 64 + 4 = 132, the value
 * getType returns.
 */
class PasswordHeader extends DbObject
{
	private byte [] passwordBytes = new byte[64];
	private byte [] hintBytes = new byte[64];
	private int state;
	
	PasswordHeader()
	{
	}
	
	private void checkState()
	{
		// Only states 0 and 3 are accepted, and anything else throws 4001.
		if (state != 0 && state != 3)
			throw new PWPException(4001);
	}
	
	@Override
	void writeHeader(DatabaseBase stream) throws IOException
	{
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
		
		readBytes(passwordBytes);
		readBytes(hintBytes);
		state = readInt();
		checkState();
	}
	
	void setPassword(String password, String hint, int state) throws IOException
	{
		try
		{
			// Zeroing first keeps a shorter value from leaving bytes of the previous one behind.
			Arrays.fill(passwordBytes, (byte)0);
			Arrays.fill(hintBytes, (byte)0);
			byte[] passwordUtf8 = password.getBytes("UTF-8");
			byte[] hintUtf8 = hint.getBytes("UTF-8");
			System.arraycopy(passwordUtf8, 0, passwordBytes, 0, passwordUtf8.length);
			System.arraycopy(hintUtf8, 0, hintBytes, 0, hintUtf8.length);
			this.state = state;
			seek(0);
			writeBytes(passwordBytes);
			writeBytes(hintBytes);
			writeInt(this.state);
			checkState();
		}
		catch (UnsupportedEncodingException e)
		{
			throw new PWPException(e);
		}
	}
	
	byte [] getPasswordBytes()
	{
		// Returns the internal buffer itself, so later setPassword calls show through.
		return passwordBytes;
	}
	
	byte [] getHintBytes()
	{
		return hintBytes;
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
