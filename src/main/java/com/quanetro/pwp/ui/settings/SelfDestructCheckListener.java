/*
 * Switch handler for the retry limit. Turning it on stores 5 and turning it off stores -1, the
 * value labelled never, updating both the activity setting and the detail label.
 */
package com.quanetro.pwp.ui.settings;

class SelfDestructCheckListener implements Runnable {
    final SelfDestructFragment owner;
    final SingleSettingWrapper wrapper;
    SelfDestructCheckListener( SelfDestructFragment owner,SingleSettingWrapper wrapper) {
        this.owner = owner;
        this.wrapper = wrapper;
    }
    @Override
    public void run() {
        if ( wrapper.isChecked())  {
            owner.getMainActivity().setRetryLimit(5);
            owner.setMaxDetail( owner.getView(), 5 );
        }
        else {
            owner.getMainActivity().setRetryLimit(-1);
            owner.setMaxDetail( owner.getView(), -1 );
        }
    }
}
