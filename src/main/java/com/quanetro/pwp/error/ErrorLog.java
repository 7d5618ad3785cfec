package com.quanetro.pwp.error;

import android.util.Log;

import com.quanetro.pwp.ui.application.DaggerApplication;

/**
 * Static helpers used to log errors and status updates to the Android
 * logging service and the application logger.
 *
 */
public class ErrorLog {
	private static int logLevel = Log.DEBUG;
	/**
	 * Every info() line is logged under this tag.
	 */
	private static String tag = "PasswordsPlus";

	/**
	 * Logs an exception, prints its stack trace and forwards it to the
	 * application logger.
	 *
	 * @param e the exception to be logged
	 */
	public static void logException(Throwable e) {
		// logMessage has no body, so output only goes to the stack trace and the app logger at
		// ASSERT priority.
		ErrorLog.logMessage(false, e.toString());
		e.printStackTrace();
		DaggerApplication.getInstance().getLogger().log(android.util.Log.ASSERT, e.toString());
	}

	/**
	 * Reduces calls to android.util.Log by automatically entering the preferred
	 * tag.
	 *
	 * @param msg String to be printed as an info-level message.
	 */
	public static void info(String msg) {
		android.util.Log.i(tag, msg);
	};

	/**
	 * Prints an error to the debugging console and forwards it to the
	 * application logger.
	 *
	 * @param msg String to be printed as an error.
	 */
	public static void logError(final String msg) {
		ErrorLog.logMessage(false, msg);
		// Errors reach logcat at info level under the tag, and also reach the app logger at
		// ASSERT.
		ErrorLog.info(msg);
		DaggerApplication.getInstance().getLogger().log(android.util.Log.ASSERT, msg);
	}

	/**
	 * Does nothing.
	 *
	 * @param debug True if the message is debug-only.
	 * @param msg Message text.
	 */
	public static void logMessage(boolean debug, String msg) {
	}
}
