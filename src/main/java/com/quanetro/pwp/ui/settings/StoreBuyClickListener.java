/*
 * Buy button action. When getPriceLabel is non-null a purchase starts through the main activity;
 * when it is null, the store listing opens instead. Any failure goes to reportError.
 */
package com.quanetro.pwp.ui.settings;

import android.view.View;

import com.quanetro.pwp.iap.MarketLauncher;

class StoreBuyClickListener implements View.OnClickListener {
    final StoreFragment owner;
    StoreBuyClickListener(StoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        try {
            boolean madeItPastMain = owner.getMainActivity().getPriceLabel() !=null;
            if (madeItPastMain) owner.getMainActivity().startPurchase();
            else {                        
                MarketLauncher.getInstance().openStoreListing();
            }

        }
        catch(Throwable t){
            owner.getMainActivity().reportError(t);
        }
    }
}
