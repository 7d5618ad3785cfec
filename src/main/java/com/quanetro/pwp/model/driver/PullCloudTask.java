/*
 * Background step of the cloud pull. It downloads the database for the typed sync ID into a
 * temporary file in the cache, copies that file over the main database path, and posts the outcome
 * to the UI thread.
 */
package com.quanetro.pwp.model.driver;

import android.app.ProgressDialog;

import com.quanetro.pwp.engine.AmazonCloudStorage;
import com.quanetro.pwp.model.DataModel;
import com.quanetro.pwp.model.StoragePaths;
import com.quanetro.pwp.util.AndroidUtils;

import java.io.File;

class PullCloudTask implements Runnable {
final PullCloudOkListener dialogListener;
final ProgressDialog dialog;

PullCloudTask(PullCloudOkListener local, ProgressDialog progressDialog)
{
	super();
	dialogListener = local;
	dialog = progressDialog;
}
public void run()
{
	// Stays null on success; otherwise it holds whatever any step threw, for the result task.
	Throwable t = null;
	try
	{
		String syncId = dialogListener.input.getText().toString();
		AmazonCloudStorage amazonCs = DataModel.createSession();
		String tmpPdbPath = new File(dialogListener.tool.getCacheDir(), "tmp.pdb").getAbsolutePath();
		try {
			amazonCs.getDb(syncId, tmpPdbPath);
		} finally {
			// The session is shut down even when the download throws.
			amazonCs.shutdown();
		}
		
		// Reached only when the download returned normally, because an exception skips this copy.
		AndroidUtils.copyFile(tmpPdbPath, StoragePaths.databasePath);
		
	}catch(Throwable t2)
	{
		t = t2;
		t2.printStackTrace();
	}
	
	
	// Posted whether or not an error occurred, so the progress dialog gets dismissed either way.
	dialogListener.tool.runOnUiThread(new PullCloudResultTask(this, t));
		  
	  	
}
}
