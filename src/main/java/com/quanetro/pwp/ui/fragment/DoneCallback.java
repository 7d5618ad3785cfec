/*
 * Notified after a keyboard request, or at once without an anchor.
 */
package com.quanetro.pwp.ui.fragment;

public interface DoneCallback {
	
	public abstract void onDone();

}
