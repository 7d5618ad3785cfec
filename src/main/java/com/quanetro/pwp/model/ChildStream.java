/*
 * Exposes a slice of a parent PwpStream as a stream of its own, starting at offset and limit bytes
 * long. seek and position translate between slice-relative and parent positions. Each write first
 * checks that it fits before limit, while reads and resize go straight to the parent at whatever
 * position it holds. attach must run before any other call, and shiftOffset keeps the slice
 * aligned when its owner inserts bytes ahead of it.
 */
package com.quanetro.pwp.model;

import java.io.EOFException;
import java.io.IOException;

public abstract class ChildStream implements PwpStream {

	protected PwpStream parent;
	protected int offset;
	protected int limit;
	
	protected void attach(PwpStream parent, int offset, int limit) {
		this.parent = parent;
		this.offset = offset;
		this.limit = limit;
	}
	
	/**
	 * Read from the parent stream at its current position
	 */
	@Override
	public void readBytes(byte[] buffer) throws IOException {
		parent.readBytes(buffer);
	}
	
	@Override
	public void seek(int position) throws IOException {
		// Seeking to exactly limit is allowed and leaves the parent just past the slice.
		if(position > limit) {
			throw new EOFException("Seeking past the data end in DataObjectChild::seek()");
		}
		
		parent.seek(offset + position);
	}
	
	@Override
	public void writeBytes(byte[] buffer) throws IOException {
		this.checkAvailable(buffer.length);
		
		parent.writeBytes(buffer);
	}
	
	@Override
	public void resize(int size) throws IOException {
		parent.resize(size);
	}
	
	/**
	 * absoluteAfter is in the owner's coordinates, the same ones offset uses, so only slices
	 * starting at or after the insertion point move.
	 */
	public final void shiftOffset(int absoluteAfter, int shift) {
		
		if (this.offset >= absoluteAfter) {
			this.offset += shift;
		}
	}
	
	@Override
	public int position() throws IOException {
		return parent.position() - offset;
	}
	
	@Override
	public void writeInt(int v) throws IOException {
		
		this.checkAvailable(4);
		
		parent.writeInt(v);
	}
	
	@Override
	public int readShort() throws IOException {
		
		return parent.readShort();
	}
	
	@Override
	public void writeShort(int v) throws IOException {
		
		this.checkAvailable(2);
		
		parent.writeShort(v);
	}
	
	@Override
	public void writeByte(int v) throws IOException {
		
		this.checkAvailable(1);
		
		parent.writeByte(v);
	}
	
	/**
	 * Example: with limit 16 and position 14, an int needs 4 bytes, 14 + 4 = 18 > 16, and it
	 * throws EOFException, while a short fits exactly.
	 */
	protected final void checkAvailable(int length) throws IOException {
		
		final int current = this.position();
		
		if (current + length > this.limit) {
			throw new EOFException();
		}
	}
	
	@Override
	public int readInt() throws IOException {
		
		return parent.readInt();
	}
	
	public final int getLength() {
		return this.limit;
	}
	
	public final int getOffset() {
		return this.offset;
	}
}
