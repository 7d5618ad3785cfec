package com.quanetro.pwp.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.quanetro.pwp.util.AndroidUtils;

/**
 * Set up when the text prompt appears: OK goes to the prompt's callback without closing it, and
 * the keyboard is asked for, its answer recorded on the prompt.
 */
class InputDialogHolder implements DialogInterface.OnShowListener
{
    final TextInputDialogFragment owner;

    InputDialogHolder(TextInputDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                owner.callback.onInput(owner.input);
            }
        });
        owner.input.requestFocus();
        AndroidUtils.showKeyboard(owner.input, new KeyboardResultReceiver(this, new Handler()));
    }
}
