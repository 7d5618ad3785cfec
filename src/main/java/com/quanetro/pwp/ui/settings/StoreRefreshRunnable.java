/*
 * Posted from onStart; it reads the current price label and hands it to showBuyPrice, where a null
 * label changes nothing.
 */
package com.quanetro.pwp.ui.settings;

class StoreRefreshRunnable implements Runnable {
    final StoreFragment owner;
    StoreRefreshRunnable(StoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String price = owner.getMainActivity().getPriceLabel();
        owner.showBuyPrice( price );
    }
}
