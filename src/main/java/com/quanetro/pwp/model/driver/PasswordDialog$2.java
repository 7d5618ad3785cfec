package com.quanetro.pwp.model.driver;

import android.content.DialogInterface;
import android.widget.EditText;

class PasswordDialog$2
	implements DialogInterface.OnCancelListener
{
	final PasswordDialog dialog;
	final EditText input;
	
	PasswordDialog$2(PasswordDialog d, EditText input) {
		dialog = d;
		this.input = input;
	}
	
	/**
	 * Cancelling reports code 2, still passing whatever was typed.
	 */
	public void onCancel(DialogInterface aArg0)
	{
		if (dialog.listener != null)
		{
			dialog.listener.onPasswordEntered(2, input.getText().toString());
		}
	}
}
