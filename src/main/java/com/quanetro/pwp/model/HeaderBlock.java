package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;

import java.io.IOException;

/**
 * Each setter seeks to the field's fixed offset (16 + 4 × n for the first seven values) and
 * updates the cached copy only after writeInt returns.
 */
class HeaderBlock extends DbObject
{
	// layout:
	// 0 - 15: owner key
	// 16 - 43: seven int values
	// 44 - 47: skipped
	// 48 - 55: two int values
	// 56 - 59: locked index (-1 when not locked)
	
	private int firstValue;
	private int secondValue;
	private int thirdValue;
	private int fourthValue;
	private int fifthValue;
	private int sixthValue;
	private int seventhValue;
	private int eighthValue;
	private int ninthValue;
	private int lockedIndex;
	private Guid ownerKey;
	
	HeaderBlock()
	{
	}
	
	Guid getOwnerKey()
	{
		return ownerKey;
	}
	
	/**
	 * A lock is taken once, and a second lock while locked throws 3028. Nothing here releases it.
	 */
	void lock(int index) throws IOException
	{
		if (isLocked())
			throw new PWPException(3028);
		
		seek(56);
		writeInt(index);
		lockedIndex = index;
	}
	
	@Override
	void init(Database owner, int type, int pos, AesCipher crypto) throws IOException
	{
		// read header
		super.init(owner, type, pos, crypto);
		
		byte [] guid = new byte[16];
		readBytes(guid);
		ownerKey = Guid.fromBytes(guid);
		firstValue = readInt();
		secondValue = readInt();
		thirdValue = readInt();
		fourthValue = readInt();
		fifthValue = readInt();
		sixthValue = readInt();
		seventhValue = readInt();
		// Bytes 44 to 47 are skipped, so eighthValue is read from offset 48.
		seek(48);
		eighthValue = readInt();
		ninthValue = readInt();
		lockedIndex = readInt();
	}
	
	void setOwnerKey(Guid ownerKey) throws IOException
	{
		seek(0);
		writeBytes(Guid.toBytes(ownerKey));
		this.ownerKey = ownerKey;
	}
	
	int getFirstValue()
	{
		return firstValue;
	}
	
	void setFirstValue(int ver) throws IOException
	{
		seek(16);
		writeInt(ver);
		firstValue = ver;
	}
	
	void setSecondValue(int ver) throws IOException
	{
		seek(20);
		writeInt(ver);
		secondValue = ver;
	}
	
	int getSecondValue()
	{
		return secondValue;
	}
	
	void setThirdValue(int ver) throws IOException
	{
		seek(24);
		writeInt(ver);
		thirdValue = ver;
	}
	
	int getThirdValue()
	{
		return thirdValue;
	}
	
	int getFourthValue()
	{
		return fourthValue;
	}
	
	int getFifthValue()
	{
		return fifthValue;
	}
	
	int getSixthValue()
	{
		return sixthValue;
	}
	
	int getSeventhValue()
	{
		return seventhValue;
	}
	
	int getEighthValue()
	{
		return eighthValue;
	}
	
	int getNinthValue()
	{
		return ninthValue;
	}
	
	int getLockedIndex()
	{
		// Throws 3019 when unlocked, so callers check isLocked first.
		if (lockedIndex == -1)
			throw new PWPException(3019);
		return lockedIndex;
	}
	
	boolean isLocked()
	{
		return lockedIndex != -1;
	}
}
