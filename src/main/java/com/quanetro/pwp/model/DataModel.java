/*
 * Keeps the card database open behind CardStore: unlock opens or creates the file, lock closes it,
 * and isLocked is true while the database field is null. Cards are cached in records on the first
 * getCards and handed out as copies. Card edits write to the database and then patch the cache to
 * match. While syncWorker is set, edit methods throw PWPException with code 4004. Backups and
 * restores run on their own threads through BackupTask and RestoreTask, which share the backups
 * directory and BackupPrefs. Most public methods log a failure and rethrow it wrapped in
 * PWPException.
 */
package com.quanetro.pwp.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quanetro.pwp.card.AccountInfo;
import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardStore;
import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.card.DebugInfo;
import com.quanetro.pwp.card.ErrorListener;
import com.quanetro.pwp.card.FailureCallback;
import com.quanetro.pwp.card.TemplateEntry;
import com.quanetro.pwp.card.Tag;
import com.quanetro.pwp.engine.AmazonCloudStorage;
import com.quanetro.pwp.engine.ObfuscationHelper;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class DataModel implements CardStore {
   /**
    * Set by startSync and cleared by SyncCallbackAdapter.onFailure; cancelSync leaves it set.
    */
   SyncWorker syncWorker;
   /**
    * The new card begun by newCardFrom; getCard returns its draft, and the next saveCard consumes
    * it, whichever card is saved.
    */
   private PendingEdit pendingEdit;
   /**
    * Null while locked; lock and a failed openDatabaseFile null it, and RestoreTask and
    * SyncCallbackAdapter swap in another database.
    */
   Database database;
   /**
    * Passwords replaced by changePassword, oldest first; null until the first change, and read
    * through SyncCallbackAdapter.getWarnings.
    */
   Vector<String> passwordHistory;
   
   /**
    * Null until getCards loads it, and again after lock, openDatabaseFile or a completed sync;
    * saveCard, deleteCard and the category edits patch it in place, so they need it loaded.
    */
   ArrayList<Card> records;
   /**
    * The password the open database was unlocked with, updated by changePassword, RestoreTask and
    * the sync adapter; backups and syncs use it.
    */
   String password;
   Logger logger;
   /**
    * Only startBackup sets it and nothing resets it, so one backup attempt silences lock's warning
    * for the rest of this instance's life.
    */
   private boolean backupStarted;
   
   /**
    * Each element is a new Card from Card's copy constructor, so the returned list and the cache
    * hold different Card objects.
    */
   private ArrayList<Card> copyRecords(ArrayList<Card> list) {
      int n = list.size();
      ArrayList<Card> copy = new ArrayList<Card>(n);
      for (int i = 0; i < n; ++i) {
         copy.add(new Card(list.get(i)));
      }
      return copy;
   }
   
   
   /**
    * backupStarted is set even when no thread is started, so lock() will not log its warning. A
    * backup runs only when forced or when the file's modification time differs from the one stored
    * after the last successful backup.
    */
   private void startBackup(String password, boolean compress, boolean force,
                            ErrorListener listener) {
      try {
         backupStarted = true;
         // File.lastModified gives 0 for a missing file and getLastBackupTime gives 0 when nothing
         // is stored, so in that case no thread starts unless forced.
         long modTime = new File(database.getPath()).lastModified();
         if (force || (modTime != BackupPrefs.getLastBackupTime())) {
            // When no thread starts and nothing throws, the listener is not called.
            Thread backupThread = new Thread(new BackupTask(this, compress, password,
                                                            modTime, listener));
            backupThread.start();
         }
      } catch (Throwable t) {
         logError(t);
         if (listener != null) {
            listener.onError(null, t);
         }
      }
   }
   
   
   void logError(Throwable t) {
      if (logger != null) {
         logger.log(2, "Fatal Exception Encountered!");
         logger.logException(t);
      }
   }
   
   
   /**
    * Replaces the first card whose Guid equals the replacement's. If none matches,
    * PWPException(3016) is thrown and the list is left unchanged.
    */
   private void replaceRecord(ArrayList<Card> list, Card replacement) {
      Guid guid = replacement.getGuid();
      int n = list.size();
      for (int i = 0; i < n; ++i) {
         if (list.get(i).getGuid().equals(guid)) {
            list.set(i, replacement);
            return;
         }
      }
      throw new PWPException(3016);
   }
   
   
   /**
    * Re-reads group descriptions for each card with any tag whose category id is at or above the
    * category id. The break refreshes a card at most once.
    */
   private void refreshRecords(ArrayList<Card> list, Category category)
                               throws IOException {
      int n = list.size();
      for (int i = 0; i < n; ++i) {
         Card card = list.get(i);
         for (Tag tag : card.getTags()) {
            if (tag.getCategoryId() >= category.getId()) {
               // Tags are re-read from the database, so callers run this after the category change
               // is flushed.
               card.setTags(database.getTags(card.getGuid()));
               break;
            }
         }
      }
   }
   
   
   /**
    * Removes the first card whose Guid matches; deleteCard has already removed it from the
    * database, so a miss throws code 3016 after that change.
    */
   private void removeRecord(ArrayList<Card> list, Guid guid) {
      int n = list.size();
      for (int i = 0; i < n; ++i) {
         if (list.get(i).getGuid().equals(guid)) {
            list.remove(i);
            return;
         }
      }
      throw new PWPException(3016);
   }
   
   
   private void addRecord(ArrayList<Card> list, Card record) {
      list.add(record);
   }
   
   
   /**
    * Same as refreshRecords, but only tags of that same category trigger the re-read.
    */
   private void refreshMatchingRecords(ArrayList<Card> list, Category category)
                                       throws IOException {
      int n = list.size();
      for (int i = 0; i < n; ++i) {
         Card card = list.get(i);
         for (Tag tag : card.getTags()) {
            if (tag.getCategoryId() == category.getId()) {
               card.setTags(database.getTags(card.getGuid()));
               break;
            }
         }
      }
   }
   
   
   /**
    * Copies the bundled default.pdb to the path, calls create on a separate Database and clears
    * sync preferences; its logging needs initLogger to have run.
    */
   private void createDefaultDatabase(String filePath, String password)
                                      throws IOException {
      Database tempDatabase = new Database();
      AndroidUtils.copyAsset("default.pdb", filePath);
      logger.log(2, "Default database not found - creating default data.");
      tempDatabase.configure(filePath, logger);
      tempDatabase.create("sampleco", password);
      SyncEngine.clearPrefs();
   }
   
   
   /**
    * Returns once the thread starts; the result reaches the callback from RestoreTask, and this
    * catch sees only failures to create or start the thread.
    */
   private void startRestore(String backup, String password, FailureCallback callback) {
      try {
         Thread restoreThread = new Thread(new RestoreTask(this, backup, password,
                                                           callback));
         restoreThread.start();
      } catch (Throwable t) {
         logError(t);
         if (callback != null) {
            callback.onFailure(t);
         }
      }
   }
   
   
   /**
    * configureSession runs on a fresh instance only for its effect on the shared helper; the
    * returned number is fixed, and any failure is rethrown wrapped.
    */
   public static int getVersion() {
      try {
         new DataModel().configureSession();
         return 16;
      } catch (Throwable t) {
         throw new PWPException(t);
      }
   }
   
   
   /**
    * Readies the shared helper with configureSession, init and setVersion in that order, then
    * returns storage built with the application logger.
    */
   public static AmazonCloudStorage createSession() {
      try {
         new DataModel().configureSession();
         ObfuscationHelper.init();
         ObfuscationHelper.getInstance().setVersion(16);
         return new AmazonCloudStorage(DaggerApplication.getInstance().getLogger());
      } catch (Throwable t) {
         throw new PWPException(t);
      }
   }
   
   
   public void onPasswordChanged(String password, String details) {
   }
   
   
   private void initLogger() {
      logger = DaggerApplication.getInstance().getLogger();
      logger.logWithTimestamp(2, true,
                              "== New Model Instance Created ==");
   }
   
   
   /**
    * Sets the shared helper's text to the package's version name followed by its package name,
    * swapping in the version_2002 string first when the name equals version_current; it uses only
    * the application context, so it works on an instance with no database.
    */
   private void configureSession() throws PackageManager.NameNotFoundException {
      Context context = DaggerApplication.getAppContext();
      PackageManager manager = DaggerApplication.getAppContext().getPackageManager();
      PackageInfo info = manager.getPackageInfo(DaggerApplication.getAppContext().
                                                getPackageName(), 0);
      if (info.versionName.equals(context.getString(R.string.version_current))) {
         info.versionName = context.getString(R.string.version_2002);
      }
      
      ObfuscationHelper.getInstance().setText(info.versionName
                              + DaggerApplication.getAppContext().getPackageName());
      ObfuscationHelper.getInstance().setVersion(1024);
      ObfuscationHelper.getInstance().swapSubstrings(".", Integer.toString(1022));
   }
   
   
   /**
    * Re-encrypts every record, then reloads the cache only if it was loaded; the reload goes
    * through getCards, which can start a backup.
    */
   private void renewIdentity() throws IOException {
      database.reencryptAll();
      if (records != null) {
         records = null;
         getCards();
      }
   }
   
   
   @Override
   public void lock() throws PWPException {
      // Needs an open database, so wipe checks isLocked before calling it.
      try {
         if (syncWorker != null) {
            throw new PWPException(4004);
         }
         // State is cleared before close, and the field is nulled only after both succeed, so a
         // failure leaves the model unlocked.
         database.clearState();
         database.close();
         database = null;
         records = null;
         // Warns only when backups are enabled and no backup was attempted since this instance was
         // created.
         if (DaggerActivity.getInstance() != null && DaggerActivity.getInstance().isBackupsEnabled()
             && !backupStarted && logger != null) {
            logger.logMessage(2, "Warning - locking database without backing up");
         }
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public ArrayList<Category> getCategories() throws PWPException {
      try {
         // Copies the array into a new list, so the caller can add or remove entries freely.
         return new ArrayList<Category>(Arrays.asList(database.getCategories()));
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public AccountInfo getCloudInfo() throws PWPException {
      try {
         return database.getCloudInfo();
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public Category addCategory(String title) throws PWPException {
      try {
         if (syncWorker != null) {
            throw new PWPException(4004);
         }
         Category category = database.addCategory(title);
         database.flush();
         return category;
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   /**
    * Builds one card per template entry through readTemplate, in the order getTemplateEntries
    * returns them.
    */
   @Override
   public ArrayList<Card> getTemplates() {
      try {
         TemplateEntry[] forms = database.getTemplateEntries();
         Card[] assets = new Card[forms.length];
         for (int i = 0, n = assets.length; i < n; ++i) {
            assets[i] = database.readTemplate(forms[i].getGuid());
         }
         return new ArrayList<Card>(Arrays.asList(assets));
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public ArrayList<Card> getCards() throws PWPException {
      try {
         // The load runs only while the cache is null, so the backup check below runs once per
         // load, not once per call.
         if (records == null) {
            TemplateEntry[] assets = database.getCardEntries();
            int n = assets.length;
            records = new ArrayList<Card>(n);
            for (int i = 0; i < n; ++i) {
               records.add(database.readCard(assets[i].getGuid()));
            }
            // The backup setting is the main screen's; the developer tools may run without it.
            if (DaggerActivity.getInstance() != null && DaggerActivity.getInstance().isBackupsEnabled()) {
               // Not forced, so a thread starts only if the file changed since the last recorded
               // backup; with no listener, its failures are only logged.
               startBackup(password, false, false, null);
            }
         }
         return copyRecords(records);
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public Card getCard(Guid guid) throws PWPException {
      try {
         // The pending draft is returned as the same object newCardFrom returned, not a copy;
         // other Guids are read from the database, bypassing the cache.
         if (pendingEdit != null && pendingEdit.newId.equals(guid)) {
            return pendingEdit.draft;
         }
         return database.readCard(guid);
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public Card newCardFrom(Guid guid) throws PWPException {
      try {
         if (syncWorker != null) {
            throw new PWPException(4004);
         }
         Card pwCard;
         // A null Guid gives a blank card; otherwise the template with that Guid supplies title,
         // tags, fields and notes.
         if (guid != null) {
            pwCard = readTemplate(guid);
         } else {
            pwCard = new Card();
         }
         // Replaces any earlier pending edit, so only one unsaved new card exists at a time;
         // nothing reaches the database until saveCard.
         pendingEdit = new PendingEdit(this);
         pendingEdit.originalId = guid;
         // The draft gets a fresh Guid, so saving it creates a card instead of changing the
         // template.
         pendingEdit.newId = Guid.newGuid();
         pendingEdit.draft = new Card(pwCard.getTitle(), pendingEdit.newId,
                                      pwCard.getTags(), pwCard.getFields(),
                                      pwCard.getNotes(), false);
         pendingEdit.draft.applyTitlePrefix();
         return pendingEdit.draft;
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   public Card readTemplate(Guid guid) throws PWPException {
      try {
         return database.readTemplate(guid);
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void deleteTemplate(Guid guid) throws PWPException {
      try {
         if (syncWorker != null) {
            throw new PWPException(4004);
         }
         database.deleteTemplate(guid);
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void saveCard(Card card) throws PWPException {
      try {
         if (syncWorker != null) {
            throw new PWPException(4004);
         }
         // Any save clears the pending edit; saving a different card discards the unsaved draft.
         if (pendingEdit != null) {
            if (pendingEdit.newId.equals(card.getGuid())) {
               // For the draft, the card is created from the template and appended to the cache
               // first, so replaceRecord below finds it instead of throwing code 3016.
               database.createCard(pendingEdit.originalId, pendingEdit.newId);
               addRecord(records, database.readCard(card.getGuid()));
               card.markAllChanged();
            }
            pendingEdit = null;
         }
         database.saveCard(card);
         database.flush();
         // The cached entry is replaced by a fresh read after flush, so the cache matches what was
         // written.
         replaceRecord(records, database.readCard(card.getGuid()));
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void changePassword(String password) throws PWPException {
      try {
         // If reencrypt or flush throws, the old password stays current and the history is
         // unchanged.
         database.reencrypt(password);
         database.flush();
         if (passwordHistory == null) {
            passwordHistory = new Vector<String>();
         }
         passwordHistory.addElement(this.password);
         this.password = password;
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void deleteCategory(Category category) throws PWPException {
      try {
         if (syncWorker != null) {
            throw new PWPException(4004);
         }
         // The refresh runs after the flush, so cards read tags without the removed category.
         database.removeCategory(category);
         database.flush();
         refreshRecords(records, category);
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void cancelSync() throws PWPException {
      try {
         // Without a running sync this does nothing; after cancel, syncWorker stays set until
         // SyncCallbackAdapter.onFailure clears it.
         if (syncWorker != null) {
            syncWorker.cancel();
         }
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void startSync(SyncListener listener) throws PWPException {
      try {
         // configureSession runs before each sync, so a package lookup failure stops the sync
         // before a worker is set.
         configureSession();
         SyncEngine engine = new SyncEngine(database, password, logger,
                                            new SyncCallbackAdapter(this, listener));
         // syncWorker is set before start, so edit methods refuse from this point on.
         syncWorker = new SyncWorker(engine);
         syncWorker.start();
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void clearLog() throws PWPException {
      try {
         logger.clear();
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public String getLogPath() {
      return StoragePaths.logFilePath;
   }
   
   
   @Override
   public void resetSync() throws PWPException {
      try {
         // Records are re-encrypted and the cache reloaded before the sync preferences are
         // cleared.
         renewIdentity();
         SyncEngine.clearPrefs();
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void wipe() throws PWPException {
      try {
         // lock throws code 4004 during a sync, which stops the wipe before any file is deleted.
         if (!isLocked()) {
            lock();
         }
         new File(StoragePaths.databasePath).delete();
         File file;
         if ((file = new File(StoragePaths.localSyncDbPath)).exists()) {
            file.delete();
         }
         if ((file = new File(StoragePaths.remoteSyncDbPath)).exists()) {
            file.delete();
         }
         // clearBackups logs its own failures and does not throw, so the preference clears below
         // still run.
         clearBackups();
         BackupPrefs.clearPrefs();
         SyncEngine.clearPrefs();
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public boolean databaseExists() throws PWPException {
      return (new File(StoragePaths.databasePath)).exists();
   }
   
   
   @Override
   public String[] getBackupNames() throws PWPException {
      try {
         // Names come oldest first, ordered by the number before the first dot.
         return scanBackupFiles();
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void clearBackups() {
      try {
         String[] backups = scanBackupFiles();
         for (int i = 0; i < backups.length; ++i) {
            // Stops at the first file that will not delete, leaving it and the later ones; the
            // error is logged, never thrown.
            if (!(new File(StoragePaths.backupsDir + backups[i])).delete()) {
               throw new PWPException("Failed to delete backup in clearBackups() " +
                                      "[non-fatal]");
            }
         }  
      } catch (Throwable t) {
         logError(t);
      }
   }
   
   
   public void scrub() {
      try {
         database.initNewDatabase();
      } catch (Throwable t) {
         // Rethrown without logError, as getStatistics also does.
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public boolean isLocked() {
      return database == null;
   }
   
   
   public DebugInfo getStatistics() throws PWPException {
      try {
         return database.getSnapshot();
      } catch (Throwable t) {
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public boolean validatePassword(String password) throws PWPException {
      try {
         // Checks against the open database; when locked, the call on the null field fails and is
         // rethrown wrapped.
         return database.verifyPassword(password);
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public AccountInfo setCloudInfo(String email, String syncId) throws PWPException {
      try {
         AccountInfo current = database.getCloudInfo();
         // Re-encrypts only when a valid account exists with a different sync id: stored id A with
         // new id B renews, new id A does not, and a missing or invalid account skips it.
         if (current != null && current.isValid()
             && !current.getSyncId().equals(syncId)) {
            renewIdentity();
         }
         AccountInfo info = database.setCloudInfo(email, syncId);
         database.flush();
         return info;
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void renameCategory(Category category) {
      try {
         if (syncWorker != null) {
            throw new PWPException(4004);
         }
         // The rename is flushed before cards re-read their tags, so they see the new name.
         database.renameCategory(category);
         database.flush();
         refreshMatchingRecords(records, category);
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void deleteCard(Guid guid) throws PWPException {
      try {
         if (syncWorker != null) {
            throw new PWPException(4004);
         }
         database.deleteCard(guid);
         removeRecord(records, guid);
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public void unlock(String password) {
      openDatabaseFile(StoragePaths.databasePath, password);
   }
   
   
   @Override
   public void restoreBackup(String backupName, String password, FailureCallback listener) {
      try {
         startRestore(backupName, password, listener);
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   @Override
   public boolean validatePassword(String password, String filePath) throws PWPException {
      try {
         if (database != null && database.getPath().equalsIgnoreCase(filePath)) {
            throw new PWPException("Unexpected use of overloaded validatePassword()!");
         }
         // This local shadows the field, so the open database is not touched.
         Database database = new Database();
         try {
            database.configure(filePath, logger);
            database.openDatabase();
            return database.verifyPassword(password);
         } finally {
            try {
               // Close errors are dropped, so the caller gets the verify result or the earlier
               // exception.
               database.close();
            } catch (Throwable ignored) {
               // failures while closing are ignored
            }
         }
      } catch (Throwable t) {
         logError(t);
         throw new PWPException(t);
      }
   }
   
   public void openDatabaseFile(String filePath, String password) {
      try {
         // The field is assigned before opening so that the catch can close a partly opened
         // database.
         database = new Database();
         File dbFile = new File(filePath);
         // initLogger comes before createDefaultDatabase, which logs through logger.
         initLogger();
         records = null;
         if (!dbFile.exists()) {
            createDefaultDatabase(filePath, password);
         }
         database.configure(filePath, logger);
         database.openDatabase();
         database.unlock(password);
         // Files below version 7 are upgraded in place: a version 5 file is upgraded, a version 7
         // file is not.
         if (database.getVersion() < 7) {
            database.upgradeIfNeeded(password);
         }
         this.password = password;
         database.flush();
      } catch (Throwable t) {
         if (database != null) {
            try {
               database.close();
            } catch (Throwable ignored) {}
         }
         // Left null on any failure, so isLocked reports true.
         database = null;
         logError(t);
         throw new PWPException(t);
      }
   }
   
   
   final String[] scanBackupFiles() {
      String filePath = StoragePaths.backupsDir;
      File file = new File(filePath);
      // The directory is created before listing because listFiles returns null for a missing
      // directory.
      ensureBackupDir();
      File[] files = file.listFiles(new CmpFileFilter(this));
      String[] backups = new String[files.length];
      for (int i = 0; i < backups.length; ++i) {
         backups[i] = files[i].getName();
      }
      // Sorted numerically, so 9.bak.cmp comes before 10.bak.cmp and index 0 is the oldest, which
      // BackupTask's pruning relies on.
      Arrays.sort(backups, new BackupNameComparator(this));
      return backups;
   }
   
   
   final void ensureBackupDir() throws PWPException {
      String filePath = StoragePaths.backupsDir;
      File file = new File(filePath);
      if (!file.exists()) {
         // mkdir creates only the last path element, so a missing parent makes it fail and throw.
         if (!file.mkdir()) {
            throw new PWPException(new FileNotFoundException());
         }
      }
   }
}
