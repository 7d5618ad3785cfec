/*
 * Builds the app's fixed file locations once, when the class loads. The log goes in the cache
 * directory, the main and sync databases go in the files directory, and restore.pdb goes under
 * files/backups. Loading the class needs DaggerApplication.getAppContext() to return a context,
 * because the field initializers call it.
 */
package com.quanetro.pwp.model;

import android.os.Environment;

import com.quanetro.pwp.ui.application.DaggerApplication;

import java.io.File;

public class StoragePaths {
	private static String documentsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "documents" + File.separator + "pwp" + File.separator;
	private static String filesDir = DaggerApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
	private static String cacheDir = DaggerApplication.getAppContext().getCacheDir().getAbsolutePath() + File.separator;
	
	private static String logFileName = "PWPLog.log";
	private static String localSyncDbName = "LOCAL_SYNC_DB.pdb";
	private static String remoteSyncDbName = "REMOTE_SYNC_DB.pdb";
	
	
	
	public static final String logFilePath = cacheDir + logFileName;
	public static final String localSyncDbPath = filesDir + localSyncDbName;
	public static final String remoteSyncDbPath = filesDir + remoteSyncDbName;
	public static final String databasePath = filesDir + "PassPlusDB.pdb";
	
	
	
	static final String backupsDir = filesDir + "backups" + File.separator;
	static final String restorePath = backupsDir + "restore.pdb";


}
