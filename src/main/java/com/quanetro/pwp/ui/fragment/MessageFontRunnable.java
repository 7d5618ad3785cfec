/*
 * Runs on the activity's handler after a dialog is shown and switches the dialog's standard
 * message text to a light sans-serif font.
 */
package com.quanetro.pwp.ui.fragment;

import android.graphics.Typeface;
import android.widget.TextView;

class MessageFontRunnable implements Runnable
{
    final BaseDialogFragment host;

    MessageFontRunnable(BaseDialogFragment host)
    {
        this.host = host;
    }
    
    @Override
    public void run()
    {
        TextView message = (TextView) host.dialog.findViewById(android.R.id.message);
        // The font change is skipped when the dialog has no message view.
        if (message != null)
        {
            message.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
    }
}
