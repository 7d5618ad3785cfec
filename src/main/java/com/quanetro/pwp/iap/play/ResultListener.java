/*
 * Callback receiving only an IabResult when an operation completes.
 */
package com.quanetro.pwp.iap.play;

public interface ResultListener
{
	public void onResult(IabResult result);
}
