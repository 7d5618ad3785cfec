/*
 * Runs the task on the background thread and records any throwable in the finisher, which is then
 * always posted to the activity's UI thread.
 */
package com.quanetro.pwp.util;

class TaskRunnable implements Runnable {
	final BackgroundTaskRunner owner;
	Runnable task;
	TaskFinisher finisher;

	TaskRunnable(BackgroundTaskRunner owner, Runnable task, TaskFinisher finisher) {
		this.owner = owner;
		this.task = task;
		this.finisher = finisher;
	}

	@Override
	public void run() {
		try {
			task.run();
		} catch (Throwable t) {
			finisher.setError(t);
		}
		owner.activity.runOnUiThread(finisher);
	}
}
