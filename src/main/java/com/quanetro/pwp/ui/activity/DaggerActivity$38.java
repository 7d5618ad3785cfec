/*
 * Dialog button listener that opens a new TrialFragment in the activity, whichever button was
 * pressed, because the button index is ignored.
 */
package com.quanetro.pwp.ui.activity;

import android.content.DialogInterface;

import com.quanetro.pwp.ui.settings.TrialFragment;

class DaggerActivity$38 implements DialogInterface.OnClickListener {

    final DaggerActivity activity;

    DaggerActivity$38(final DaggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        this.activity.addFragment(new TrialFragment());
    }
}
