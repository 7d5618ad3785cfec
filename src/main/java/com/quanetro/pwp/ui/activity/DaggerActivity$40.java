/*
 * Fills in the trial-expired warning when its dialog appears, choosing the message by trial mode.
 * The dialog must already contain both trial_warning views, because the lookups are used without a
 * null check.
 */
package com.quanetro.pwp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanetro.pwp.ui.android.R;

class DaggerActivity$40 implements DialogInterface.OnShowListener {

    final DaggerActivity activity;
    final int trialMode;

    DaggerActivity$40(final DaggerActivity activity, final int trialMode) {
        this.activity = activity;
        this.trialMode = trialMode;
    }

    @Override
    public void onShow(final DialogInterface d) {
        final TextView txtMessage = (TextView) ((AlertDialog) d).findViewById(R.id.trial_warning_message);
        // Mode 1 gets the save message; any other mode, including 2, gets the sync message.
        txtMessage.setText(this.trialMode == 1 ? R.string.trial_expired_save : R.string.trial_expired_sync);
        final CheckBox chkDismiss = (CheckBox) ((AlertDialog) d).findViewById(R.id.trial_warning_dontshow);
        // Only mode 2 changes the checkbox's visibility, which matches DaggerActivity$39 storing
        // the don't-show choice only for mode 1.
        if (this.trialMode == 2) {
            chkDismiss.setVisibility(8);
        }
    }
}
