/*
 * Stores the remote database modification time recorded after the last sync, as epoch milliseconds
 * in the private "SyncEnginePrefs" file.
 */
package com.quanetro.pwp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanetro.pwp.ui.application.DaggerApplication;

import java.util.Date;

/**
 * Sync preferences
 *
 */
class SyncPrefs
{
	private static String PREFS_NAME = "SyncEnginePrefs";
	private static String LAST_PUSH_KEY = "last_db_push";
	
	static Date getLastPushDate ()
	{
		long last = DaggerApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(LAST_PUSH_KEY, 0);
		// 0 stands for no date, so a stored null reads back as null, and so would a Date at the
		// epoch itself.
		return last == 0 ? null : new Date(last);
	}
	
	static void setLastPushDate (Date date)
	{
		SharedPreferences.Editor ed = DaggerApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		ed.putLong(LAST_PUSH_KEY, date == null ? 0 : date.getTime());
		ed.commit();
	}
	
	static void clear()
	{
		SharedPreferences.Editor ed = DaggerApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Removes every key in this file, so the next sync check treats the push date as unknown.
		ed.clear();
		ed.commit();
	}
}
