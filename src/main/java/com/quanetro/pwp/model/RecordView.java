package com.quanetro.pwp.model;

import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.store.PageFile;
import com.quanetro.pwp.model.sync.SyncContent;
import com.quanetro.pwp.model.sync.SyncFlags;
import com.quanetro.pwp.model.sync.SyncGroup;
import com.quanetro.pwp.model.sync.SyncRevision;
import com.quanetro.pwp.model.sync.SyncSettings;

import java.io.IOException;
import java.util.Vector;

public class RecordView {

	// The underlying database object.
	final Database database;
	// The mode this view sorts by.
	private int sortMode;

	RecordView(Database database, int sortMode) {
		this.database = database;
		this.sortMode = sortMode;
	}

	/**
	 * Gets the database value.
	 * 
	 * @return the database value.
	 */
	private Database getDatabase() {
		return this.database;
	}

	/**
	 * Gets the sortMode value.
	 * 
	 * @return the sortMode value.
	 */
	public int getSortMode() {
		return this.sortMode;
	}

	// This method gets the descendant of the given entry at the given view
	// index. The entry's page table maps the view index to the position among
	// the descendants.
	public SyncGroup getRecordAt(SyncSettings recordItem, int viewIndex)
			throws IOException {
		ObjectKey record = null;
		PageTable storeFile = null;
		// An enabled entry is a cell record and a disabled one a table record; deleteEntry and
		// cloneEntryFrom follow the same split.
		if (recordItem.isEnabled()) {
			record = database.templateRecords.readEntryByKey(recordItem
					.getValue());
		} else {
			record = database.cardRecords.readEntryByKey(recordItem
					.getValue());
		}
		storeFile = (PageTable) database.loadObject(new PageTable(),
				record.recordId);
		// Unless -1 was requested, the resolved index must be the requested
		// one.
		int index = storeFile.indexOfPage(viewIndex);
		// With -1 any resolved page index is accepted and used as is; any other request must
		// resolve to exactly itself, or error 3021 is thrown.
		if ((viewIndex != -1) && (index != viewIndex)) {
			throw new PWPException(3021);
		}
		return getDescendants(recordItem).elementAt(index);
	}

	// Copies the given record from the other RecordView object into the
	// underlying database for this RecordView. It makes a new record and a new
	// page table, both keyed with the source record's value.
	public SyncSettings cloneEntryFrom(RecordView otherView,
			SyncSettings sourceRecord) throws IOException {
		boolean isCellRecord = sourceRecord.isEnabled();
		ObjectKey sourceEntry = null;

		Database targetDatabase = otherView.getDatabase();
		PageFile sourceStoreFile = targetDatabase.fileStore;

		CategoryStore sourceStore;
		if (isCellRecord) {
			sourceStore = targetDatabase.templateRecords;
		} else {
			sourceStore = targetDatabase.cardRecords;
		}
		sourceEntry = sourceStore.readEntryByKey(sourceRecord.getValue());
		// Copies the source page table into this database's file store; v2 is the copy's table
		// number, which the new entry is initialised with.
		int v2 = database.fileStore.copyFrom(sourceStoreFile,
				sourceEntry.recordId, database);
		PageTable storeFile = (PageTable) database
				.loadObject(new PageTable(), v2);
		Guid objectKey = sourceRecord.getValue();
		storeFile.setKey(objectKey);

		SyncSettings newRecord;

		if (!isCellRecord) {
			database.cardRecords.copyEntry(sourceStore, sourceRecord.getValue(), v2,
					objectKey);
			// The entry just created is taken to be the last one listed, so init must append at
			// the end of the list.
			Vector records = database.cardRecords.listEntries(1);
			newRecord = (SyncSettings) records.lastElement();
		} else {
			database.templateRecords.copyEntry(sourceStore, sourceRecord.getValue(), v2,
					objectKey);
			Vector records = database.templateRecords.listEntries(2);
			newRecord = (SyncSettings) records.lastElement();
		}
		// The copied record is reset first, then each of its children.
		Vector children = getChildRecords(newRecord);
		// Reset the copied record and all of its children.
		newRecord.resetState();

		for (int k = 0; k < children.size(); k++) {
			((SyncGroup) children.elementAt(k)).resetState();
		}
		return newRecord;
	}

	public SyncRevision applyFilter(SyncRevision filter) throws IOException {
		database.addCategory(filter.getChunk10().readText());
		Vector filters = getFilters();
		// Returns the last listed filter after loading the groups for the filter's group id, so
		// that filter is expected to be the newest one.
		SyncRevision record = (SyncRevision) filters.lastElement();
		record.flush();
		return record;
	}

