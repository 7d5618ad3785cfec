/*
 * Send-files button handler that keeps the four checkboxes. On click it zips the selected files in
 * the background and passes the result to ZipResultCallback.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.widget.CheckBox;

import com.quanetro.pwp.util.BackgroundTaskRunner;

class SendFilesClickListener
	implements View.OnClickListener
{
	final TechTool activity;
	final CheckBox mainDbCheck;
	final CheckBox logCheck;
	final CheckBox localSyncCheck;
	final CheckBox remoteSyncCheck;
	
	SendFilesClickListener(TechTool tech, CheckBox mainDb, CheckBox log, CheckBox localSync, CheckBox remoteSync) {
		this.activity = tech;
		mainDbCheck = mainDb;
		logCheck = log;
		localSyncCheck = localSync;
		remoteSyncCheck = remoteSync;
	}
	
	public void onClick(View v)
	{
	    // ZipFilesTask reads the checkbox states when it runs, and the callback shares the zip
	    // once it has been written.
	    new BackgroundTaskRunner(activity).runWithProgress(new ZipFilesTask(this), new ZipResultCallback(this), "Zipping Files");

	}
}
