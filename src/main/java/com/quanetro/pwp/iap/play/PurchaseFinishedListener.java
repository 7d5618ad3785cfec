/*
 * Callback receiving a purchase flow's result and the resulting purchase.
 */
package com.quanetro.pwp.iap.play;

public interface PurchaseFinishedListener
{
	public void onPurchaseFinished(IabResult result, Purchase info);
}
