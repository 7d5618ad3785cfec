/*
 * Stores the time of the last successful local backup as a long in the DataModelPrefs preferences
 * file, reached through the application context.
 */
package com.quanetro.pwp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quanetro.pwp.ui.application.DaggerApplication;

class BackupPrefs {
   private static String PREFS_NAME = "DataModelPrefs";
   private static String KEY_LAST_BACKUP = "last_local_backup";
   
   static long getLastBackupTime() {
      Context context = DaggerApplication.getAppContext();
      // Returns 0 when nothing is stored, as on first run or after clearPrefs.
      return context.getSharedPreferences(PREFS_NAME, 0).getLong(KEY_LAST_BACKUP, 0);
   }
   
   
   static void setLastBackupTime(long time) {
      Context context = DaggerApplication.getAppContext();
      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
      Editor editor = prefs.edit();
      editor.putLong(KEY_LAST_BACKUP, time);
      // commit writes synchronously, so the value is stored before BackupTask goes on to call its
      // listener.
      editor.commit();
   }
   
   
   static void clearPrefs() {
      Context context = DaggerApplication.getAppContext();
      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0); 
      Editor editor = prefs.edit();
      // Removes every key in this preferences file, not only the backup time.
      editor.clear();
      editor.commit();
   }
}
