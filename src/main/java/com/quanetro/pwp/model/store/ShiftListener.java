/*
 * PageFile insert and delete report each move here as a start offset and a signed byte count.
 */
package com.quanetro.pwp.model.store;

public interface ShiftListener {

	public abstract void shifted(int offset, int size);

}
