package com.quanetro.pwp.ui.activity;

import android.support.design.widget.Snackbar;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.ui.android.R;

/**
 * Shows the error title in a snackbar with an action that opens settings.
 */
class DaggerActivity$8 implements Runnable {

    final PWPException error;
    final DaggerActivity activity;

    DaggerActivity$8(final DaggerActivity activity, final PWPException error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        final String title = this.error.getErrorTitle();
        final String link = this.activity.getString(R.string.error_view_log);
        // Duration 0 is Snackbar.LENGTH_LONG.
        final Snackbar snackbar = Snackbar.make(this.activity.findViewById(R.id.main_container), title, 0);
        snackbar.setAction(link, new DaggerActivity$8$1(this));
        // Opening settings skips the full error; any other dismissal shows it.
        snackbar.setCallback(new DaggerActivity$8$2(this));
        snackbar.show();
    }
}
