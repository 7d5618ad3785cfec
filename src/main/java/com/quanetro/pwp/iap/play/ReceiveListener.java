/*
 * Parameterless callback invoked by IabBroadcastReceiver for each broadcast it receives.
 */
package com.quanetro.pwp.iap.play;

public interface ReceiveListener
{
	public void onReceived();
}
