/*
 * Button handler for the cloud info dialog: reports result code 1 with the current email and sync
 * ID text, then dismisses the dialog.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.widget.EditText;

class CloudInfoOkListener
	implements View.OnClickListener
{
	final CloudInfoDialog dialog;
	final EditText emailInput;
	final EditText syncIdInput;
	
	CloudInfoOkListener(CloudInfoDialog d, EditText emailInput, EditText syncIdInput) {
		dialog = d;
		this.emailInput = emailInput;
		this.syncIdInput = syncIdInput;
	}
	
	public void onClick(View v)
	{
		if (dialog.listener != null)
			dialog.listener.onCloudInfoEntered(1, emailInput.getText().toString(), syncIdInput.getText().toString());
		// Runs whether or not a listener was set, so the dialog closes in both cases.
		dialog.dismiss();
	}
}
