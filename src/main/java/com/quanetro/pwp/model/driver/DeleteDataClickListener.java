/*
 * Click handler that deletes the file at the configured database path and then shows a short
 * toast.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.widget.Toast;

import com.quanetro.pwp.model.StoragePaths;

import java.io.File;

class DeleteDataClickListener
	implements View.OnClickListener
{
	final TechTool tool;
	
	DeleteDataClickListener(TechTool t) {
		tool = t;
	}

	public void onClick(View v)
	{
		File dbFile = new File(StoragePaths.databasePath);
		// The toast below is shown whatever delete returns.
		dbFile.delete();
		Toast.makeText(tool, "Default database destroyed!",Toast.LENGTH_SHORT).show();
	}
	
}
