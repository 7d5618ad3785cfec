package com.quanetro.pwp.ui.activity;

import android.support.design.widget.Snackbar;

class DaggerActivity$8$2 extends Snackbar.Callback {

    final DaggerActivity$8 parent;

    DaggerActivity$8$2(final DaggerActivity$8 parent) {
        this.parent = parent;
    }

    /**
     * Event 1 is DISMISS_EVENT_ACTION; otherwise the full error is shown.
     */
    @Override
    public void onDismissed(final Snackbar snackbar, final int event) {
        if (event != 1) {
            this.parent.activity.showError(this.parent.error);
        }
    }
}
