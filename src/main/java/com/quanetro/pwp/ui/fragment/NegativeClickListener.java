/*
 * Handles the no button of a confirm dialog by reporting choice 2 and the checkbox state at click
 * time to the listener. With no listener it does nothing, and the AlertDialog closes by itself.
 */
package com.quanetro.pwp.ui.fragment;

import android.content.DialogInterface;
import android.widget.CheckBox;

class NegativeClickListener implements DialogInterface.OnClickListener
{

    final TextDialogFragment host;

    final ChoiceListener callback;

    final CheckBox checkBox;

    NegativeClickListener(TextDialogFragment host, ChoiceListener listener, CheckBox checkBox)
    {
        this.host = host;
        callback = listener;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (callback != null)
        {
            callback.onChoice(2, checkBox.isChecked());
        }
    }
}
