package com.quanetro.pwp.model.driver;

/**
 * Background step that zips whichever boxes are ticked when it runs.
 */
class TechTool$1$1
	implements Runnable {
private final TechTool$1 clickListener;

TechTool$1$1(TechTool$1 local)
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
