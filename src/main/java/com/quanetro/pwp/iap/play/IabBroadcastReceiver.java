package com.quanetro.pwp.iap.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that notifies its listener whenever a broadcast is received.
 *
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
	private final ReceiveListener listener;

	/**
	 * A null listener is accepted; broadcasts are then ignored.
	 */
	public IabBroadcastReceiver(ReceiveListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(listener != null)
			listener.onReceived();
	}
}
