/*
 * Callback contract whose single method, execute, runs an action that takes no arguments and
 * returns nothing.
 */
package com.quanetro.pwp.model.events;

public interface SyncAction {

	public void execute();
}
