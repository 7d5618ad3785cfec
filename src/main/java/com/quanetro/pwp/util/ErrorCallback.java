/*
 * Receives a background task's outcome: the throwable it raised, or null when it finished
 * normally.
 */
package com.quanetro.pwp.util;

public interface ErrorCallback {
	void onError(Throwable t);
}
