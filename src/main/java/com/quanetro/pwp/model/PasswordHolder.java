package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;

/**
 * Class used to send a password through threads
 *
 */
public class PasswordHolder
{
	private String password;
	private boolean passwordSet;
	private boolean cancelled;
	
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
		passwordSet = true;
		this.password = password;
	}
	
	/**
	 * Cancel and set are tracked separately; callers check isCancelled() first.
	 */
	public void cancel () { cancelled = true; }
	
	public boolean isPasswordSet ()	{ return passwordSet; }
	public boolean isCancelled () { return cancelled; }
}
