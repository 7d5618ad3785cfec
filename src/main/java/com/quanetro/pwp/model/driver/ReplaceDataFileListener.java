/*
 * Handles a pick from the file list: a folder is rejected with a toast, and any other file is
 * copied over the database path.
 */
package com.quanetro.pwp.model.driver;

import android.widget.Toast;

import com.quanetro.pwp.model.StoragePaths;
import com.quanetro.pwp.util.AndroidUtils;

import java.io.File;

class ReplaceDataFileListener
	extends FileItemClickListener {
final TechTool tool;
/**
 * Same order as the names shown in the list, so a row position indexes directly into this array.
 */
final File[] files;

ReplaceDataFileListener(TechTool t, File[] f) {
	tool = t;
	files = f;
}

public void onFileChosen(int item)
{
	File srcFile = files[item];
	
	if (srcFile.isDirectory())
	{
		Toast.makeText(tool, "Choose a valid PDB! This is a folder.", Toast.LENGTH_LONG).show();
	}
	else
	{
		AndroidUtils.copyFile (srcFile.getAbsolutePath(), StoragePaths.databasePath);
		Toast.makeText(tool, "Your data has been imported!",Toast.LENGTH_LONG).show();
	}
}

}
