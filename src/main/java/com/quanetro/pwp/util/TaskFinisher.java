/*
 * Runs on the UI thread after a background task ends. It releases one count on the shared progress
 * dialog, stops the task's thread, and passes the callback the recorded throwable, which is null
 * on success.
 */
package com.quanetro.pwp.util;

import android.os.HandlerThread;

class TaskFinisher implements Runnable {
	final BackgroundTaskRunner owner;
	private ErrorCallback callback;
	private HandlerThread ht;
	private Throwable t;

	TaskFinisher(BackgroundTaskRunner owner, HandlerThread ht, ErrorCallback callback) {
		this.owner = owner;
		this.ht = ht;
		this.callback = callback;
	}

	public void setError(Throwable t) {
		this.t = t;
	}

	@Override
	public void run() {
		owner.progressFragment.style--;
		if (owner.progressFragment.style == 0) {
			owner.progressFragment.dialog.dismiss();
			owner.progressFragment = null;
		}
		// Quitting the looper lets the HandlerThread's run method return, which ends that thread.
		ht.getLooper().quit();
		callback.onError(t);
	}
}
