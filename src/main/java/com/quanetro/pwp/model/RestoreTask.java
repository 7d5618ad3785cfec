/*
 * Restores a named backup on its own thread. It copies the backup to the restore path through
 * copyFileWithCompression with mode 2, then opens and unlocks it with the given password and
 * upgrades it below version 7. Finally it re-encrypts the copy, clears its cloud account and reads
 * every card.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.FailureCallback;
import com.quanetro.pwp.card.TemplateEntry;
import com.quanetro.pwp.util.AndroidUtils;

import java.io.File;
import java.util.ArrayList;

class RestoreTask implements Runnable {
   final DataModel owner;
   final String path;
   final String password;
   final FailureCallback callback;
   
   RestoreTask(DataModel owner, String path, String password, FailureCallback callback) {
      this.owner = owner;
      this.path = path;
      this.password = password;
      this.callback = callback;
   }
   
   @Override
   public void run() {
      try {
         String backup = StoragePaths.backupsDir + path;
         String restore = StoragePaths.restorePath;
         AndroidUtils.copyFileWithCompression(backup, restore, 2);
         Database newDatabase = new Database();
         newDatabase.configure(restore, owner.logger);
         newDatabase.openDatabase();
         newDatabase.unlock(password);
         if (newDatabase.getVersion() < 7) {
            newDatabase.upgradeIfNeeded(password);
            newDatabase.flush();
         }
         newDatabase.reencryptAll();
         newDatabase.clearCloudInfo();
         ArrayList<Card> records = new ArrayList<Card>();
         TemplateEntry[] assets = newDatabase.getCardEntries();
         for (TemplateEntry asset : assets) {
            records.add(newDatabase.readCard(asset.getGuid()));
         }
         // With the model unlocked, the restored database replaces the open one, copyFrom receives
         // the old database, and the cards read above become the cache.
         if (owner.database != null) {
            Database oldDatabase = owner.database;
            owner.database = newDatabase;
            owner.database.copyFrom(oldDatabase);
            owner.records = records;
            owner.password = password;
         } else {
            // With the model locked, the restored file is copied over the main database path for
            // the next unlock.
            AndroidUtils.copyFile(restore, StoragePaths.databasePath);
         }
         new File(restore).delete();
         SyncEngine.clearPrefs();
         if (callback != null) {
            // A null argument signals success; failures pass the Throwable.
            callback.onFailure(null);
         }
      } catch (Throwable t) {
         owner.logError(t);
         if (callback != null) {
            callback.onFailure(t);
         }
      }
   }
}
