/*
 * Positioned byte-stream contract through which objects are read and edited. Values move at the
 * position set by seek, insertBytes changes the size there, and markDirty records a change.
 * ChildStream and PwpObject implement it over a parent PwpStream, so streams nest.
 */
package com.quanetro.pwp.model;

import java.io.IOException;

interface PwpStream {
	
	public abstract void markDirty() throws IOException;
	
	public abstract void writeInt(int v) throws IOException;
	
	public abstract void writeShort(int v) throws IOException; 
	
	public abstract void writeByte(int v) throws IOException; 

	public abstract int readInt() throws IOException;
	
	public abstract int readShort() throws IOException;
	
	public abstract void readBytes(byte[] buffer) throws IOException;
	
	public abstract void insertBytes(int size) throws IOException;
	
	public abstract int position() throws IOException;
	
	public abstract void resize(int size) throws IOException;
	
	public abstract void seek(int pos) throws IOException;
	
	public abstract void writeBytes(byte[] buffer) throws IOException;
}
