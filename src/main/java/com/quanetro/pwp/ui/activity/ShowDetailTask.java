/*
 * Creates a new DetailFragment for the activity's current card, read when the task runs, and adds
 * it through addFragment.
 */
package com.quanetro.pwp.ui.activity;

import com.quanetro.pwp.ui.fragment.DetailFragment;

class ShowDetailTask implements Runnable {

    final DaggerActivity activity;

    ShowDetailTask(final DaggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final DetailFragment fragment = new DetailFragment();
        fragment.setCard(this.activity.getCurrentCard());
        this.activity.addFragment(fragment);
    }
}
