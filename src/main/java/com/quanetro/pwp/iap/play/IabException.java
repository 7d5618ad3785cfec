/*
 * Checked exception carrying an IabResult; every constructor routes to the (IabResult, Exception)
 * one, which takes the message from the result and keeps it for getResult.
 */
package com.quanetro.pwp.iap.play;

public class IabException extends Exception
{
    IabResult result;

    public IabException(int response, String message)
	{
		this(new IabResult(response, message));
	}

    public IabException(int response, String message, Exception cause)
	{
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r)
	{
		this(r, null);
	}

    public IabException(IabResult r, Exception cause)
	{
		super(r.getMessage(), cause);
		result = r;
	}

    public IabResult getResult()
	{
		return result;
	}
}
