/*
 * Consumes the first press of the search key in a dialog so that the key gets no default handling.
 * Repeats and all other keys return false and pass through.
 */
package com.quanetro.pwp.ui.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener
{

    final BaseDialogFragment host;

    SearchKeyListener(BaseDialogFragment host)
    {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
    }
}
