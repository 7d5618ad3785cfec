/*
 * Snackbar dismissal callback: unless its action dismissed the snackbar, it shows the parent
 * task's full error through the parent task's activity.
 */
package com.quanetro.pwp.ui.activity;

import android.support.design.widget.Snackbar;

class ErrorSnackbarCallback extends Snackbar.Callback {

    final ErrorSnackbarTask parent;

    ErrorSnackbarCallback(final ErrorSnackbarTask parent) {
        this.parent = parent;
    }

    /**
     * Event 1 is DISMISS_EVENT_ACTION; otherwise the full error is shown.
     */
    @Override
    public void onDismissed(final Snackbar snackbar, final int event) {
        // Any other dismissal, such as a timeout, leads to showError.
        if (event != DISMISS_EVENT_ACTION) {
            this.parent.activity.showError(this.parent.error);
        }
    }
}
