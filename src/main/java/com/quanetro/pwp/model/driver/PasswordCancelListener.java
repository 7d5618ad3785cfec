/*
 * Reports a cancelled password dialog to that dialog's listener as code 2, with the input's
 * current text. Nothing is reported if no listener is set.
 */
package com.quanetro.pwp.model.driver;

import android.content.DialogInterface;
import android.widget.EditText;

class PasswordCancelListener
	implements DialogInterface.OnCancelListener
{
	final PasswordDialog dialog;
	final EditText input;
	
	PasswordCancelListener(PasswordDialog d, EditText input) {
		dialog = d;
		this.input = input;
	}
	
	/**
	 * Cancelling reports code 2, still passing whatever was typed.
	 */
	public void onCancel(DialogInterface d)
	{
		if (dialog.listener != null)
		{
			dialog.listener.onPasswordEntered(2, input.getText().toString());
		}
	}
}
