/*
 * Checked exception carrying an optional message; it adds nothing beyond what Exception provides.
 */
package com.quanetro.pwp.model.crypto.base64;

public class Base64DecoderException extends Exception
{
	public Base64DecoderException()
	{
		super();
	}
	public Base64DecoderException(String s)
	{
		super(s);
	}
}
