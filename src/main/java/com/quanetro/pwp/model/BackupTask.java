/*
 * Runs one local backup on its own thread. It exports the database to a .bak file named by the
 * current time, verifies that export with the password when the flag is set, and writes a .cmp
 * copy through copyFileWithCompression. It then deletes the .bak and prunes old backups. On
 * success it records the modification time captured by startBackup and passes the new file name to
 * the listener; on any failure it logs and passes the Throwable instead.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.card.ErrorListener;
import com.quanetro.pwp.util.AndroidUtils;

import java.io.File;

class BackupTask implements Runnable {
   final DataModel owner;
   final boolean encrypt;
   final String password;
   final long lastModified;
   final ErrorListener callback;
   
   BackupTask(DataModel owner, boolean encrypt, String password, long lastModified,
              ErrorListener callback) {
      this.owner = owner;
      this.encrypt = encrypt;
      this.password = password;
      this.lastModified = lastModified;
      this.callback = callback;
   }
   
   @Override
   public void run() {
      try {
         owner.ensureBackupDir();
         String uncompressed = StoragePaths.backupsDir + System.currentTimeMillis() +
                               ".bak";
         String compressed = uncompressed + ".cmp";
         owner.database.exportTo(uncompressed);
         if (encrypt) {
            Database.verifyDatabase(uncompressed, password, owner.logger);
         }
         AndroidUtils.copyFileWithCompression(uncompressed, compressed, 1);
         new File(uncompressed).delete();  
         String[] backups = owner.scanBackupFiles();
         // keep only the five newest backups, deleting the oldest first
         for (int i = backups.length; i > 5; --i) {
            new File(StoragePaths.backupsDir + backups[0]).delete();
            // The shift moves the next-oldest name to index 0, so with seven files two passes
            // delete the two oldest.
            System.arraycopy(backups, 1, backups, 0, i - 1);
         }
         BackupPrefs.setLastBackupTime(lastModified);
         if (callback != null) {
            callback.onError((new File(compressed)).getName(), null);
         }
      } catch (Throwable t) {
         owner.logError(t);
         if (callback != null) {
            callback.onError(null, t);
         }
      }
   }
}
