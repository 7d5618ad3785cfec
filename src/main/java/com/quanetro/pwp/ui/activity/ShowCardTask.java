/*
 * Runnable that shows the card the activity reports as current at the moment it runs, not at the
 * moment it was created.
 */
package com.quanetro.pwp.ui.activity;

class ShowCardTask implements Runnable {

    final DaggerActivity activity;

    ShowCardTask(final DaggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.showCard(this.activity.getCurrentCard());
    }
}
