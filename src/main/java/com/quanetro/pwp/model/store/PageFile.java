/*
 * Stores variable-length records in one file through an index. The index is an unsigned-short
 * count at offset 76, followed from offset 78 by 8-byte entries, each holding a record's start
 * offset and a 24-bit id. open loads the index into two parallel lists: offsets, and sizes, which
 * holds the ids. Each record runs to the next entry's offset or to end of file. insert and delete
 * reshape the file via shiftBy, which rewrites every affected offset on disk and in memory and
 * reports the move to a ShiftListener.
 */
package com.quanetro.pwp.model.store;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.IntList;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PageFile {
	
	/**
	 * Selects the RandomFile type that open creates.
	 */
	private static int storageType = RandomFile.BUFFERED;

	private RandomFile file;
	private byte[] buffer;
	private IntList offsets;
	private IntList sizes;
	/**
	 * This is the highest id seen or handed out, and nextId continues from it.
	 */
	private int lastId;

	public PageFile() {
		this.buffer = new byte[4096];
	}

	private int nextId() {
		do {
			// From lastId 0xfffffe the increment reaches 0xffffff and wraps to 1, so new ids lie
			// in 1..0xfffffe; ids already in the index are skipped.
			if(++lastId >= 0xffffff)
				lastId = 1;
		} while(containsId(lastId));

		return lastId;
	}

	/**
	 * Searches the ids linearly; an absent id throws PWPException(7002).
	 */
	private int findIndex(int id) {
		int count = sizes.size();
		int i = 0;

		while(i < count) {
			if(sizes.get(i) == id)
				break;
			i++;
		}

		if(i == count)
			throw new PWPException(7002);

		return i;
	}

	// Index: entry count at offset 76, then (offset, id) pairs starting at 78
	private void readIndex() throws IOException {
		file.seek(76);
		
		int idCount = file.readUnsignedShort();

		offsets = new IntList(idCount);
		sizes = new IntList(idCount);

		for(int i = 0; i < idCount; i++) {
			int offset = file.readInt();
			int id = file.readInt() & 0xffffff;

			// Offsets must strictly increase, since getEntry derives each size from the next
			// offset.
			if(i > 0 && offset <= offsets.get(i - 1))
				throw new PWPException(7001);

			offsets.add(offset);
			sizes.add(id);
			lastId = Math.max(lastId, id);
		}
	}

	private boolean containsId(int id) {
		int count = sizes.size();
		boolean found = false;

		for(int i = 0; i < count; i++) {
			if(sizes.get(i) == id) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Opens delta bytes at the pointer by extending the file, then moves the tail back to front in
	 * buffer-sized chunks so no chunk overwrites bytes not yet moved. Example: start 100, length
	 * 10000, delta 8 moves 5904..9999 to 5912, then 1808..5903, then 100..1807. The gap 100..107
	 * keeps its old bytes.
	 */
	private void insertSpace(int delta) throws IOException {
		int start = (int) file.getFilePointer();
		int fileSize = (int) file.length();
		int sz = fileSize - start;

		file.setLength(fileSize + delta);

		int pos;

		while(sz > 0) {
			int dec = Math.min(buffer.length, sz);
			
			pos = fileSize - dec;
			
			file.seek(pos);
			file.read(buffer, 0, dec);

			file.seek(pos + delta);
			file.write(buffer, 0, dec);

			fileSize -= dec;
			sz -= dec;
		}

		file.seek(start);
	}

	/**
	 * Closes delta bytes at the pointer by copying the tail forward front to back, then
	 * truncating; the pointer returns to start.
	 */
	private void removeSpace(int delta) throws IOException {
		int start = (int) file.getFilePointer(); 
		int fileSize = (int) file.length();
		int sz = fileSize - delta - start;
		int pos = start + delta;

		if(start + delta > fileSize)
			throw new EOFException();

		if(sz > 0) {
			while(sz > 0) {
				int inc = Math.min(buffer.length, sz);

				file.seek(pos);
				file.read(buffer, 0, inc);

				file.seek(pos - delta);
				file.write(buffer, 0, inc);

				pos += inc;
				sz -= inc;
			}
		}

		file.setLength(fileSize - delta);
		file.seek(start);
	}

	public int copy(int id, ShiftListener listener) throws IOException {
		int idx = insert(getEntry(id).size, listener);
		// The source extent is read after the insert, because the new 8-byte index entry moved
		// every record 8 bytes later.
		Extent src = getEntry(id);
		Extent dest = getEntry(idx);
		int offset = 0;

		while(offset < src.size) {
			seek(src.offset + offset);
			int inc = readBytes(buffer, 0, Math.min(buffer.length, src.size - offset));

			if(inc == -1)
				throw new EOFException();

			seek(dest.offset + offset);
			writeBytes(buffer, 0, inc);

			offset += inc;
		}

		return idx;
	}

	public int copyFrom(PageFile src, int idx, ShiftListener listener) throws IOException {
		int destIdx = insert(src.getEntry(idx).size, listener);
		Extent srcData = src.getEntry(idx);
		Extent destData = getEntry(destIdx);
		int offset = 0;

		while(offset < srcData.size) {
			src.seek(srcData.offset + offset);
			int inc = src.readBytes(buffer, 0, Math.min(buffer.length, srcData.size - offset));

			if(inc == -1)
				throw new EOFException();

			seek(destData.offset + offset);
			writeBytes(buffer, 0, inc);

			offset += inc;
		}

		return destIdx;
	}

	public int readBytes(byte[] b, int off, int len) throws IOException {		
		return file.read(b, off, len);
	}

	public Extent getEntry(int id) throws IOException {
		// An id of -1 selects the first entry. Example: offsets 86 and 186 with a file length of
		// 300 give sizes 100 and 114.
		int idx = (id == -1) ? 0 : findIndex(id);
		int offset = offsets.get(idx);
		int size = (idx == offsets.size() - 1) ? (int) file.length() - offset : offsets.get(idx + 1) - offset;

		return new Extent(offset, size);
	}

	public void close() throws IOException {
		if(file == null)
			throw new FileNotFoundException();

		file.close();
		file = null;
	}

	public void open(String fileName) throws IOException {
		File f = new File(fileName);

		if(!f.exists())
			throw new FileNotFoundException();

		switch(storageType) {
			case RandomFile.PLAIN:
				file = new PlainRandomFile(f, "rw");
				break;
			case RandomFile.BUFFERED:
				file = new BufferedRandomFile(f, "rw");
				break;
			case RandomFile.MIRRORED:
				file = new MirroredRandomFile(f, "rw");
				break;
			default:
				throw new FileNotFoundException();
		}

		readIndex();
	}

	public void saveAs(String oldFile, String newFile) throws IOException {
		boolean reopen = isOpen();

		if(reopen)
			file.close();

		AndroidUtils.copyFile(oldFile, newFile);

		if(reopen) {
			if(file instanceof BufferedRandomFile)
				file = new BufferedRandomFile(new File(newFile), "rw");
			else if(file instanceof PlainRandomFile)
				file = new PlainRandomFile(new File(newFile), "rw");
			else if(file instanceof MirroredRandomFile)
				file = new MirroredRandomFile(new File(newFile), "rw");
			else
				throw new FileNotFoundException();
		}
	}

	public void readFully(byte[] b) throws IOException {
		// A short read means the file ended first.
		if(b.length > 0 && file.read(b, 0, b.length) != b.length)
			throw new EOFException();
	}

	public int insert(int size, ShiftListener listener) throws IOException {
		if(size <= 0) {
			throw new PWPException(7003);
		}

		// The record goes at the old end of file plus 8 for the index entry inserted ahead of it.
		// Example: an empty index in a 78-byte file gets entry (86, id) at 78 and a count of 1,
		// and the record occupies 86..185 for size 100.
		int offset = length();
		int id = nextId();

		int pos = 78 + (offsets.size() * 8); // 8 = sizeof(header_entry)

		seek(pos);
		shiftBy(8); // 8 = sizeof(header_entry)

		if(listener != null)
			listener.shifted(pos, 8);

		offset += 8; // 8 = sizeof(header_entry)

		writeInt(offset);
		writeInt(id);

		offsets.add(offset);
		sizes.add(id);

		seek(76);
		writeShort(offsets.size());

		seek(offset);
		insertSpace(size);

		return id;
	}

	public void skip(int count) throws IOException {
		file.skipBytes(count);
	}

	public void exportTo(String fileName) throws IOException {
		int fileSize;
		int pos;
		int inc;
		File f = new File(fileName);

		if(f.exists())
			f.delete();

		f.createNewFile();

		OutputStream os = new FileOutputStream(f);

		try {
			file.seek(0);
			fileSize = (int) file.length();
			pos = 0;

			while(pos < fileSize) {
				inc = file.read(buffer, 0, Math.min(buffer.length, fileSize - pos));

				os.write(buffer, 0, inc);

				pos += inc;
			}

			os.flush();
		} finally {
			os.close();
		}
	}
	
	public void write(byte[] b) throws IOException {
		file.write(b, 0, b.length);
	}

	public void writeBytes(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

	public boolean isOpen() {
		return file != null;
	}

	public int readInt() throws IOException {
		return file.readInt();
	}

	public void seek(int filePointer) throws IOException {
		file.seek(filePointer);
	}

	public void delete(int id, ShiftListener listener) throws IOException {
		// The extent is read before any change, and the data is removed first; dropping the index
		// entry afterwards moves every record 8 bytes earlier.
		Extent extent = getEntry(id);

		seek(extent.offset);
		shiftBy(-extent.size);

		// Unlike insert, this calls the listener unconditionally, so it must not be null.
		listener.shifted(extent.offset, -extent.size);

		int idx = findIndex(id);

		offsets.removeAt(idx);
		sizes.removeAt(idx);

		// idx is the removed entry's former position, so headerPos is where its 8 bytes still sit.
		int headerPos = 78 + (idx * 8); // 8 = sizeof(header_entry)

		seek(headerPos);
		shiftBy(-8); // 8 = sizeof(header_entry)

		listener.shifted(headerPos, -8);

		seek(76);
		writeShort(offsets.size());
	}

	public int readUnsignedShort() throws IOException {
		return file.readUnsignedShort();
	}

	public void writeInt(int val) throws IOException {
		file.writeInt(val);
	}

	public int getFilePointer() throws IOException {
		return (int) file.getFilePointer();
	}

	public void writeShort(int val) throws IOException {
		file.writeShort(val);
	}

	public int length() throws IOException {
		return (int) file.length();
	}

	public void writeByte(int val) throws IOException {
		file.writeByte(val);
	}

	public void sync() throws IOException {
		file.sync();
	}

	// Inserts or removes space at the current position and moves the
	// index offsets that lie behind it
	public void shiftBy(int delta) throws IOException {
		if(delta > 0)
			insertSpace(delta);
		else
			removeSpace(Math.abs(delta));

		int pos = getFilePointer();

		seek(78);

		int i;
		int startIdx = 0;
		int count = offsets.size();

		for(i = startIdx; i < count; i++) {
			int offset = offsets.get(i);

			// Offsets equal to pos move too, so a record starting at the shift point shifts with
			// it; the in-file entry gets the new offset, and its id is skipped.
			if(offset < pos)
				skip(8); // 8 = sizeof(header_entry)
			else {
				offset += delta;

				writeInt(offset);
				skip(4);

				offsets.setAt(offset, i);
			}
		}

		seek(pos);
	}

}
