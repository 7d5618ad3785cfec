/*
 * Runs one cloud sync of a database on a worker thread and reports back through an
 * OperationListener on the main thread. run() checks the account, skips the sync if isSyncRequired
 * finds nothing to do, downloads the remote database or creates an empty one, and exports the
 * local database. It then opens both temp copies, settles password mismatches by prompting through
 * the callback, merges them with SyncMerger, and uploads the remote file if it changed. execute()
 * is called between steps and throws when the SyncWorker has been cancelled. Every path ends in
 * finishSync, and a password change can replace the shared password field partway through the run.
 */
package com.quanetro.pwp.model;

import com.amazonaws.AmazonClientException;
import com.quanetro.pwp.card.AccountInfo;
import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.TemplateEntry;
import com.quanetro.pwp.engine.AmazonCloudStorage;
import com.quanetro.pwp.engine.ObfuscationHelper;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.events.SyncAction;
import com.quanetro.pwp.model.events.SyncMerger;
import com.quanetro.pwp.ui.application.DaggerApplication;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Engine that runs the sync flow
 *
 */
class SyncEngine implements SyncAction, Runnable
{
	private Logger logger;
	private Database localCopy = new Database();
	private Database mergedCopy = new Database();
	private Database database;
	/**
	 * Set to null once run finishes, so each engine performs a single sync.
	 */
	private AmazonCloudStorage cloudStorage;
	/**
	 * A password change accepted during resolvePasswordChange replaces this value; later unlocks
	 * and the final callback use the new one.
	 */
	String password;
	OperationListener callback;
	
	SyncEngine (Database database, String password, Logger logger, OperationListener callback)
	{
		this.database = database;
		this.password = password;
		
		this.logger = logger;
		this.callback = callback;
		
		ObfuscationHelper.init();
		ObfuscationHelper.getInstance().setVersion(16);
		cloudStorage = new AmazonCloudStorage(logger);
	}
	
	/*
	 * Helper to obtain last-modified timestamps
	 */
	private long lastModified(String path)
	{
		return new File(path).lastModified();
	}
	
	private void saveRemoteTimestamp (AccountInfo info)
	{
		// Cleared first, so that if the remote date can't be fetched no stale date remains and the
		// next isSyncRequired call forces a sync.
		SyncPrefs.setLastPushDate (null);
		try
		{
			SyncPrefs.setLastPushDate (cloudStorage.getDbModDate(info.getSyncId()));
		}
		catch (Throwable t) {}
	}
	
	private void closeDatabase (Database db)
	{
		try
		{
			db.clearState();
			db.close();
		}
		catch (Throwable t) {}
	}
	
	private void finishSync (final Database db, PWPException pwpException)
	{
		// records is null when no database is passed, which is the case when nothing changed
		// locally or the sync failed.
		final ArrayList<Card> records = db == null ? null : new ArrayList<Card>();
		if (db != null)
		{
			try
			{
				collectRecords(db, records);
			}
			catch (Throwable t)
			{
				// An earlier error takes precedence over one raised while reading the records.
				if (pwpException == null)
					pwpException = new PWPException (t);
			}
		}
		
		final PWPException failure = pwpException;
		DaggerApplication.runOnMainThread(new Runnable ()
		{
			public void run ()
			{
				// onFailure is the only completion call: failure is null on success, and the temp
				// files are deleted only after it returns.
				callback.onFailure(db, records, password, failure);
				deleteTempFiles();
			}
		});
	}
	
	private void resolvePasswordChange(Database db, Database cloudDatabase) throws IOException
	{
		// Check passwords supplied by the callback
		String failedRecentPassword = findMatchingPassword(db);
		// A password from the callback's warnings that opens db means db is behind, so db is
		// re-encrypted to the current password.
		if (failedRecentPassword != null)
		{
			changePassword(db, failedRecentPassword, password);
			logger.log (3, "Local/Recent password change detected - updated cloud db password.");
		}
		else
		{
			String newPassword = null;
			// Loops until the entered password opens db; promptPassword throws when the prompt is
			// cancelled, which ends the loop.
			do
			{
				newPassword = promptPassword(db);
			}
			while (!db.verifyPassword(newPassword));
			
			// Password change detected!
			if (db.isDifferentFrom(cloudDatabase)) 
			{
				// When the copies differ, the other copy moves to the new password and the engine
				// adopts that password for the rest of the sync.
				changePassword(cloudDatabase, password, newPassword);				
				password = newPassword;
				logger.log (3, "Remote password change detected - updated local db password.");
			}
			else
			{
				// Otherwise db is re-encrypted back to the engine's current password.
				changePassword(db, newPassword, password);
				logger.log (3, "Local password change detected - updated cloud db password.");
			}
		}
	}
	
