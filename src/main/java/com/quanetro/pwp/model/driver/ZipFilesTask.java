/*
 * Background job that reads the four checkboxes and calls the activity's zipFiles with those
 * flags.
 */
package com.quanetro.pwp.model.driver;

class ZipFilesTask
	implements Runnable {
private final SendFilesClickListener clickListener;

ZipFilesTask(SendFilesClickListener local)
{
	super();
	clickListener = local;
}

public void run()
{
	clickListener.activity.zipFiles(clickListener.mainDbCheck.isChecked(), clickListener.logCheck.isChecked(),
			clickListener.localSyncCheck.isChecked(), clickListener.remoteSyncCheck.isChecked());
}
}
