/*
 * Runs each operation on the real file through PlainRandomFile and on a copy named path.mirror
 * through BufferedRandomFile. It then compares the returned values, pointers or lengths and throws
 * RuntimeException on any mismatch. The constructor makes the copy before opening either file, so
 * both start with equal bytes, and close deletes the copy. Each call reaches the primary first and
 * the mirror second, so a failed check finds both already changed.
 */
package com.quanetro.pwp.model.store;

import com.quanetro.pwp.util.AndroidUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

// Works on the file and on a buffered copy of it, checking that both agree
public class MirroredRandomFile implements RandomFile {

	/**
	 * Its results are the ones returned to callers.
	 */
	private PlainRandomFile primary;
	private BufferedRandomFile mirror;
	private String mirrorFile;

	public MirroredRandomFile(File file, String mode) throws IOException {
		mirrorFile = file.getAbsolutePath() + ".mirror";

		// The copy must exist before the mirror opens, because BufferedRandomFile reads its length
		// and first window in its constructor.
		AndroidUtils.copyFile(file.getAbsolutePath(), mirrorFile);

		primary = new PlainRandomFile(file, mode);
		mirror = new BufferedRandomFile(new File(mirrorFile), mode);
	}

	@Override
	public void sync() throws IOException {
		primary.sync();
		mirror.sync();
	}

	@Override
	public void close() throws IOException {
		primary.close();
		mirror.close();

		// Deleting the copy after both files are closed leaves only the original file.
		File f = new File(mirrorFile);

		if(f.exists())
			f.delete();
	}

	@Override
	public long getFilePointer() throws IOException {
		long filePointer = primary.getFilePointer();

		if(filePointer != mirror.getFilePointer())
			throw new RuntimeException("RAFile verification failed - getFilePointer()");

		return filePointer;
	}

	@Override
	public long length() throws IOException {
		long len = primary.length();

		if(len != mirror.length())
			throw new RuntimeException("RAFile verfification failed - length()");

		return len;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Both reads go into fresh arrays of the caller's size so that whole arrays can be
		// compared; only the i1 bytes read are then copied into b at off.
		byte[] b1 = new byte[b.length];
		byte[] b2 = new byte[b.length];
		int i1 = primary.read(b1, off, len);
		int i2 = mirror.read(b2, off, len);

		if(i1 != i2 || !Arrays.equals(b1, b2))
			throw new RuntimeException("RAFile verification failed - read()");

		// On -1 or 0 nothing is copied.
		if(i1 > 0)
			System.arraycopy(b1, off, b, off, i1);

		return i1;
	}

	@Override
	public int readInt() throws IOException {
		// Decoded values from both files are compared, not raw bytes.
		int i1 = primary.readInt();
		int i2 = mirror.readInt();

		if(i1 != i2)
			throw new RuntimeException("RAFile verification failed - readInt()");

		return i1;
	}

	@Override
	public int readUnsignedShort() throws IOException {
		int i1 = primary.readUnsignedShort();
		int i2 = mirror.readUnsignedShort();

		if(i1 != i2)
			throw new RuntimeException("RAFile verification failed - readUnsignedShort()");

		return i1;
	}

	@Override
	public void seek(long pos) throws IOException {
		primary.seek(pos);
		mirror.seek(pos);

		// Seeks and writes return nothing to compare, so the resulting pointers are checked
		// instead.
		if(primary.getFilePointer() != mirror.getFilePointer()) {
			throw new RuntimeException("RAFile verification failed - seek()");
		}
	}

	@Override
	public void setLength(long newLength) throws IOException {
		primary.setLength(newLength);
		mirror.setLength(newLength);

		if(primary.length() != mirror.length())
			throw new RuntimeException("RAFile verfification failed - setLength()");
	}

	@Override
	public int skipBytes(int n) throws IOException {
		int i1 = primary.skipBytes(n);
		int i2 = mirror.skipBytes(n);

		if(i1 != i2 || primary.getFilePointer() != mirror.getFilePointer())
			throw new RuntimeException("RAFile verification failed - skipBytes()");

		return i1;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		primary.write(b, off, len);
		mirror.write(b, off, len);

		if(primary.getFilePointer() != mirror.getFilePointer())
			throw new RuntimeException("RAFile verification failed - write()");
	}

	@Override
	public void writeByte(int v) throws IOException {
		primary.writeByte(v);
		mirror.writeByte(v);

		if(primary.getFilePointer() != mirror.getFilePointer())
			throw new RuntimeException("RAFile verification failed - writeByte()");
	}

	@Override
	public void writeInt(int v) throws IOException {
		primary.writeInt(v);
		mirror.writeInt(v);

		if(primary.getFilePointer() != mirror.getFilePointer())
			throw new RuntimeException("RAFile verification failed - writeInt()");
	}

	@Override
	public void writeShort(int v) throws IOException {
		primary.writeShort(v);
		mirror.writeShort(v);

		if(primary.getFilePointer() != mirror.getFilePointer())
			throw new RuntimeException("RAFile verification failed - writeShort()");
	}

}
