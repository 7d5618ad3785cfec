/*
 * Runs on the UI thread after a cloud pull. On success it shows a toast and schedules the process
 * to end 2.5 seconds later; on failure it shows the error class and message. In both cases it
 * closes the progress dialog and deletes the temporary download.
 */
package com.quanetro.pwp.model.driver;

import android.os.Handler;
import android.widget.Toast;

import java.io.File;

class PullCloudResultTask
	implements Runnable {
private final PullCloudTask worker;

private final Throwable error;

PullCloudResultTask(PullCloudTask local, Throwable error)
{
	super();
	worker = local;
	this.error = error;
}

public void run()
{
	if(error == null)
	{
		Toast.makeText(worker.dialogListener.tool, "Your data has been imported!",Toast.LENGTH_LONG).show();
		// Created on the UI thread, so the delayed kill is queued on the main looper after the
		// toast appears.
		Handler h = new Handler();
		h.postDelayed(new KillProcessTask(this), 2500);
		
							
	}
	else
	{
		Toast.makeText(worker.dialogListener.tool,error.getClass().toString() + " - " + error.getMessage(),Toast.LENGTH_LONG).show();
	}

	
	worker.dialog.dismiss();
	
	// Any failure while deleting the temporary file is ignored.
	try{
		(new File(worker.dialogListener.tool.getCacheDir(), "tmp.pdb")).delete();
	}catch(Throwable t)
	{
		
	}
	

}
}
