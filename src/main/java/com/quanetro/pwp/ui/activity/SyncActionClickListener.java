/*
 * Lets a click on the item's custom action view take the activity's normal menu path, by replaying
 * onOptionsItemSelected with the MenuItem stored at construction.
 */
package com.quanetro.pwp.ui.activity;

import android.view.MenuItem;
import android.view.View;

/**
 * Forwards a click on the item's view to onOptionsItemSelected.
 */
class SyncActionClickListener implements View.OnClickListener {

    final DaggerActivity activity;
    final MenuItem item;

    SyncActionClickListener(final DaggerActivity activity, final MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        this.activity.onOptionsItemSelected(this.item);
    }
}
