/*
 * Runnable that shows a PWPException to the user as a long snackbar on the activity's main
 * container, using the error's title as the text and offering a view-log action.
 */
package com.quanetro.pwp.ui.activity;

import android.support.design.widget.Snackbar;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.ui.android.R;

class ErrorSnackbarTask implements Runnable {

    final PWPException error;
    final DaggerActivity activity;

    ErrorSnackbarTask(final DaggerActivity activity, final PWPException error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        final String title = this.error.getErrorTitle();
        final String link = this.activity.getString(R.string.error_view_log);
        final Snackbar snackbar = Snackbar.make(this.activity.findViewById(R.id.main_container), title, Snackbar.LENGTH_LONG);
        // The action and callback listeners receive this task, so they can reach both the error
        // and the activity.
        snackbar.setAction(link, new ViewLogClickListener(this));
        snackbar.setCallback(new ErrorSnackbarCallback(this));
        snackbar.show();
    }
}
