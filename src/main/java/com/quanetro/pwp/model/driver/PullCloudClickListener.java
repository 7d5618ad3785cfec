/*
 * Button handler that opens the activity's sync ID prompt, the first step of pulling data from the
 * cloud.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;

class PullCloudClickListener
	implements View.OnClickListener
{
	final TechTool tool;
	
	PullCloudClickListener(TechTool t) {
		tool = t;
	}

	public void onClick(View v)
	{
		tool.showSyncIdDialog();
	}
	
}
