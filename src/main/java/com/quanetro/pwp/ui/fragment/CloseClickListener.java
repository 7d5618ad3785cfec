/*
 * Dismisses the web dialog when its close button is pressed, using the dialog passed to the
 * callback.
 */
package com.quanetro.pwp.ui.fragment;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener
{

    final WebDialogFragment host;

    CloseClickListener(WebDialogFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
