/*
 * Click listener that opens the trial screen a quarter second after a tap by posting a
 * DaggerActivity$36$1 task to the activity's handler.
 */
package com.quanetro.pwp.ui.activity;

import android.view.View;

class DaggerActivity$36 implements View.OnClickListener {

    final DaggerActivity activity;

    DaggerActivity$36(final DaggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.handler.postDelayed(new DaggerActivity$36$1(this), 250L);
    }
}
