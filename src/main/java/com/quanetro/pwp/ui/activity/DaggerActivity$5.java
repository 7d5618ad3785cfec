package com.quanetro.pwp.ui.activity;

/**
 * Uses the current card at run time, not at construction.
 */
class DaggerActivity$5 implements Runnable {

    final DaggerActivity activity;

    DaggerActivity$5(final DaggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.showCards(this.activity.getCurrentCard());
    }
}
