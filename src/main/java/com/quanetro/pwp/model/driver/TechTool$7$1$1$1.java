package com.quanetro.pwp.model.driver;

import android.os.Process;

class TechTool$7$1$1$1
	implements Runnable {
private final TechTool$7$1$1 uiTask;

TechTool$7$1$1$1(TechTool$7$1$1 local)
{
	super();
	uiTask = local;
}

/**
 * Ends the whole process; it is posted 2.5 seconds after a successful import.
 */
public void run()
{
	Process.killProcess(Process.myPid());
}
}
