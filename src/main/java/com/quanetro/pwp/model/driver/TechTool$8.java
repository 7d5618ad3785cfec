package com.quanetro.pwp.model.driver;

import android.content.DialogInterface;

class TechTool$8
	implements DialogInterface.OnClickListener
{
	final TechTool tool;
	
	TechTool$8(TechTool t) {
		tool = t;
	}
	
	/**
	 * Closes the prompt without touching any data.
	 */
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
