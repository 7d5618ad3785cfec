/*
 * Handles a pick in the retry-limit dialog. The which index reads the integers array, so the
 * second item stores 10; it then updates the label, turns the switch on and closes the dialog. The
 * array's order must match the dialog's labels.
 */
package com.quanetro.pwp.ui.settings;

import android.content.DialogInterface;

import com.quanetro.pwp.ui.android.R;

class SelfDestructChoiceListener implements DialogInterface.OnClickListener {
    final SelfDestructFragment owner;
    final Integer[] integers;
    SelfDestructChoiceListener(SelfDestructFragment owner, Integer[] integers) {
        this.owner = owner;
        this.integers = integers;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getMainActivity().setRetryLimit( integers[which] );
        owner.setMaxDetail( owner.getView(), integers[which] );
        SingleSettingWrapper checkWrapper = (SingleSettingWrapper)owner.getView().findViewById(R.id.self_destruct_check_wrapper);
        checkWrapper.setChecked( true );
        dialog.dismiss();
    }
}
