/*
 * Positive button handler for the sync ID prompt: shows a progress dialog and starts the download
 * on a new thread.
 */
package com.quanetro.pwp.model.driver;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

class PullCloudOkListener
	implements DialogInterface.OnClickListener
{
	final TechTool tool;
	final EditText input;
	
	PullCloudOkListener(TechTool t, EditText input) {
		tool = t;
		this.input = input;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		final ProgressDialog dialogPD = ProgressDialog.show(tool, null, "Working, Please Wait...");
		  
		  // The network and file work runs off the UI thread; PullCloudTask takes this listener to
		  // reach both the activity and the input field.
		  new Thread(
			  new PullCloudTask(this, dialogPD)

		  ).start();	
	}
}