	public Vector<SyncGroup> getChildRecords(SyncSettings record)
			throws IOException {
		int storeValue = record.getChunk6Value();
		PageTable storeFile = (PageTable) database.loadObject(new PageTable(),
				storeValue);
		return storeFile.listGroups(true, true, true);
	}

	public void setSyncCount(int syncCount) throws IOException {
		database.keyHeader.setSyncCount(syncCount);
	}

	// Stores the other view's sync state under the other database's key,
	// adding a new entry or overwriting the one that is there already.
	public void copyViewState(RecordView otherData) throws IOException {
		Database targetDatabase = otherData.getDatabase();
		Guid objectKey = targetDatabase.header.getOwnerKey();
		// The key is added on first use and overwritten afterwards, so each database key holds at
		// most one entry.
		if (!database.keyStore.containsKey(objectKey)) {
			database.keyStore.addEntry(objectKey,
					targetDatabase.keyHeader.getChecksumBytes());
		} else {
			database.keyStore.setEntryKey(objectKey,
					targetDatabase.keyHeader.getChecksumBytes());
		}
	}

	// For the given sync entry, sets the given attribute's value.
	public void setAttribute(Guid syncEntry, int attribute) throws IOException {
		database.keyStore.setEntryVersion(syncEntry, attribute);
	}

	public boolean hasAttribute(Guid syncEntry) throws IOException {
		return database.keyStore.containsKey(syncEntry);
	}

	public int getAttributeValue(Guid syncEntry) throws IOException {
		// Reads the value of the stored entry, so an entry for the key is expected; hasAttribute
		// tells whether one exists.
		return database.keyStore.findEntry(syncEntry).version;
	}

	// Returns the key for the current database.
	public Guid getCurrentKey() {
		return database.header.getOwnerKey();
	}

	public Vector<SyncSettings> getEntriesByType(int typeFilter) {
		// Only 1 selects table records; every other value lists cell records.
		if (typeFilter == 1)
			return database.cardRecords.listEntries(1);
		else
			return database.templateRecords.listEntries(2);
	}

	public Vector<SyncGroup> getDescendants(SyncSettings record)
			throws IOException {
		int index = record.getChunk6Value();
		PageTable storeFile = (PageTable) database.loadObject(new PageTable(),
				index);
		return storeFile.listGroups(false, false, true);
	}

	public void removeFilter(SyncRevision filter)
			throws IOException {
		int targetId = filter.getChunk10Value();
		Category[] categorySyncEntries = database.getCategories();
		for (int i = 0; i < categorySyncEntries.length; i++) {
			int id = database.categoryNames.nameFlagAt(categorySyncEntries[i]
					.getId());
			// Only the first category whose string-table key matches is removed.
			if (id == targetId) {
				database.removeCategory(categorySyncEntries[i]);
				break;
			}
		}
	}

	public SyncFlags getFirstDetail(SyncSettings syncEntry)
			throws IOException {
		PageTable table = (PageTable) database.loadObject(new PageTable(),
				syncEntry.getChunk6Value());
		// Vector.elementAt(0) throws ArrayIndexOutOfBoundsException when the table lists no such
		// record.
		return (SyncFlags) table.listGroups(false, true, false).elementAt(0);
	}

	public boolean needsSave() {
		return database.needsSave();
	}

	public int getSyncCount() {
		return database.keyHeader.getSyncCount();
	}

	public SyncContent getFirstChild(SyncSettings syncEntry)
			throws IOException {
		PageTable table = (PageTable) database.loadObject(new PageTable(),
				syncEntry.getChunk6Value());
		// Throws ArrayIndexOutOfBoundsException as well when nothing is listed.
		return (SyncContent) table.listGroups(true, false, false).elementAt(0);
	}

	public void commitIfDirty() throws IOException {
		// Settings are saved only when the database reports unsaved changes.
		if (needsSave()) {
			database.keyHeader.clearDirty();
		}
	}

	public void deleteEntry(SyncSettings syncEntry)
			throws IOException {
		if (!syncEntry.isEnabled()) {
			database.deleteCard(syncEntry.getValue());
		} else {
			database.deleteTemplate(syncEntry.getValue());
		}
	}

	public Vector<SyncRevision> getFilters() {
		return database.categoryNames.listNames();
	}

	public void setSortFlags()
			throws IOException {
		if (getSortMode() != 2) {
			// Only logs a wrong sort mode; the sort levels are still set.
			ErrorLog.logMessage(false, "unexpected use of setSortFlags()");
		}
		// Each level is set only while unset, so levels already set are left alone.
		if (!database.keyHeader.isSortCategories()) {
			database.keyHeader.setSortCategories();
		}
		if (!database.keyHeader.isSortCards()) {
			database.keyHeader.setSortCards();
		}
		if (!database.keyHeader.isSortTemplates()) {
			database.keyHeader.setSortTemplates();
		}
	}
}
