package com.quanetro.pwp.model.driver;

import android.view.View;
import android.widget.CheckBox;

import com.quanetro.pwp.util.BackgroundTaskRunner;

/**
 * Send-files click handler. It zips in the background under a progress dialog, then shares the
 * archive or reports the error through the callback.
 */
class TechTool$1
	implements View.OnClickListener
{
	final TechTool activity;
	final CheckBox mainDbCheck;
	final CheckBox logCheck;
	final CheckBox localSyncCheck;
	final CheckBox remoteSyncCheck;
	
	TechTool$1(TechTool tech, CheckBox mainDb, CheckBox log, CheckBox localSync, CheckBox remoteSync) {
		this.activity = tech;
		mainDbCheck = mainDb;
		logCheck = log;
		localSyncCheck = localSync;
		remoteSyncCheck = remoteSync;
	}
	
	public void onClick(View v)
	{
	    new BackgroundTaskRunner(activity).runWithProgress(new TechTool$1$1(this), new TechTool$1$2(this), "Zipping Files");

	}
}
