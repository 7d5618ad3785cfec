/*
 * Runnable that, when run, passes the fragment chosen at construction to the activity's
 * addFragment, so the addition can be handed to a handler or queue and carried out later.
 */
package com.quanetro.pwp.ui.activity;

import com.quanetro.pwp.ui.fragment.BaseFragment;

class AddFragmentTask implements Runnable {

    final BaseFragment subFragment;
    final DaggerActivity activity;

    AddFragmentTask(final DaggerActivity activity, final BaseFragment subFragment) {
        this.activity = activity;
        this.subFragment = subFragment;
    }

    @Override
    public void run() {
        this.activity.addFragment(this.subFragment);
    }
}
