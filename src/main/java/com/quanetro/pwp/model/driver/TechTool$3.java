package com.quanetro.pwp.model.driver;

import android.view.View;

class TechTool$3
	implements View.OnClickListener
{
	final TechTool tool;
	
	TechTool$3(TechTool t) {
		tool = t;
	}

	/**
	 * Opens the sync id prompt for pulling data from the cloud.
	 */
	public void onClick(View v)
	{
		tool.showSyncIdDialog();
	}
	
}
