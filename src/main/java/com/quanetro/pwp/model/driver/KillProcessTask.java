/*
 * Runnable that ends the app's own process when it runs.
 */
package com.quanetro.pwp.model.driver;

import android.os.Process;

class KillProcessTask
	implements Runnable {
private final PullCloudResultTask uiTask;

KillProcessTask(PullCloudResultTask local)
{
	super();
	uiTask = local;
}

public void run()
{
	// Uses the current process ID, so only this process is killed.
	Process.killProcess(Process.myPid());
}
}