	private void initSyncCopy (Database copy, Database otherCopy, String dbPath) throws IOException
	{
		// Opens copy, settles any password mismatch against otherCopy, unlocks with the possibly
		// updated password, and upgrades versions below 7 before the cancellation check.
		copy.configure(dbPath, logger);
		copy.openDatabase();

		// Check password change
		if (!copy.verifyPassword(password))
		{
			resolvePasswordChange(copy, otherCopy);
		}

		copy.unlock(password);

		// Upgrade remote DBs to V7
		if (copy.getVersion() < 7)
		{
			copy.upgradeIfNeeded(password);
		}

		execute();
	}
	
	private void openRemoteCopy (Database copy, String dbPath) throws IOException
	{
		// Opens the exported local copy with the current password and no password resolution; a
		// version below 7 fails with 3027 instead of being upgraded.
		copy.configure(dbPath, logger);
		copy.openDatabase();
		copy.unlock(password);

		if (copy.getVersion() < 7)
		{
			throw new PWPException(3027);
		}

		execute();
	}
	
	private void changePassword(Database db, String oldPassword, String newPassword) throws IOException
	{
		boolean needsClearState;
    	
    	// An open database is re-encrypted as it is; a closed one is first unlocked with
    	// oldPassword and its state is cleared afterwards.
    	if (db.isOpen())
    	{
    		needsClearState = false;
    	}
		else
		{
			needsClearState = true;
			db.unlock(oldPassword);
		}
    	
       	db.reencrypt(newPassword);

    	if (needsClearState)
    	{
    		db.clearState();
    	}
	}
	
	private boolean isSyncRequired (Database db, AccountInfo info)
	{
		// A sync runs when there are unsaved local changes, when either date is unknown (a failed
		// fetch counts as unknown), or when the remote date is after the last push. For example,
		// last push 10:00 with remote 10:05 syncs, while remote 9:59 skips.
		boolean sync = false;
		if (db.needsSave())
		{
			sync = true;
		}
		if (!sync)
		{
			Date lastPush = SyncPrefs.getLastPushDate();
			Date remoteTimestamp = null;
			try
			{
				remoteTimestamp = cloudStorage.getDbModDate(info.getSyncId());
			}
			catch (Throwable t) {}
			
			if (lastPush == null || remoteTimestamp == null
					|| remoteTimestamp.after(lastPush))
			{
				sync = true;
			}
		}

		return sync;
	}
	
	/**
	 * Adds one record per card entry, in getCardEntries() order.
	 */
	private void collectRecords (Database db, ArrayList<Card> records) throws IOException
	{
		// Reopen and unlock the database before reading its records
		db.openDatabase();
		// Uses the engine's current password, which may have changed during resolvePasswordChange.
		db.unlock(password);
		TemplateEntry[] templates = db.getCardEntries();

		for (TemplateEntry entry : templates)
		{
			records.add(db.readCard(entry.getGuid()));
		}
	}
	
	private String promptPassword (Database db)
	{
		final PasswordHolder holder = new PasswordHolder();
		// The prompt runs on the main thread while this sync thread polls the holder every 250 ms
		// until a password is set or the prompt is cancelled.
		DaggerApplication.runOnMainThread(new Runnable ()
		{
			public void run ()
			{
				callback.onProgress(holder);
			}
		});
		while (!holder.isPasswordSet() && !holder.isCancelled())
		{
			try
			{
				Thread.sleep (250);
			}
			catch (Throwable t)
			{
				// An interrupt, such as the one from SyncWorker.cancel, ends the wait here.
				throw new PWPException (t);
			}
		}
		
		if (holder.isCancelled())
		{
			// Cancelling the prompt aborts the whole sync with 4007.
			throw new PWPException (4007);
		}
		
		return holder.getPassword();
	}
	
	public static void clearPrefs ()
    {
		SyncPrefs.clear();
    }
	
	private void swapDatabases(Database db1, Database db2) throws IOException
	{
    	// Merges db2 into db1, then merges db1, which now holds both, back into db2.
    	db1.mergeFrom(db2);
    	db2.mergeFrom(db1);
	}
	
	private void createEmptyDatabase() throws IOException
    {
		Database db = new Database();
		// Only the file on disk is used later; the remote copy is reopened from remoteSyncDbPath
		// under the current password.
		AndroidUtils.copyAsset("empty.pdb", StoragePaths.remoteSyncDbPath);
		logger.log(3, "Remote database not found - creating empty data.");
		db.configure(StoragePaths.remoteSyncDbPath, logger);
		db.create("examplesoft", password);
    }
	
