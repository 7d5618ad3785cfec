/*
 * Dialog button listener that asks the shared MarketLauncher instance to open the store listing
 * whenever it fires, no matter which button was pressed.
 */
package com.quanetro.pwp.ui.activity;

import android.content.DialogInterface;

import com.quanetro.pwp.iap.MarketLauncher;

class DaggerActivity$9 implements DialogInterface.OnClickListener {

    final DaggerActivity activity;

    DaggerActivity$9(final DaggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        MarketLauncher.getInstance().openStoreListing();
    }
}
