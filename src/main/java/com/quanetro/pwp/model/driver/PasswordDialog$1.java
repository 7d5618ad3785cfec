package com.quanetro.pwp.model.driver;

import android.view.View;
import android.widget.EditText;

class PasswordDialog$1
	implements View.OnClickListener
{
	final PasswordDialog dialog;
	final EditText input;
	
	PasswordDialog$1(PasswordDialog d, EditText input) {
		dialog = d;
		this.input = input;
	}
	
	/**
	 * Reports code 1 with the typed text. The dialog closes even without a listener.
	 */
	public void onClick(View aArg0)
	{
		if (dialog.listener != null)
			dialog.listener.onPasswordEntered(1, input.getText().toString());
		dialog.dismiss();
	}
}
