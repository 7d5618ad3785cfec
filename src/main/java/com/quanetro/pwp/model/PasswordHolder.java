package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;

/**
 * Class used to send a password through threads
 *
 */
public class PasswordHolder
{
	// Set on one thread and polled on another, so each write is seen at once.
	private volatile String password;
	private volatile boolean passwordSet;
	private volatile boolean cancelled;
	
	/**
	 * Throws PWPException 4008 until setPassword has been called.
	 */
	public String getPassword ()
	{
		if (!passwordSet)
			throw new PWPException (4008);
		return password;
	}
	
	/**
	 * Any value, including null, marks the password as set.
	 */
	public void setPassword (String password)
	{
		// The value goes first, so a reader that sees the flag also sees the value.
		this.password = password;
		passwordSet = true;
	}
	
	/**
	 * Cancel and set are tracked separately; callers check isCancelled() first.
	 */
	public void cancel () { cancelled = true; }
	
	public boolean isPasswordSet ()	{ return passwordSet; }
	public boolean isCancelled () { return cancelled; }
}
