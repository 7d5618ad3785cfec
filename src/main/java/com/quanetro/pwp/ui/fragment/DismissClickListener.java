/*
 * Dismisses the text message dialog when its close button is pressed, using the dialog the
 * callback receives.
 */
package com.quanetro.pwp.ui.fragment;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{

    final TextDialogFragment host;

    DismissClickListener(TextDialogFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
