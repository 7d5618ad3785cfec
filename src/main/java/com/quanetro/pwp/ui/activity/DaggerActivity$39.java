/*
 * Dialog button listener for the trial-expired warning that stores the user's don't-show choice.
 */
package com.quanetro.pwp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.quanetro.pwp.ui.android.R;

class DaggerActivity$39 implements DialogInterface.OnClickListener {

    final DaggerActivity activity;
    final int trialMode;

    DaggerActivity$39(final DaggerActivity activity, final int trialMode) {
        this.activity = activity;
        this.trialMode = trialMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final CheckBox chk = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.trial_warning_dontshow);
        // The flag is set only when the checkbox exists, is ticked, and the warning is in mode 1.
        // A tick in mode 2 is ignored, and this listener never clears the flag.
        if (chk != null && chk.isChecked() && this.trialMode == 1) {
            this.activity.preferences.setTrialSaveDontShow(true);
        }
    }
}
