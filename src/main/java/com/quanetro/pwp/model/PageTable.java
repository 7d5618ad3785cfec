/*
 * Keeps a group whose first two records are reserved: record 0 holds the GUID in child 4 and
 * record 1 holds the group name in child 9. Page i lives in record i + 2, with a name in child 2,
 * a value in child 3 and optional start (19) and end (14) values. initTable creates the two
 * reserved records, and it must run before pages are added, because every page method offsets its
 * index by 2.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;
import com.quanetro.pwp.model.sync.SyncContent;
import com.quanetro.pwp.model.sync.SyncCounters;
import com.quanetro.pwp.model.sync.SyncFlags;
import com.quanetro.pwp.model.sync.SyncGroup;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

class PageTable extends RecordList
{
	// record 0: key
	// record 1: group name
	// records 2 and up: pages
	
	private RecordField readPageInfo(int index) throws IOException
	{
		RecordField result = new RecordField();
		
		PwpContainer record = records.elementAt(index + 2);
		result.name = record.getChildByType(2).getString();
		result.value = record.getChildByType(3).getString();
		if (record.hasChildType(19))
			result.start = record.getChildByType(19).getInt();
		if (record.hasChildType(14))
			result.end = record.getChildByType(14).getInt();
		return result;
	}
	
	/**
	 * Adds an empty page rather than searching for one. When after is -1, addRecord gets -1;
	 * otherwise it gets after + 2, and an after above pageCount throws 3021. The return value is
	 * the new record's position minus 2.
	 */
	int indexOfPage(int after) throws IOException
	{
		PwpContainer record;
		
		if (after != -1 && after > pageCount())
			throw new PWPException(3021);
		
		if (after == -1)
			record = addRecord(null, -1);
		else
			record = addRecord(null, after + 2);
		
		record.addChild(2);
		record.addChild(3);
		return records.indexOf(record) - 2;
	}
	
	RecordGroup readTable() throws IOException
	{
		RecordGroup result = new RecordGroup();
		
		result.key = Guid.fromBytes(records.elementAt(0).getChildByType(4).getBytes());
		result.name = records.elementAt(1).getChildByType(9).getString();
		result.fields = new RecordField[pageCount()];
		for (int i = 0; i < result.fields.length; i++)
			result.fields[i] = readPageInfo(i);
		return result;
	}
	
	/**
	 * Each part is optional: record 0 is wrapped as SyncContent, record 1 as SyncFlags and every
	 * page as SyncCounters.
	 */
	Vector<SyncGroup> listGroups(boolean include0, boolean include1, boolean include2)
	{
		int size = getRecordCount();
		Vector<SyncGroup> group = new Vector<SyncGroup>(size);
		
		if (include0)
			group.add(new SyncContent(records.elementAt(0)));
		if (include1)
			group.add(new SyncFlags(records.elementAt(1)));
		if (include2)
		{
			for (int i = 2; i < pageCount() + 2; i++)
				group.add(new SyncCounters(records.elementAt(i)));
		}
		return group;
	}
	
	void setPageStart(int index, int order) throws IOException
	{
		PwpContainer record = records.elementAt(index + 2);
		if (!record.hasChildType(19))
			record.addChild(19);
		PwpObject obj = record.getChildByType(19);
		obj.setIntValue(order);
	}
	
	void setPageName(int index, String name) throws IOException
	{
		PwpContainer record = records.elementAt(index + 2);
		PwpObject obj = record.getChildByType(2);
		obj.setStringValue(name);
	}

	@Override
	void writeHeader(DatabaseBase stream) throws IOException
	{
		// The stream must be exactly getType() bytes long, which is 2, or an EOFException is
		// wrapped and thrown; a zero short then fills it.
		if (stream.getLength() != getType())
			throw new PWPException(new EOFException());
		stream.seek(0);
		stream.writeShort(0);
	}
	
	@Override
	void init(Database owner, int type, int pos, AesCipher crypto) throws IOException
	{
		super.init(owner, type, pos, crypto);
		
		// An empty list skips the checks, as for a table that initTable has not filled yet.
		// Otherwise both reserved records must carry their children, and only the first page is
		// checked.
		if (getRecordCount() > 0)
		{
			if (!records.elementAt(0).hasChildType(4))
				throw new PWPException(3017);
			if (!records.elementAt(1).hasChildType(9))
				throw new PWPException(3017);
			if (records.size() > 2 && !records.elementAt(2).hasChildType(2))
				throw new PWPException(3017);
		}
	}
	
	void setKey(Guid key) throws IOException
	{
		PwpContainer record = records.elementAt(0);
		PwpObject obj = record.getChildByType(4);
		obj.setBytesValue(Guid.toBytes(key));
	}
	
	void setGroupName(String name) throws IOException
	{
		// A null name throws 3013 before anything is written.
		if (name == null)
			throw new PWPException(3013);
		PwpContainer record = records.elementAt(1);
		PwpObject obj = record.getChildByType(9);
		obj.setStringValue(name);
	}
	
	int pageCount()
	{
		// An empty table gives -2.
		return records.size() - 2;
	}
	
	void setPageEnd(int index, int pos) throws IOException
	{
		PwpContainer record = records.elementAt(index + 2);
		if (!record.hasChildType(14))
			record.addChild(14);
		PwpObject obj = record.getChildByType(14);
		obj.setIntValue(pos);
	}
	
	void setPageValue(int index, String text) throws IOException
	{
		PwpContainer record = records.elementAt(index + 2);
		PwpObject obj = record.getChildByType(3);
		obj.setStringValue(text);
	}
	
	void initTable(Guid guid) throws IOException
	{
		PwpContainer record = addRecord(null, -1);
		record.addChild(4).setBytesValue(Guid.toBytes(guid));
		record = addRecord(null, -1);
		record.addChild(9);
	}
	
	@Override
	int getType()
	{
		return 2;
	}
}
