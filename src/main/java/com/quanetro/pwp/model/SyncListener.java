package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;

/**
 * Observer for sync events
 *
 */
public interface SyncListener
{
	/**
     * Callback executed when the user needs
     * to be prompted with the password dialog.
     * 
     * @param passwordHolder Holder object that receives the password from the UI dialog
     */
	void onPasswordRequested(PasswordHolder passwordHolder);
	
	/**
     * Callback executed when an error occurs during sync.
     * 
     * @param exception Error that occurred during sync
     */
	void onSyncError(PWPException exception, boolean isFatal, String dbPath);
}
