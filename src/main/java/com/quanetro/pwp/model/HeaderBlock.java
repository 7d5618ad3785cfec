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
	// 16 - 27: read/write version, version, maximum version
	// 28 - 43: record ids of DB info, categories, card titles, template titles
	// 44 - 47: skipped
	// 48 - 55: record ids of client info, field info
	// 56 - 59: record id of cloud info (-1 when there is none)
	
	private int readWriteVersion;
	private int version;
	private int maxVersion;
	private int dbInfoId;
	private int categoriesId;
	private int cardTitlesId;
	private int templateTitlesId;
	private int clientInfoId;
	private int fieldInfoId;
	private int cloudInfoId;
	private Guid ownerKey;
	
	HeaderBlock()
	{
	}
	
	Guid getOwnerKey()
	{
		return ownerKey;
	}
	
	/**
	 * The cloud info record is set once, and a second one throws 3028. Nothing here removes it.
	 */
	void setCloudInfoId(int index) throws IOException
	{
		if (hasCloudInfo())
			throw new PWPException(3028);
		
		seek(56);
		writeInt(index);
		cloudInfoId = index;
	}
	
	@Override
	void init(Database owner, int type, int pos, AesCipher crypto) throws IOException
	{
		// read header
		super.init(owner, type, pos, crypto);
		
		byte [] guid = new byte[16];
		readBytes(guid);
		ownerKey = Guid.fromBytes(guid);
		readWriteVersion = readInt();
		version = readInt();
		maxVersion = readInt();
		dbInfoId = readInt();
		categoriesId = readInt();
		cardTitlesId = readInt();
		templateTitlesId = readInt();
		// Bytes 44 to 47 are skipped, so clientInfoId is read from offset 48.
		seek(48);
		clientInfoId = readInt();
		fieldInfoId = readInt();
		cloudInfoId = readInt();
	}
	
	void setOwnerKey(Guid ownerKey) throws IOException
	{
		seek(0);
		writeBytes(Guid.toBytes(ownerKey));
		this.ownerKey = ownerKey;
	}
	
	int getReadWriteVersion()
	{
		return readWriteVersion;
	}
	
	void setReadWriteVersion(int ver) throws IOException
	{
		seek(16);
		writeInt(ver);
		readWriteVersion = ver;
	}
	
	void setVersion(int ver) throws IOException
	{
		seek(20);
		writeInt(ver);
		version = ver;
	}
	
	int getVersion()
	{
		return version;
	}
	
	void setMaxVersion(int ver) throws IOException
	{
		seek(24);
		writeInt(ver);
		maxVersion = ver;
	}
	
	int getMaxVersion()
	{
		return maxVersion;
	}
	
	int getDbInfoId()
	{
		return dbInfoId;
	}
	
	int getCategoriesId()
	{
		return categoriesId;
	}
	
	int getCardTitlesId()
	{
		return cardTitlesId;
	}
	
	int getTemplateTitlesId()
	{
		return templateTitlesId;
	}
	
	int getClientInfoId()
	{
		return clientInfoId;
	}
	
	int getFieldInfoId()
	{
		return fieldInfoId;
	}
	
	int getCloudInfoId()
	{
		// Throws 3019 when there is none, so callers check hasCloudInfo first.
		if (cloudInfoId == -1)
			throw new PWPException(3019);
		return cloudInfoId;
	}
	
	boolean hasCloudInfo()
	{
		return cloudInfoId != -1;
	}
}
