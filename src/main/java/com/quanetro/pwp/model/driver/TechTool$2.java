package com.quanetro.pwp.model.driver;

import android.view.View;

class TechTool$2
	implements View.OnClickListener
{
	final TechTool tool;
	
	TechTool$2(TechTool t) {
		tool = t;
	}

	/**
	 * Opens the chooser that replaces the main database with a local file.
	 */
	public void onClick(View v)
	{
		tool.showFileChooser();
	}
	
}
