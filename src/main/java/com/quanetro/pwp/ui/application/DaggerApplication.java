/*
 * Keeps a static reference to the running Application, set in its constructor. Static helpers use
 * it to reach the app context, post work to the main thread and lazily build one shared file
 * logger.
 */
package com.quanetro.pwp.ui.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.quanetro.pwp.model.StoragePaths;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.Logger;

public class DaggerApplication extends Application {
	
	private static DaggerApplication instance = null;
	
	private Logger logger;

	public DaggerApplication() {
		instance = this;
	}
	
	public static DaggerApplication getInstance() {
		return instance;
	}

	public static void runOnMainThread(Runnable r) {
		try {
			// Any failure here, such as there being no instance yet, is swallowed, and the
			// runnable is silently dropped.
			new Handler(getAppContext().getMainLooper()).post(r);
		} catch (Throwable e) {
		};
	}

	/**
	 * @return the context associated with this application
	 */
	public static Context getAppContext() {
		return instance.getApplicationContext();
	}
	
	public Logger getLogger() {
		Logger theLogger = null;
		try {
			// The logger is built on the first call. If building it throws, null is returned and
			// the next call tries again.
			if(logger == null) {
				String header = getAppContext().getResources().getString(R.string.app_log_header);
				logger = new Logger(StoragePaths.logFilePath, header);
			}
			theLogger = logger;
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return theLogger;
		
	}
	
	public int getLogLevel() {
		return 1;
	}
}
