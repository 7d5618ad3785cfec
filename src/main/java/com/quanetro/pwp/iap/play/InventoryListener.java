/*
 * Callback receiving the operation's result together with the loaded inventory.
 */
package com.quanetro.pwp.iap.play;

public interface InventoryListener
{
	public void onInventoryLoaded(IabResult result, Inventory inv);
}
