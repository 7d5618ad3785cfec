/*
 * Keeps records that pair a GUID in child 4 with key data and a version number in child 15. Key
 * data lives in child 20 for version 7+ files, which need 64 bytes, and in child 12 for the legacy
 * format, which needs 16. Lookups scan every record by GUID and throw 3009 when none matches.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;

import java.io.IOException;
import java.util.Arrays;

class EntryStore extends RecordList
{
	VersionedBlob readEntryAt(int index) throws IOException
	{
		VersionedBlob result = new VersionedBlob();
		PwpContainer record = records.elementAt(index);
		
		result.key = Guid.fromBytes(record.getChildByType(4).getBytes());
		// Child 12 is read first, and on version 7+ a child 20 overrides it, so a record without
		// child 20 falls back to child 12.
		if (record.hasChildType(12))
			result.data = record.getChildByType(12).getBytes();
		if (database.isVersion7Plus() && record.hasChildType(20))
			result.data = record.getChildByType(20).getBytes();
		result.version = record.getChildByType(15).getInt();
		return result;
	}
	
	VersionedBlob findEntry(Guid key) throws IOException
	{
		for (int i = 0, end = records.size(); i < end; i++)
		{
			VersionedBlob e = readEntryAt(i);
			if (e.key.equals(key))
				return e;
		}
		
		throw new PWPException(3009);
	}
	
	/**
	 * Removes every record, walking backwards so each removal leaves the positions still to be
	 * visited unchanged.
	 */
	void writeAllEntries() throws IOException
	{
		for (int i = records.size() - 1; i >= 0; i--)
			removeRecord(records.elementAt(i));
	}
	
	@Override
	void init(Database owner, int type, int pos, AesCipher crypto) throws IOException
	{
		super.init(owner, type, pos, crypto);
	}
	
	void setEntryVersion(Guid key, int ver) throws IOException
	{
		for (int i = 0, end = records.size(); i < end; i++)
		{
			PwpContainer record = records.elementAt(i);
			PwpObject obj = record.getChildByType(4);
			if (Guid.fromBytes(obj.getBytes()).equals(key))
			{
				obj = record.getChildByType(15);
				obj.setIntValue(ver, false);
				return;
			}
		}
		
		throw new PWPException(3009);
	}
	
	void setEntryKey(Guid key, byte [] data) throws IOException
	{
		// When neither format check holds, any length passes.
		if (database.isVersion7Plus() && data.length != 64)
			throw new PWPException(1003);
		else if (database.isLegacyFormat() && data.length != 16)
			throw new PWPException(1004);

		for (int i = 0, end = records.size(); i < end; i++)
		{
			PwpContainer record = records.elementAt(i);
			PwpObject obj = record.getChildByType(4);
			if (Guid.fromBytes(obj.getBytes()).equals(key))
			{
				// the newer format keeps the key in field 20, the older one in field 12
				int type = 20;
				if (!database.isVersion7Plus())
					type = 12;
				if (!record.hasChildType(type))
					record.addChild(type);
				obj = record.getChildByType(type);
				// The bytes are written only when they differ from the stored ones.
				if (!Arrays.equals(data, obj.getBytes()))
					obj.setBytesValue(data, false);
				return;
			}
		}
		
		throw new PWPException(3009);
	}
	
	/**
	 * Only allowed on version 7+, otherwise 1005. Each child 12 is overwritten with zeros of the
	 * same length, so the field stays in place.
	 */
	void clearLegacyKeys() throws IOException
	{
		if (!database.isVersion7Plus())
			throw new PWPException(1005);
		
		for (int i = 0, end = records.size(); i < end; i++)
		{
			PwpContainer record = records.elementAt(i);
			if (record.hasChildType(12))
			{
				PwpObject obj = record.getChildByType(12);
				byte [] data = obj.getBytes();
				Arrays.fill(data, (byte)0);
				obj.setBytesValue(data, false);
			}
		}
	}
	
	/**
	 * A GUID already present throws 3022. All four children are created in every format and the
	 * version starts at 1. On version 7+ the data goes to child 20 and child 12 gets 16 zero
	 * bytes; otherwise the data goes to child 12 and child 20 stays empty.
	 */
	void addEntry(Guid key, byte [] data) throws IOException
	{
		if (containsKey(key))
			throw new PWPException(3022);
		
		if (database.isVersion7Plus() && data.length != 64)
			throw new PWPException(1003);
		else if (database.isLegacyFormat() && data.length != 16)
			throw new PWPException(1004);
		
		PwpContainer record = addRecord((byte[])null, -1);
		PwpObject obj1 = record.addChild(4);
		PwpObject obj2 = record.addChild(12);
		PwpObject obj3 = record.addChild(15);
		PwpObject obj4 = record.addChild(20);
		
		obj1.setBytesValue(Guid.toBytes(key), false);
		obj3.setIntValue(1, false);
		if (database.isVersion7Plus())
		{
			obj4.setBytesValue(data, false);
			obj2.setBytesValue(new byte[16], false);
		}
		else
			obj2.setBytesValue(data, false);
	}
	
	boolean containsKey(Guid key) throws IOException
	{
		for (int i = 0, end = records.size(); i < end; i++)
		{
			PwpContainer record = records.elementAt(i);
			PwpObject obj = record.getChildByType(4);
			if (Guid.fromBytes(obj.getBytes()).equals(key))
				return true;
		}
		
		return false;
	}
}
