/*
 * Negative button handler for the sync ID prompt; it cancels the dialog and does nothing else.
 */
package com.quanetro.pwp.model.driver;

import android.content.DialogInterface;

class PullCloudCancelListener
	implements DialogInterface.OnClickListener
{
	final TechTool tool;
	
	PullCloudCancelListener(TechTool t) {
		tool = t;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
