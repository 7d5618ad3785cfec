/*
 * Keeps category entries as records whose children are addressed by numeric type: 11 holds the
 * name, 6 the record id, 4 the GUID bytes, 18 the category list as XML text, 5 a revision flag
 * word, 17 a short order value and 16 a category id. Most methods find their record by GUID
 * through findIndex, a linear scan that throws 3009 when no record matches. Category lists pass
 * through parseCategories and serializeCategories, which use the parser and serializer built in
 * init. init must therefore run before any method that reads or writes categories.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;
import com.quanetro.pwp.model.sync.SyncSettings;
import com.quanetro.pwp.util.IntList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

class CategoryStore extends RecordList
{
	static private String categoriesTag = "categories";
	static private String categoryTag = "category";
	/**
	 * Created in init and reused for every parse, so it is null until init has run.
	 */
	private XmlPullParser parser;
	private XmlSerializer serializer;
	
	CategoryStore()
	{
	}
	
	// <categories>
	// 	<category>3</category>
	// 	<category>2</category>
	// 	<category>1</category>
	// </categories>
	static IntList parseCategories(String text, XmlPullParser top)
	{
		try
		{
			// setInput resets the shared parser to the new text, which lets the same instance
			// parse one record after another.
			top.setInput(new StringReader(text));
			int eventType = top.getEventType();
			IntList result = new IntList();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				// Only category start tags add values; the enclosing categories tag and whitespace
				// text between tags fall through to next().
				if (eventType == XmlPullParser.START_TAG && top.getName().equals(categoryTag))
				{
					// next() returns the text of the inner element
					if (top.next() != XmlPullParser.TEXT)
						throw new PWPException(3008);
					// The short cast wraps any value outside 16 bits, for example "70000" becomes
					// 4464.
					result.add((short)Integer.parseInt(top.getText()));
				}
				
				// always set eventType last, otherwise we might skip a tag
				eventType = top.next();
			}
			
			return result;
		}
		catch (Throwable e)
		{
			// Every failure is rewrapped, including the 3008 thrown above and number format errors
			// from a non-numeric text.
			throw new PWPException(e);
		}
	}
	
	static String serializeCategories(IntList values, XmlSerializer serial) throws IOException
	{
		// The XML is built in memory, then decoded as UTF-8 so it can be stored as the string
		// value of child 18.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		String result;
		
		serial.setOutput(stream, "UTF-8");
		serial.startDocument("UTF-8", null);
		serial.startTag(null, categoriesTag);
		for (int i = 0; i < values.size(); i++)
		{
			serial.startTag(null, categoryTag);
			// Values are masked to 16 bits, so the global category -1 is written as 65535, and the
			// short cast in parseCategories turns it back into -1.
			serial.text(Integer.toString(values.get(i) & 0xFFFF));
			serial.endTag(null, categoryTag);
		}
		serial.endTag(null, categoriesTag);
		serial.endDocument();
		
		result = stream.toString("UTF-8");
		stream.close();
		return result;
	}
	
	/**
	 * The first record whose child 4 matches wins, so a duplicate GUID further on is never found.
	 */
	private int findIndex(Guid key) throws IOException
	{
		for (int i = 0; i < records.size(); i++)
		{
			if (Guid.fromBytes(records.elementAt(i).getChildByType(4).getBytes()).equals(key))
				return i;
		}
		
		throw new PWPException(3009);
	}
	
	/**
	 * The entry is read by position, not by GUID. version is set only when child 17 exists and
	 * otherwise keeps the ObjectKey default. A record with child 13 throws 3004 after all other
	 * fields have been read.
	 */
	ObjectKey readEntry(int index) throws IOException
	{
		PwpContainer record = records.elementAt(index);
		ObjectKey result = new ObjectKey();
		
		result.name = record.getChildByType(11).getString();
		result.recordId = record.getChildByType(6).getInt();
		result.guid = Guid.fromBytes(record.getChildByType(4).getBytes());
		result.categoryIds = parseCategories(record.getChildByType(18).getString(), parser).toArray();
		result.revision = record.getChildByType(5).getInt();
		if (record.hasChildType(17))
			result.version = record.getChildByType(17).getShort();
		if (record.hasChildType(13))
			throw new PWPException(3004);
		
		return result;
	}
	
	ObjectKey readEntryByKey(Guid key) throws IOException
	{
		return readEntry(findIndex(key));
	}
	
	/**
	 * Child 17 is created on first use, because addEntry does not add it.
	 */
	void setEntryVersion(int order, Guid key) throws IOException
	{
		PwpObject obj;
		PwpContainer record = records.elementAt(findIndex(key));
		
		if (!record.hasChildType(17))
			record.addChild(17);
		obj = record.getChildByType(17);
		obj.setShortValue(order);
	}
	
	/**
	 * The source record is found by key and copied byte for byte, so the name, categories and
	 * revision come over unchanged. Only the GUID and the record id are then replaced, the id
	 * taking the value of index.
	 */
	void copyEntry(CategoryStore source, Guid key, int index, Guid guid) throws IOException
	{
		int sourcei = source.findIndex(key);
		PwpContainer sourceRecord = source.records.elementAt(sourcei);
		byte [] bytes = new byte[sourceRecord.getLength()];
		
		// Seeking to 0 first makes the copy start at the beginning of the record, whatever earlier
		// reads left the position at.
		sourceRecord.seek(0);
		sourceRecord.readBytes(bytes);
		// use the source name
		PwpContainer record = addRecord(bytes, -1);
		record.getChildByType(4).setBytesValue(Guid.toBytes(guid));
		record.getChildByType(6).setIntValue(index);
	}
	
	@Override
	void init(Database owner, int type, int pos, AesCipher crypto) throws IOException
	{
		super.init(owner, type, pos, crypto);
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			parser = factory.newPullParser();
			serializer = factory.newSerializer();
		}
		catch (Throwable e)
		{
			throw new PWPException(e);
		}
	}
	
	void setName(String text, Guid key) throws IOException
	{
		PwpContainer record = records.elementAt(findIndex(key));
		PwpObject obj = record.getChildByType(11);
		obj.setStringValue(text);
	}
	
	/**
	 * Only bit 0 of child 5 changes. For example, flags 6 with enable true becomes 7. When the bit
	 * already matches, as with flags 7 and enable true, nothing is written but the record is still
	 * marked dirty.
	 */
	void setRevisionBit(boolean enable, Guid key) throws IOException
	{
		PwpContainer record = records.elementAt(findIndex(key));
		PwpObject obj = record.getChildByType(5);
		int flags = obj.getInt();

		if (((flags & 1) != 0) != enable)
			obj.setIntValue((flags & (~1)) | (enable ? 1 : 0));
		else
			record.markDirty();
	}
	
	void setCategories(int [] indexes, Guid key) throws IOException
	{
		// An empty array throws 3014, so a stored list never ends up with no categories.
		if (indexes.length == 0)
			throw new PWPException(3014);
		
		IntList il = new IntList(indexes.length);
		for (int i = 0; i < indexes.length; i++) 
			il.add(indexes[i]);
		
		String text = serializeCategories(il, serializer);
		PwpContainer record = records.elementAt(findIndex(key));
		PwpObject obj = record.getChildByType(18);
		obj.setStringValue(text);
	}
	
	/**
	 * Looks up by position, unlike the GUID-based methods.
	 */
	Guid keyAt(int index) throws IOException
	{
		return Guid.fromBytes(records.elementAt(index).getChildByType(4).getBytes());
	}
	
	void setCategoryId(int ver, Guid key) throws IOException
	{
		PwpContainer record = records.elementAt(findIndex(key));
		PwpObject obj = record.getChildByType(16);
		obj.setIntValue(ver);
	}
	
	void markEntryDirty(Guid key) throws IOException
	{
		records.elementAt(findIndex(key)).markDirty();
	}
	
	int recordIdAt(int index) throws IOException
	{
		return records.elementAt(index).getChildByType(6).getInt();
	}
	
	/**
	 * Children start empty apart from the id and the GUID. Child 4 is set before setCategories
	 * because setCategories finds the record by this GUID.
	 */
	void addEntry(int index, Guid guid) throws IOException
	{
		PwpContainer record = addRecord(null, -1);
		
		record.addChild(11);
		record.addChild(6).setIntValue(index);
		record.addChild(18);
		record.addChild(8);
		record.addChild(5);
		record.addChild(4).setBytesValue(Guid.toBytes(guid));
		record.addChild(16);
		
		// the entry is "available globally"
		setCategories(new int[] { -1 }, guid);
	}
	
	void removeEntry(Guid key) throws IOException
	{
		removeRecord(records.elementAt(findIndex(key)));
	}
	
	/**
	 * Removes category order from every record and moves higher numbers down by one. For example,
	 * [1, 3, 2] with order 2 becomes [1, 2]: 1 stays, 3 becomes 2 and 2 is removed. A global -1 is
	 * below any order of zero or more and stays.
	 */
	void removeCategory(int order) throws IOException
	{
		int end = getRecordCount();
		
		for (int i = 0; i < end; i++)
		{
			PwpContainer obj = records.elementAt(i);
			PwpObject catsobj = obj.getChildByType(18);
			IntList indexes = parseCategories(catsobj.getString(), parser);
			boolean changed = false;
			
			for (int j = 0; j < indexes.size(); j++)
			{
				int x = indexes.get(j);
				if (x == order)
				{
					indexes.removeAt(j);
					// Stepping back makes the element that moved into slot j the next one
					// examined.
					j--;
					changed = true;
				}
				else if (x > order)
				{
					// setAt takes the value first and the position second.
					indexes.setAt(x - 1, j);
					changed = true;
				}
			}
			
			if (changed)
			{
				// If this entry was only in this category then put it
				// into the global category
				if (indexes.size() == 0)
					indexes.add(-1);
				// Only records whose list changed are rewritten.
				catsobj.setStringValue(serializeCategories(indexes, serializer));
			}
		}
	}
	
	/**
	 * Despite its name, type is a record position; the GUID is overwritten there without a lookup.
	 */
	void setKeyAt(int type, Guid key) throws IOException
	{
		PwpContainer record = records.elementAt(type);
		PwpObject obj = record.getChildByType(4);
		obj.setBytesValue(Guid.toBytes(key));
	}
	
	int[] categoryIdsOf(Guid key) throws IOException
	{
		PwpContainer record = records.elementAt(findIndex(key));
		PwpObject catsobj = record.getChildByType(18);
		return parseCategories(catsobj.getString(), parser).toArray();
	}
	
	/**
	 * Each record is wrapped as it is, and the flag passed is true only for version 2.
	 */
	Vector<SyncSettings> listEntries(int version)
	{
		int size = getRecordCount();
		Vector<SyncSettings> group = new Vector<SyncSettings>(size);
		
		for (int i = 0; i < size; i++)
			group.add(new SyncSettings(records.elementAt(i), version == 2));
		
		return group;
	}
}
