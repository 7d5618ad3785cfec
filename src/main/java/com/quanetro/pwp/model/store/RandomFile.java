/*
 * Declares the file operations that PageFile uses, implemented by PlainRandomFile,
 * BufferedRandomFile and MirroredRandomFile. PLAIN, BUFFERED and MIRRORED are the storage types
 * that PageFile.open accepts; any other value makes open throw FileNotFoundException.
 */
package com.quanetro.pwp.model.store;

import java.io.IOException;

interface RandomFile {

	public static final int PLAIN = 1;
	public static final int BUFFERED = 2;
	public static final int MIRRORED = 3;

	/**
	 * Pushes pending bytes to the file and forces them to storage.
	 */
	public void sync() throws IOException;

	public void close() throws IOException;
	public long getFilePointer() throws IOException;
	public long length() throws IOException;
	public int read(byte[] b, int off, int len) throws IOException;
	public int readInt() throws IOException;
	public int readUnsignedShort() throws IOException;
	public void seek(long pos) throws IOException;
	public void setLength(long newLength) throws IOException;
	public int skipBytes(int n) throws IOException;
	public void write(byte[] b, int off, int len) throws IOException;
	public void writeByte(int v) throws IOException;
	public void writeInt(int v) throws IOException;
	public void writeShort(int v) throws IOException;

}
