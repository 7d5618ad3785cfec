/*
 * Snackbar action listener that reaches the activity through its parent ErrorSnackbarTask and
 * calls openLog on it.
 */
package com.quanetro.pwp.ui.activity;

import android.view.View;

/**
 * The snackbar action opens settings.
 */
class ViewLogClickListener implements View.OnClickListener {

    final ErrorSnackbarTask parent;

    ViewLogClickListener(final ErrorSnackbarTask parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final View v) {
        this.parent.activity.openLog();
    }
}
