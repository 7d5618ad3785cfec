/*
 * Button action for the limit row that opens the fragment's retry-limit choice dialog.
 */
package com.quanetro.pwp.ui.settings;

class SelfDestructMaxClickListener implements Runnable {
    final SelfDestructFragment owner;
    SelfDestructMaxClickListener(SelfDestructFragment owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.showRetryLimitDialog();
    }
}
