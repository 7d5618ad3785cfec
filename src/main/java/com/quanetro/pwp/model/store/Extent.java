/*
 * Holds one record's start offset and byte length, as built by PageFile.getEntry.
 */
package com.quanetro.pwp.model.store;

public class Extent {

	public int offset;
	public int size;

	Extent(int offset, int size) {
		this.offset = offset;
		this.size = size;
	}

}
