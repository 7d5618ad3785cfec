/*
 * Click handler that opens a store page through MarketLauncher's shared instance; it never uses
 * its owner.
 */
package com.quanetro.pwp.ui.settings;

import android.view.View;

import com.quanetro.pwp.iap.MarketLauncher;

class StoreDtgClickListener implements View.OnClickListener {
    final StoreFragment owner;

    StoreDtgClickListener(StoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MarketLauncher.getInstance().openDocsToGoStore();
    }
}
