/*
 * Dialog button listener that ends a pending PasswordHolder request by calling cancel(). The
 * dialog and button index are ignored.
 */
package com.quanetro.pwp.ui.activity;

import android.content.DialogInterface;

import com.quanetro.pwp.model.PasswordHolder;

/**
 * Cancels the pending password request from the dialog.
 */
class SyncPasswordCancelListener implements DialogInterface.OnClickListener {

    final PasswordHolder request;
    final DaggerActivity activity;

    SyncPasswordCancelListener(final DaggerActivity activity, final PasswordHolder request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // SyncPasswordOkListener answers the same holder with setPassword instead, so each button
        // of the prompt ends the request one way or the other.
        this.request.cancel();
    }
}
