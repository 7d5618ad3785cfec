/*
 * Delayed step of the click listener in DaggerActivity$36 that opens a new TrialFragment through
 * the activity once the posted delay has passed.
 */
package com.quanetro.pwp.ui.activity;

import com.quanetro.pwp.ui.settings.TrialFragment;

class DaggerActivity$36$1 implements Runnable {

    final DaggerActivity$36 parent;

    DaggerActivity$36$1(final DaggerActivity$36 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.addFragment(new TrialFragment());
    }
}
