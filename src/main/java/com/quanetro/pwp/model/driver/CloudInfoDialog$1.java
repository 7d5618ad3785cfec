package com.quanetro.pwp.model.driver;

import android.view.View;
import android.widget.EditText;

class CloudInfoDialog$1
	implements View.OnClickListener
{
	final CloudInfoDialog dialog;
	final EditText emailInput;
	final EditText syncIdInput;
	
	CloudInfoDialog$1(CloudInfoDialog d, EditText emailInput, EditText syncIdInput) {
		dialog = d;
		this.emailInput = emailInput;
		this.syncIdInput = syncIdInput;
	}
	
	/**
	 * Reports code 1 with the current field text. The dialog closes whether or not a listener is
	 * set.
	 */
	public void onClick(View aArg0)
	{
		if (dialog.listener != null)
			dialog.listener.onCloudInfoEntered(1, emailInput.getText().toString(), syncIdInput.getText().toString());
		dialog.dismiss();
	}
}
