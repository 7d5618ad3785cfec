/*
 * Runs a task on a new HandlerThread behind a progress dialog. TaskRunnable runs the task on that
 * thread and posts TaskFinisher back to the UI thread. TaskFinisher closes the dialog once no
 * tasks remain, quits the thread and reports any error.
 */
package com.quanetro.pwp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Window;

public class BackgroundTaskRunner {
	/**
	 * Shared with TaskFinisher: it is non-null while a dialog is showing, and its style field
	 * counts the tasks still running.
	 */
	StyledDialogFragment progressFragment;
	Activity activity;

	public BackgroundTaskRunner(Activity activity) {
		this.activity = activity;
	}

	public void runWithProgress(Runnable runnable, ErrorCallback callback, String progressTitle) {
		HandlerThread ht = new HandlerThread("dvzht");
		ht.start();
		while (!ht.isAlive()) {
			;
		}
		Handler handler = new Handler(ht.getLooper());
		TaskFinisher finisher = new TaskFinisher(this, ht, callback);
		handler.post(new TaskRunnable(this, runnable, finisher));
		if (progressFragment != null) {
			progressFragment.style++;
		} else {
			ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(progressTitle);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressFragment = new StyledDialogFragment();
			progressFragment.setDialog(progressDialog);
			progressFragment.setCancelable(false);
			progressDialog.show();
		}
	}
}
