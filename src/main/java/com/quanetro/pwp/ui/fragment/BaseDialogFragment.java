/*
 * Holds a Dialog built elsewhere and returns it from onCreateDialog, so the fragment machinery
 * shows that Dialog rather than building one. setDialog must run before present, because it
 * installs the search-key listener and the font change queued by present reads that Dialog. After
 * the dialog is shown, its message text is switched to a light font. A listener set through
 * setOnDismissListener is called after the base dismissal has run.
 */
package com.quanetro.pwp.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.quanetro.pwp.ui.activity.DaggerActivity;

/**
 * Wraps a prepared Dialog in a DialogFragment.
 */
public class BaseDialogFragment extends DialogFragment
{

    public Dialog dialog;

    protected DialogInterface.OnDismissListener dismissListener;

    private void scheduleFontUpdate()
    {
        DaggerActivity activity = DaggerActivity.getInstance();
        activity.getHandler().post(new MessageFontRunnable(this));
    }

    public void setDialog(Dialog dialog)
    {
        this.dialog = dialog;
        this.dialog.setOnKeyListener(new SearchKeyListener(this));
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        dismissListener = listener;
    }

    public void present()
    {
        // Every instance is shown under the same tag, the class name.
        show(DaggerActivity.getInstance().getSupportFragmentManager(),
                BaseDialogFragment.class.getName());
        scheduleFontUpdate();
    }

    @Override
    public Dialog getDialog()
    {
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if (dismissListener != null)
        {
            dismissListener.onDismiss(dialog);
        }
    }
}