	private String findMatchingPassword (Database db)
		throws UnsupportedEncodingException
	{
		String matchingWarning = null;
		
		Vector<String> warnings = callback.getWarnings();
		// Null or empty warnings give null; the first password that opens db wins.
		for (int i = 0; warnings != null && i < warnings.size(); i++)
		{
			if (db.verifyPassword(warnings.elementAt(i)))
			{
				matchingWarning = warnings.elementAt(i);
				break;
			}
		}
		
		return matchingWarning;
	}
	
	/**
	 * Deletes temporary files written for syncing
	 */
	final void deleteTempFiles()
	{
		try
		{
			// Failures are ignored, so cleanup never replaces the sync's own outcome.
			new File(StoragePaths.remoteSyncDbPath).delete();
			new File(StoragePaths.localSyncDbPath).delete();
		}
		catch (Throwable t) {}
	}
	
	// Preparation step before the sync check; currently does nothing
	private void prepare()
	{
	}
	
	/**
	 * Throws an exception when the sync thread has been cancelled,
	 * terminating the sync sequence.
	 */
	@Override
	public void execute()
	{
		// Called between steps; on any thread other than a SyncWorker it never throws.
		Thread t = Thread.currentThread();
		
		// Terminate if cancelled
		if (t instanceof SyncWorker && ((SyncWorker)t).cancelled)
		{
			throw new PWPException(4002);
		}
	}
	
	/**
	 * Executed on new thread when sync begins
	 */
	@Override
	public void run()
	{
		try
		{
			try
			{
				logger.logWithTimestamp (3, true, "Sync Started");
	
				execute();
				AccountInfo info = database.getCloudInfo();
				if (info == null || !info.isValid())
				{
					// 4005 when there is no valid cloud account.
					throw new PWPException (4005);
				}
				prepare();

				// Check if sync required
				boolean syncRequired = isSyncRequired(database, info);
				if (!syncRequired)
				{
					logger.log(3, "Sync Not Required - skipping!");
					// Finishes with no database and no error.
					finishSync (null, null);
					return;
				}

				execute();
				// Download remote DB
				try
				{
					cloudStorage.getDb(info.getSyncId(), StoragePaths.remoteSyncDbPath);
				}
				catch (FileNotFoundException e)
				{
					// A missing remote file starts from an empty database, which is uploaded after
					// the merge if the merge changed it.
					createEmptyDatabase();
				}
	
				execute();
				database.exportTo(StoragePaths.localSyncDbPath);

				// Snapshot files
				long remoteBefore = lastModified(StoragePaths.remoteSyncDbPath);
				long localBefore = lastModified(StoragePaths.localSyncDbPath);

				// Init copies
				Thread.sleep (1000);
				// The local copy is opened first because initSyncCopy compares the remote copy
				// against it when resolving a password change.
				openRemoteCopy(localCopy, StoragePaths.localSyncDbPath);
				initSyncCopy(mergedCopy, localCopy, StoragePaths.remoteSyncDbPath);
	
				swapDatabases(localCopy, mergedCopy);
				
				// Merge data
				SyncMerger merger = new SyncMerger();
				merger.initialize(localCopy, mergedCopy, logger, this);
				merger.sync();
	
				// Clear DB cache
				closeDatabase(localCopy);
				closeDatabase(mergedCopy);
	
				// Check local db
				boolean localChanged = localBefore != lastModified(StoragePaths.localSyncDbPath);
	
				// Check remote db
				boolean remoteChanged = remoteBefore != lastModified(StoragePaths.remoteSyncDbPath);
	
				// Upload remote
				if (remoteChanged)
				{
					// Uploaded only when the merge wrote to the remote file.
					cloudStorage.putDb(info.getSyncId(), StoragePaths.remoteSyncDbPath);
				}
				// Stores the remote date after the upload, so the next check sees no newer remote
				// change.
				saveRemoteTimestamp(info);
				logger.logWithTimestamp (3, true, "Sync Complete!");
				finishSync (localChanged ? localCopy : null, null);
			}
			catch (Throwable t)
			{
				if (t instanceof InterruptedException)
				{
					// 4003 for interruption and 4011 when the cloud host couldn't be resolved; all
					// other errors are wrapped as they are.
					t = new PWPException (4003);
				}
				else if (t instanceof AmazonClientException && t.getCause() != null &&
							t.getCause() instanceof UnknownHostException)
				{
					t = new PWPException (4011);
				}
				logger.log(3, "Sync Terminated via %s", t.getMessage());
				closeDatabase(localCopy);
				closeDatabase(mergedCopy);
				finishSync (null, new PWPException (t));
			}
			
		}
		finally
		{
			// Runs on every outcome; the storage client is released and the engine cannot run
			// again.
			cloudStorage.shutdown();
			cloudStorage = null;
			System.gc();
		}
	}
}
