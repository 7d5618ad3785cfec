/*
 * Click listener for opening search that removes the activity's sync image from the layout and
 * clears the action bar title.
 */
package com.quanetro.pwp.ui.activity;

import android.view.View;

class SearchOpenListener implements View.OnClickListener {

    final DaggerActivity activity;

    SearchOpenListener(final DaggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.syncImage.setVisibility(View.GONE);
        this.activity.getSupportActionBar().setTitle(null);
    }
}
