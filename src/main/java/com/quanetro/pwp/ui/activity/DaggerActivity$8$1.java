package com.quanetro.pwp.ui.activity;

import android.view.View;

/**
 * The snackbar action opens settings.
 */
class DaggerActivity$8$1 implements View.OnClickListener {

    final DaggerActivity$8 parent;

    DaggerActivity$8$1(final DaggerActivity$8 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final View v) {
        this.parent.activity.openSettings();
    }
}
