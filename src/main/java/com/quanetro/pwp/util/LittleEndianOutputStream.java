/*
 * A byte-array stream that writes ints and shorts least significant byte first, staging the bytes
 * in a reused scratch array.
 */
package com.quanetro.pwp.util;

import java.io.ByteArrayOutputStream;

public class LittleEndianOutputStream extends ByteArrayOutputStream {

	private byte[] buffer = new byte[8];

	public LittleEndianOutputStream() {
	}
	
	public LittleEndianOutputStream(int initialCapacity) {
		super(initialCapacity);
	}

	public void writeByte(int v) {
		write(v);
	}

	/**
	 * For example, 0x11223344 is appended as the bytes 44 33 22 11.
	 */
	public void writeInt(int v) {
		buffer[0] = (byte)v;
		buffer[1] = (byte)(v >> 8);
		buffer[2] = (byte)(v >> 16);
		buffer[3] = (byte)(v >> 24);
		write(buffer, 0, 4);
	}

	/**
	 * Only the low 16 bits of v are written.
	 */
	public void writeShort(int v) {
		buffer[0] = (byte)v;
		buffer[1] = (byte)(v >> 8);
		write(buffer, 0, 2);
	}
}
