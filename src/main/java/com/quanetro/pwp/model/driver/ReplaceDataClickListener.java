/*
 * Button handler that opens the file chooser for replacing the database with a file from device
 * storage.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;

class ReplaceDataClickListener
	implements View.OnClickListener
{
	final TechTool tool;
	
	ReplaceDataClickListener(TechTool t) {
		tool = t;
	}

	public void onClick(View v)
	{
		tool.showFileChooser();
	}
	
}
