/*
 * Learn-more button handler that calls showMoreInfo on the activity's static instance rather than
 * going through its owner fragment.
 */
package com.quanetro.pwp.ui.settings;

import android.view.View;

import com.quanetro.pwp.ui.activity.DaggerActivity;

class StoreLearnMoreClickListener implements View.OnClickListener {
    final StoreFragment owner;

    StoreLearnMoreClickListener(StoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        DaggerActivity.getInstance().showMoreInfo();
    }
}
