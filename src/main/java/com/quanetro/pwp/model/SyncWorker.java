/*
 * Thread running a SyncEngine; cancel() sets the flag that SyncEngine.execute checks and
 * interrupts any sleep in progress.
 */
package com.quanetro.pwp.model;

/**
 * Wraps a new sync thread for termination
 *
 */
public class SyncWorker extends Thread
{
	volatile boolean cancelled;
	private volatile Thread worker;
	
	SyncWorker (SyncEngine r)
	{
		super (r);
	}
	
	@Override
	public void run()
	{
		worker = currentThread();
		super.run();
	}
	
	void cancel ()
	{
		cancelled = true;
		// worker stays null until run starts, so an earlier cancel only sets the flag.
		if (worker != null) worker.interrupt();
	}
}
