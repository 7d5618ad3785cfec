/*
 * OK handler for the password dialog: reports result code 1 with the field's current text if a
 * listener is set, then always dismisses.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.widget.EditText;

class PasswordOkListener
	implements View.OnClickListener
{
	final PasswordDialog dialog;
	final EditText input;
	
	PasswordOkListener(PasswordDialog d, EditText input) {
		dialog = d;
		this.input = input;
	}
	
	public void onClick(View v)
	{
		if (dialog.listener != null)
			dialog.listener.onPasswordEntered(1, input.getText().toString());
		dialog.dismiss();
	}
}
