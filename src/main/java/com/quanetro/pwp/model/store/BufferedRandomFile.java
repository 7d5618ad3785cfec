/*
 * Keeps one in-memory window of file bytes in front of a RandomAccessFile, so that small int,
 * short and byte reads and writes touch only the array. The logical pointer is windowStart plus
 * windowPos. loadWindow refills the window around an offset and writes it back first when it is
 * dirty. Block reads or writes that don't fit in the window go straight to the file, and the
 * window is then reloaded after them. Writes never extend the file.
 */
package com.quanetro.pwp.model.store;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomFile implements RandomFile {

	private RandomAccessFile file;

	/**
	 * Cached bytes: window[0] sits at file offset windowStart, windowLength bytes are valid, and
	 * windowPos is the cursor inside them.
	 */
	private byte[] window;
	private int windowStart;
	private int windowLength;
	private int windowPos;
	private boolean dirty;

	/**
	 * After construction, only setLength changes this value, and write checks against it.
	 */
	private long fileLength;

	public BufferedRandomFile(File f, String mode) throws IOException {
		window = new byte[10240];
		file = new RandomAccessFile(f, mode);
		fileLength = file.length();

		// Offsets are kept as int, so files larger than Integer.MAX_VALUE bytes are refused.
		if(fileLength > 2147483647L)
			throw new IOException("File size too big for RABufferFile");

		loadWindow(0);
	}

	private void ensureAvailable(int length) throws IOException {
		ensureAt(windowStart + windowPos, length);
	}

	private void ensureAt(int offset, int length) throws IOException {
		loadWindow(offset);

		if(length > 0 && windowPos + length > windowLength)
			throw new EOFException();
	}

	private void flushWindow() throws IOException {
		if(dirty) {
			// After the write-back the window is emptied at the current position, so the next
			// access reloads it.
			int currPos = (int) getFilePointer();

			file.seek(windowStart);
			file.write(window, 0, windowLength);

			windowStart = currPos;
			windowPos = 0;
			windowLength = 0;
		}
	}

	// The window starts a little before the requested offset
	private void loadWindow(int offset) throws IOException {
		flushWindow();

		// Example: offset 5000 gives windowStart 3294 and windowPos 1706, while offset 1000 gives
		// windowStart 0 and windowPos 1000; a later seek back inside that span needs no reload.
		windowStart = Math.max(0, offset - 1706);

		file.seek(windowStart);

		windowLength = file.read(window);
		windowPos = offset - windowStart;

		if(windowLength == -1)
			windowLength = 0;
	}

	@Override
	public void sync() throws IOException {
		flushWindow();
		file.getFD().sync();
	}

	@Override
	public void close() throws IOException {
		flushWindow();
		file.getFD().sync();
		file.getChannel().force(true);
		file.close();
		window = null;
	}

	@Override
	public long getFilePointer() {
		return windowStart + windowPos;
	}

	@Override
	public long length() {
		return fileLength;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// An empty window that starts at the file length means end of file, which is reported as
		// -1.
		if(windowLength == 0 && windowStart == length()) {
			len = -1;
		}
		else if(windowPos + len < windowLength) {
			System.arraycopy(window, windowPos, b, off, len);
			windowPos += len;
		}
		else {
			flushWindow();
			file.seek(windowStart + windowPos);

			len = file.read(b, off, len);

			loadWindow((int) file.getFilePointer());
		}

		return len;
	}

	@Override
	public int readInt() throws IOException {
		if(windowPos + 4 > windowLength)
			ensureAvailable(4);

		// Big-endian: the first byte supplies the sign, and the other three are masked to
		// unsigned.
		return (window[windowPos++] << 24)
				| ((window[windowPos++] << 16) & 0xff0000)
				| ((window[windowPos++] << 8) & 0xff00)
				| (window[windowPos++] & 0xff);
	}

	@Override
	public int readUnsignedShort() throws IOException {
		if(windowPos + 2 > windowLength)
			ensureAvailable(2);

		// Bytes 0xFF 0xFE give 65534; the final mask keeps the result in 0..65535.
		return (short) ((window[windowPos++] << 8 & 0xff00) | (window[windowPos++] & 0xff)) & 0xffff;
	}

	@Override
	public void seek(long pos) throws IOException {
		// The end of the valid data counts as inside the window, so seeking to windowStart +
		// windowLength only moves the cursor.
		if(pos < windowStart || pos > windowStart + windowLength)
			loadWindow((int) pos);
		else
			windowPos = (int) pos - windowStart;
	}

	@Override
	public void setLength(long newLength) throws IOException {
		// Flushing first puts pending window bytes on disk before the size changes.
		flushWindow();
		file.setLength(newLength);
		fileLength = newLength;
	}

	@Override
	public int skipBytes(int n) throws IOException {
		// ensureAvailable throws EOFException instead of skipping past loaded data, so a normal
		// return is always n.
		if(windowPos + n > windowLength)
			ensureAvailable(n);

		windowPos += n;

		return n;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if(windowLength == 0 && windowStart == length())
			throw new EOFException();

		// Callers must grow the file with setLength before writing past its end.
		if(getFilePointer() + len > length())
			throw new EOFException();

		if(windowPos + len < windowLength) {
			System.arraycopy(b, off, window, windowPos, len);
			windowPos += len;
			dirty = true;
		}
		else {
			// A larger write bypasses the window: it flushes, writes at the logical pointer, then
			// reloads the window after the written bytes.
			flushWindow();
			file.seek(getFilePointer());
			file.write(b, off, len);

			loadWindow((int) file.getFilePointer());
		}
	}

	@Override
	public void writeByte(int v) throws IOException {
		if(windowPos + 1 > windowLength)
			ensureAvailable(1);

		window[windowPos++] = (byte) v;

		// Single-value writes only mark the window; they reach disk on flush, sync or close.
		dirty = true;
	}

	@Override
	public void writeInt(int v) throws IOException {
		if(windowPos + 4 > windowLength)
			ensureAvailable(4);

		window[windowPos++] = (byte) (v >> 24);
		window[windowPos++] = (byte) (v >> 16);
		window[windowPos++] = (byte) (v >> 8);
		window[windowPos++] = (byte) (v);

		dirty = true;
	}

	@Override
	public void writeShort(int v) throws IOException {
		if(windowPos + 2 > windowLength)
			ensureAvailable(2);

		window[windowPos++] = (byte) (v >> 8);
		window[windowPos++] = (byte) (v);

		dirty = true;
	}

}
