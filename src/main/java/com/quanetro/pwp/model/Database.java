/*
 * Wraps an encrypted page file as a record database of cards, templates, categories, client key
 * entries and optional cloud account info. Each stored block is read through loadObject, which
 * keeps soft references to decoded bodies by block id; when the file grows or shrinks, every live
 * cached body gets the new offsets. The header block is loaded by openDatabase, and the other
 * stores by unlock, so callers must run configure, openDatabase and unlock in that order before
 * any card or template call. The same object is also the byte stream its bodies read and write
 * through, swapping byte order for shorts and ints.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.card.AccountInfo;
import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.card.DebugEntry;
import com.quanetro.pwp.card.DebugInfo;
import com.quanetro.pwp.card.Tag;
import com.quanetro.pwp.card.TemplateEntry;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;
import com.quanetro.pwp.model.crypto.DigestVerifier;
import com.quanetro.pwp.model.store.Extent;
import com.quanetro.pwp.model.store.PageFile;
import com.quanetro.pwp.model.store.ShiftListener;
import com.quanetro.pwp.ui.application.DaggerApplication;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.IntList;
import com.quanetro.pwp.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class Database implements ShiftListener, PwpStream {
    /**
     * Cards are kept in memory with Unix newlines and stored with Windows newlines; these two
     * constants drive that conversion both ways.
     */
    private static String WINDOWS_NEWLINE = "\r\n";
    private static String UNIX_NEWLINE = "\n";
    private String path;
    PageFile fileStore;
    private boolean open;
    private int appVersion;
    private Logger logger;
    HeaderBlock header;
    KeyHeader keyHeader;
    private PasswordHeader cloudInfoHeader;
    NameStore categoryNames;
    CategoryStore cardRecords;
    CategoryStore templateRecords;
    private SimpleStore indexRecords;
    EntryStore keyStore;
    private DigestVerifier digest = new DigestVerifier();
    private AesCipher cryptoContext = new AesCipher();
    /**
     * Decoded bodies keyed by block id, with -1 for the header block. A null value or a cleared
     * soft reference counts as a miss, so the garbage collector may drop bodies and they are
     * simply reloaded.
     */
    private HashMap<Integer, SoftReference<DbObject>> objectCache = new HashMap<>();

    /**
     * Reserves a block of the body's type, then writes that body's header through a DatabaseBase
     * view of it. The cache slot is reset to null so that the next loadObject for this id builds a
     * body of the requested kind, instead of getting back the DatabaseBase view.
     */
    private int allocateBlock(DbObject body) throws IOException {
        int rd = this.fileStore.insert(body.getType(), this);
        DbObject object = this.loadObject(new DatabaseBase(), rd);
        body.writeHeader((DatabaseBase) object);
        this.objectCache.put(rd, null);
        return rd;
    }

    /**
     * Builds a Card from an index entry and its page table. Templates pass empty as true and get
     * no tags. A guid in the entry that differs from the one stored in the table gives error 3010.
     */
    private Card loadCard(ObjectKey entry, boolean empty) throws IOException {
        Vector<Tag> tags = new Vector<Tag>();
        if (!empty) {
            Category[] categories = this.getCategories();

            // Category ids index straight into the getCategories array, and -1 marks an unused
            // slot, as saveCard stores for a card with no tags.
            for (int i = 0; i < entry.categoryIds.length; ++i) {
                if (entry.categoryIds[i] != -1) {
                    tags.addElement(Tag.fromCategory(categories[entry.categoryIds[i]]));
                }
            }
        }

        PageTable page = (PageTable) this.loadObject(new PageTable(), entry.recordId);
        RecordGroup group = page.readTable();
        if (!entry.guid.equals(group.key)) {
            throw new PWPException(3010);
        } else {
            Vector<CardField> fields = new Vector<CardField>(group.fields.length);

            for (int i = 0; i < group.fields.length; ++i) {
                fields.addElement(new CardField(group.fields[i].name, group.fields[i].value, group.fields[i].start, group.fields[i].end));
            }

            String name = group.name;
            name = toUnixNewlines(name);
            // A version of 0xFFFF means pinned. This matches the value that saveCard stores.
            return new Card(entry.name, entry.guid, tags.toArray(new Tag[0]), fields.toArray(new CardField[0]), name, entry.version == 0xFFFF);
        }
    }

    /**
     * On a cache hit the body passed in is discarded and the cached one is returned, so callers
     * must always use the return value. On a miss the body is bound to the block's extent and the
     * current cipher, then cached.
     */
    DbObject loadObject(DbObject body, int rd) throws IOException {
        DbObject cachedBody = null;
        SoftReference<DbObject> cachedRef = this.objectCache.get(rd);
        if (cachedRef != null) {
            cachedBody = cachedRef.get();
        }

        if (cachedBody == null) {
            Extent extent = this.fileStore.getEntry(rd);
            body.init(this, extent.offset, extent.size, this.cryptoContext);
            this.objectCache.put(rd, new SoftReference<>(body));
            cachedBody = body;
        }

        return cachedBody;
    }

    /**
     * Opens a copy of the database, unlocks it, and loads every card's page table to prove each
     * can be read. Any failure comes back as a PWPException, and errors from the final close are
     * dropped.
     */
    static void verifyDatabase(String path, String password, Logger logger) {
        Database database = new Database();
        try {
            database.configure(path, logger);
            database.openDatabase();
            database.unlock(password);
            int count = database.cardRecords.getRecordCount();

            for (int i = 0; i < count; ++i) {
                ObjectKey entry = database.cardRecords.readEntry(i);
                PageTable body = (PageTable)database.loadObject(new PageTable(), entry.recordId);
                if (body == null) {
                    throw new NullPointerException();
                }
            }
        } catch (Throwable e) {
            throw new PWPException(e);
        } finally {
            try {
                database.close();
            } catch (Throwable ignored) {
                // failures while closing are ignored
            }

        }

    }

    /**
     * Null entries and entries the garbage collector has cleared are skipped, so only live bodies
     * get the offset change.
     */
    private void notifyShifted(int offset, int extentLength) {
        for (SoftReference<DbObject> ref : this.objectCache.values()) {
            DbObject body = null;
            if (ref != null) {
                body = ref.get();
            }

            if (body != null) {
                body.shiftOffset(offset, extentLength);
            }
        }

    }

    /**
     * Keys the password checksum with digest mode 2 under a new salt and stamps the header as
     * version 7. The data cipher is keyed from the raw password bytes, not from this digest, so
     * stored records stay readable without re-encrypting them. The owner's client entry gets the
     * new checksum only if it is already there.
     */
    private void upgradeToVersion7(String password) throws IOException {
        byte[] passCharBytes = password.getBytes("UTF-8");
        byte[] salt = KeyHeader.randomBytes();
        byte[] digest = this.digest.computeDigest(passCharBytes, salt, 2);
        this.header.setVersion(7);
        this.header.setReadWriteVersion(146);
        this.header.setMaxVersion(146);
        this.keyHeader.setKey(digest, salt);
        if (this.keyStore.containsKey(this.header.getOwnerKey())) {
            this.keyStore.setEntryKey(this.header.getOwnerKey(), digest);
        }

        this.keyStore.clearLegacyKeys();
    }

    private static String toUnixNewlines(String windowsString) {
        return windowsString.replace(WINDOWS_NEWLINE, UNIX_NEWLINE);
    }

    private static String toWindowsNewlines(String unixString) {
        return unixString.replace(UNIX_NEWLINE, WINDOWS_NEWLINE);
    }

    synchronized Card readCard(Guid key) throws IOException {
        ObjectKey entry = this.cardRecords.readEntryByKey(key);
        return this.loadCard(entry, false);
    }

    /**
     * With a template, its block is copied and the copy takes the new id along with the template's
     * index entry. Without one, a blank table is allocated. Either way the file is synced, and the
     * card is read back freshly through readCard.
     */
    synchronized Card createCard(Guid templateId, Guid id) throws IOException {
        int rd;
        if (id == null) {
            id = Guid.newGuid();
        }

        if (templateId != null) {
            ObjectKey e = this.templateRecords.readEntryByKey(templateId);
            rd = this.fileStore.copy(e.recordId, this);
            PageTable body = (PageTable) this.loadObject(new PageTable(), rd);
            body.setKey(id);
            this.cardRecords.copyEntry(this.templateRecords, templateId, rd, id);
            this.cardRecords.setCategoryId(0, id);
        } else {
            rd = this.allocateBlock(new PageTable());
            PageTable body1 = (PageTable) this.loadObject(new PageTable(), rd);
            body1.initTable(id);
            this.cardRecords.addEntry(rd, id);
        }

        this.fileStore.sync();
        return this.readCard(id);
    }

    /**
     * The cloud info block is created the first time and its id is recorded in the header. The
     * values are written before the check, so even when 3019 is thrown the new email and sync id
     * stay in the header.
     */
    synchronized AccountInfo setCloudInfo(String email, String syncId) throws IOException {
        AccountInfo info;
        if (this.cloudInfoHeader == null) {
            int e = this.allocateBlock(new PasswordHeader());
            this.cloudInfoHeader = (PasswordHeader) this.loadObject(new PasswordHeader(), e);
            this.header.setCloudInfoId(e);
        }

        this.cloudInfoHeader.setCloudInfo(email, syncId, 3);
        info = this.getCloudInfo();
        if (info != null && info.isValid()) {
            return info;
        } else {
            throw new PWPException(3019);
        }
    }

    public RecordView getTable(int tableRef) {
        return new RecordView(this, tableRef);
    }

    /**
     * Version checks: below 6 fails with 3001. Versions 6 and 7 always open. A higher version
     * opens only if its stored maximum version is no greater than appVersion, so version 8 with
     * maxVersion above appVersion fails with 3003.
     */
    void openDatabase() throws IOException {
        if (this.path == null) {
            throw new RuntimeException("Database not initialized!");
        } else {
            this.fileStore = new PageFile();
            this.fileStore.open(this.path);
            this.header = (HeaderBlock) this.loadObject(new HeaderBlock(), -1);
            if (this.header.getVersion() < 6) {
                throw new PWPException(3001);
            } else if (this.header.getVersion() <= 7 || this.header.getMaxVersion() <= this.appVersion) {
                // Version 6 opens, but only a log entry recommending an upgrade is written.
                if (this.header.getVersion() < 7) {
                    if (this.header.getVersion() >= 7) {
                        throw new PWPException(3018);
                    }

                    this.logger.log(2, "MD5 DB detected - upgrade recommended (%s)", new Object[]{this.path});
                }

                // Only the key header, client key store and cloud info are loaded here. The
                // remaining stores need the cipher that unlock sets up.
                this.keyHeader = (KeyHeader) this.loadObject(new KeyHeader(), this.header.getDbInfoId());
                this.keyStore = (EntryStore) this.loadObject(new EntryStore(), this.header.getClientInfoId());
                // The cloud info header exists only once the header block records it.
                if (this.header.hasCloudInfo()) {
                    this.cloudInfoHeader = (PasswordHeader) this.loadObject(new PasswordHeader(), this.header.getCloudInfoId());
                }

            } else {
                throw new PWPException(3003);
            }
        }
    }

    /**
     * ShiftListener hook for the page file. Failures come back wrapped as PWPException, because
     * the interface method throws no checked exceptions.
     */
    @Override
    public void shifted(int offset, int extentLength) {
        try {
            this.notifyShifted(offset, extentLength);
        } catch (Throwable e) {
            throw new PWPException(e);
        }
    }

    /**
     * Writes only the parts of the card flagged as changed. Title, pin, notes and tags go to the
     * index entry or table name, and fields go to table pages. The entry is marked dirty only for
     * field changes.
     */
    synchronized void saveCard(Card card) throws IOException {
        boolean dirty = false;
        ObjectKey entry = this.cardRecords.readEntryByKey(card.getGuid());
        PageTable body = (PageTable) this.loadObject(new PageTable(), entry.recordId);
        if (card.hasTitleChange()) {
            this.cardRecords.setName(card.getTitle(), card.getGuid());
        }

        if (card.hasPinChange()) {
            // The pin is stored as 0xFFFF or 0, the values loadCard tests for.
            this.cardRecords.setEntryVersion(card.isPinned() ? 0xFFFF : 0, card.getGuid());
        }

        if (card.hasNotesChange()) {
            String notes = card.getNotes();
            notes = toWindowsNewlines(notes);
            body.setGroupName(notes);
            // The revision bit is set from the length of the notes before newline conversion, so
            // it is true exactly when the notes are not empty.
            this.cardRecords.setRevisionBit(card.getNotes().length() > 0, card.getGuid());
        }

        if (card.hasTagChanges()) {
            IntList tagIds = new IntList();
            if (card.getTags().size() > 0) {
                for (Tag tag : card.getTags()) {
                    tagIds.add(tag.getCategoryId());
                }
            } else {
                // An untagged card is stored as the single id -1, which loadCard and getTags skip.
                tagIds.add(-1);
            }

            this.cardRecords.setCategories(tagIds.toArray(), card.getGuid());
        }

        ArrayList<CardField> fields = card.getFields();
        int tableFieldCount = body.pageCount();

        // The card must hold at least as many fields as the table has pages, or fields.get throws.
        // Existing pages are updated in place, matched by index.
        for (int i = 0; i < tableFieldCount; ++i) {
            CardField tableField = fields.get(i);
            if (tableField.hasLabelChange()) {
                body.setPageName(i, tableField.getLabel());
            }

            if (tableField.hasValueChange()) {
                body.setPageValue(i, tableField.getValue());
            }

            if (tableField.hasTypeChange()) {
                body.setPageStart(i, tableField.getType());
            }

            if (tableField.hasStateChange()) {
                body.setPageEnd(i, tableField.getStateFlags());
            }

            if (tableField.hasLabelChange() || tableField.hasValueChange() || tableField.hasTypeChange() || tableField.hasStateChange()) {
                dirty = true;
            }
        }

        // Extra card fields are appended as new pages. For example, with 3 pages and 5 fields,
        // fields 3 and 4 are written to pages 3 and 4. Each time, the first free page, found by
        // indexOfPage(-1), must be exactly the next index, or 3015 is thrown.
        if (tableFieldCount < fields.size()) {
            while (tableFieldCount < fields.size()) {
                CardField field = fields.get(tableFieldCount);
                if (body.indexOfPage(-1) != tableFieldCount) {
                    throw new PWPException(3015);
                }

                body.setPageName(tableFieldCount, field.getLabel());
                body.setPageValue(tableFieldCount, field.getValue());
                body.setPageEnd(tableFieldCount, field.getStateFlags());
                body.setPageStart(tableFieldCount, field.getType());
                ++tableFieldCount;
                dirty = true;
            }
        }

        if (dirty) {
            this.cardRecords.markEntryDirty(card.getGuid());
        }

    }

    synchronized void removeCategory(Category entry) throws IOException {
        this.cardRecords.removeCategory(entry.getId());
        this.categoryNames.removeNameAt(entry.getId());
    }

    /**
     * An open source database is locked and closed first. The page file is then saved from this
     * database's path to the other's path, and this object adopts that path.
     */
    synchronized void copyFrom(Database stream) throws IOException {
        if (stream.open) {
            stream.clearState();
            stream.close();
        }

        this.fileStore.saveAs(this.getPath(), stream.getPath());
        this.path = stream.path;
    }

    /**
     * Unlocking twice gives 1002, and a wrong password gives 1001. The password must be verified
     * before the cipher is keyed, and the stores below are loaded only after that, because each is
     * handed this cipher. The key store was loaded in openDatabase with the same cipher object and
     * is bound to it again here.
     */
    void unlock(String password) throws IOException {
        if (this.open) {
            throw new PWPException(1002);
        } else {
            byte[] key = password.getBytes("UTF-8");
            if (!this.verifyPassword(password)) {
                throw new PWPException(1001);
            } else {
                this.cryptoContext.init(key);
                this.categoryNames = (NameStore) this.loadObject(new NameStore(), this.header.getCategoriesId());
                this.cardRecords = (CategoryStore) this.loadObject(new CategoryStore(), this.header.getCardTitlesId());
                this.templateRecords = (CategoryStore) this.loadObject(new CategoryStore(), this.header.getTemplateTitlesId());
                this.indexRecords = (SimpleStore) this.loadObject(new SimpleStore(), this.header.getFieldInfoId());
                this.keyStore.setCrypto(this.cryptoContext);
                if (!this.keyHeader.isSortCategories() && !this.keyHeader.isSortCards() && !this.keyHeader.isSortTemplates() && this.keyHeader.isSortFieldTitles()) {
                }

                this.open = true;
            }
        }
    }

    /**
     * If the package lookup fails, appVersion stays 0. openDatabase then accepts only versions up
     * to 7, or a stored maximum version of 0 or below.
     */
    void configure(String path, Logger logger) {
        this.path = path;
        this.logger = logger;

        try {
            this.appVersion = DaggerApplication.getAppContext().getPackageManager().getPackageInfo("com.quanetro.pwp.ui.android", 0).versionCode;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void readBytes(byte[] byteData) throws IOException {
        this.fileStore.readFully(byteData);
    }

    @Override
    public void seek(int offset) throws IOException {
        this.fileStore.seek(offset);
    }

    /**
     * fileStore is nulled, so any stream call after close fails until openDatabase runs again.
     */
    void close() throws IOException {
        this.fileStore.close();
        this.fileStore = null;
    }

    synchronized void renameCategory(Category entry) throws IOException {
        this.categoryNames.setNameAt(entry.getId(), entry.getName());
    }

    /**
     * The cached body is dropped before its block is deleted, so the delete's shift notifications
     * never reach the dead body.
     */
    synchronized void deleteCard(Guid guid) throws IOException {
        ObjectKey entry = this.cardRecords.readEntryByKey(guid);
        this.objectCache.put(entry.recordId, null);
        this.fileStore.delete(entry.recordId, this);
        this.cardRecords.removeEntry(guid);
        // Unlike deleteTemplate, this persists at once.
        this.fileStore.sync();
    }

    /**
     * The database is unlocked with password, then rekeyed with confirmPassword, given fresh ids,
     * saved and closed. It is closed even when a step fails.
     */
    synchronized void create(String password, String confirmPassword) throws IOException {
        // openDatabase runs outside the try, so if it throws, clearState and close are not run.
        this.openDatabase();
        try {
            this.unlock(password);
            this.reencrypt(confirmPassword);
            this.reencryptAll();
            this.keyHeader.clearDirty();
            this.keyHeader.clearPasswordDirty();
        } finally {
            this.clearState();
            this.close();
        }
    }

    @Override
    public void writeBytes(byte[] byteData) throws IOException {
        this.fileStore.write(byteData);
    }

    synchronized boolean isDifferentFrom(Database stream) throws IOException {
        // True when the other database lacks our owner entry, when the formats differ in the
        // refused direction, or when its stored checksum for our owner key differs from ours.
        return !stream.keyStore.containsKey(this.header.getOwnerKey()) ? true : (this.isVersion7Plus() && !stream.isVersion7Plus() ? true : (this.isLegacyFormat() && !stream.isLegacyFormat() ? true : !Arrays.equals(this.keyHeader.getChecksumBytes(), stream.keyStore.findEntry(this.header.getOwnerKey()).data)));
    }

    /**
     * Digest mode 2 is used for version 7 and up, and 1 below. These are the same modes that
     * upgradeToVersion7 and reencrypt use to compute the stored checksum.
     */
    synchronized boolean verifyPassword(String password) throws UnsupportedEncodingException {
        return this.digest.verify(password.getBytes("UTF-8"), this.keyHeader.getChecksumBytes(), this.keyHeader.getSaltBytes(), this.isVersion7Plus() ? 2 : 1);
    }

    /**
     * Moves the file pointer forward by extentLength bytes without writing anything.
     */
    @Override
    public void resize(int extentLength) throws IOException {
        this.fileStore.skip(extentLength);
    }

    /**
     * Drops the stores that unlock loaded and closes the cipher, so unlock can run again. The
     * header, key header and key store stay loaded.
     */
    void clearState() {
        this.categoryNames = null;
        this.cardRecords = null;
        this.templateRecords = null;
        this.indexRecords = null;
        this.cryptoContext.close();
        this.open = false;
    }

    /**
     * Refuses a source in an older format, with 1003 or 1004, the same conditions isDifferentFrom
     * counts as different. Otherwise the source owner's checksum is copied into our client entry,
     * but only if we already hold an entry for that owner.
     */
    synchronized void mergeFrom(Database stream) throws IOException {
        if (this.isVersion7Plus() && !stream.isVersion7Plus()) {
            throw new PWPException(1003);
        } else if (this.isLegacyFormat() && !stream.isLegacyFormat()) {
            throw new PWPException(1004);
        } else {
            Guid ownerKey = stream.header.getOwnerKey();
            if (this.keyStore.containsKey(ownerKey)) {
                this.keyStore.setEntryKey(ownerKey, stream.keyHeader.getChecksumBytes());
            }

        }
    }

    synchronized void deleteTemplate(Guid guid) throws IOException {
        ObjectKey entry = this.templateRecords.readEntryByKey(guid);
        this.objectCache.put(entry.recordId, null);
        this.fileStore.delete(entry.recordId, this);
        this.templateRecords.removeEntry(guid);
    }

    /**
     * Version 7 needs nothing. Version 6 is upgraded in memory. Any other version gives 3018; for
     * example, version 8 is not below 6 but is not 6 either. After the upgrade the header must
     * read 7, or 3025 is thrown.
     */
    synchronized void upgradeIfNeeded(String password) throws IOException {
        if (this.getVersion() != 7) {
            if (this.getVersion() < 6) {
                throw new PWPException(3018);
            } else if (this.getVersion() != 6) {
                throw new PWPException(3018);
            } else {
                this.upgradeToVersion7(password);
                if (this.getVersion() != 7) {
                    throw new PWPException(3025);
                }
            }
        }
    }

    @Override
    public int position() throws IOException {
        return this.fileStore.getFilePointer();
    }

    /**
     * Reverses the four bytes before the store writes them. For example, 0x11223344 becomes
     * 0x44332211. readInt undoes this.
     */
    @Override
    public void writeInt(int val) throws IOException {
        val = val << 24 | val << 8 & 0xFF0000 | val >> 8 & 0xFF00 | val >>> 24;
        this.fileStore.writeInt(val);
    }

    /**
     * The position returned by addName serves both to read the stored name back and as the new
     * category's id.
     */
    synchronized Category addCategory(String name) throws IOException {
        int position = this.categoryNames.addName(name);
        return new Category(this.categoryNames.nameAt(position), position);
    }

    boolean isOpen() {
        return this.open;
    }

    /**
     * Same tag resolution as in loadCard: ids are positions in categoryNames, and -1 entries are
     * skipped.
     */
    synchronized Tag[] getTags(Guid key) throws IOException {
        int[] indexes = this.cardRecords.categoryIdsOf(key);
        Vector<Tag> tags = new Vector<Tag>();
        Category[] entries = this.getCategories();

        for (int i = 0; i < indexes.length; ++i) {
            if (indexes[i] != -1) {
                tags.addElement(Tag.fromCategory(entries[indexes[i]]));
            }
        }

        return tags.toArray(new Tag[0]);
    }

    /**
     * Swaps the two bytes of the unsigned short. For example, 0x1234 reads as 0x3412.
     */
    @Override
    public int readShort() throws IOException {
        int val = this.fileStore.readUnsignedShort();
        return val >> 8 & 255 | val << 8 & 0xFF00;
    }

    @Override
    public void writeShort(int val) throws IOException {
        val = val << 8 & 0xFF00 | val >> 8 & 255;
        this.fileStore.writeShort(val);
    }

    synchronized Card readTemplate(Guid id) throws IOException {
        ObjectKey entry = this.templateRecords.readEntryByKey(id);
        return this.loadCard(entry, true);
    }

    String getPath() {
        return this.path;
    }

    /**
     * A new cipher is keyed from the password and set on every store, on the cloud info and on
     * each card and template table. Tables missing from the cache are loaded first with the old
     * cipher, which is why the old cipher is closed only after every object has switched. Then the
     * checksum and salt are replaced, and both dirty flags are raised.
     */
    synchronized void reencrypt(String password) throws IOException {
        AesCipher tempContext = new AesCipher();
        byte[] passCharBytes = password.getBytes("UTF-8");
        byte[] salt = KeyHeader.randomBytes();
        byte[] digest = this.digest.computeDigest(passCharBytes, salt, this.isVersion7Plus() ? 2 : 1);
        tempContext.init(passCharBytes);
        this.header.setCrypto(tempContext);
        this.keyHeader.setCrypto(tempContext);
        if (this.cloudInfoHeader != null) {
            this.cloudInfoHeader.setCrypto(tempContext);
        }

        this.categoryNames.setCrypto(tempContext);
        this.cardRecords.setCrypto(tempContext);
        this.templateRecords.setCrypto(tempContext);
        this.indexRecords.setCrypto(tempContext);
        this.keyStore.setCrypto(tempContext);

        int tableCount = this.cardRecords.getRecordCount();
        for (int i = 0; i < tableCount; ++i) {
            // The record id from recordIdAt(i) is used as the block id.
            PageTable page = (PageTable) this.loadObject(new PageTable(), this.cardRecords.recordIdAt(i));
            page.setCrypto(tempContext);
        }

        int cellCount = this.templateRecords.getRecordCount();
        for (int i = 0; i < cellCount; ++i) {
            PageTable page = (PageTable) this.loadObject(new PageTable(), this.templateRecords.recordIdAt(i));
            page.setCrypto(tempContext);
        }

        this.cryptoContext.close();
        this.cryptoContext = tempContext;
        this.keyHeader.setKey(digest, salt);
        if (this.keyStore.containsKey(this.header.getOwnerKey())) {
            this.keyStore.setEntryKey(this.header.getOwnerKey(), digest);
        }

        this.keyHeader.setDirty();
        this.keyHeader.setPasswordDirty();
    }

    /**
     * After the file shifts by offset bytes at the current position, each cached body is told of
     * the insertion point and size.
     */
    @Override
    public void insertBytes(int offset) throws IOException {
        this.fileStore.shiftBy(offset);
        this.notifyShifted(this.position(), offset);
    }

    /**
     * Exporting may move the file pointer, so it is saved beforehand and restored afterwards. The
     * database must be unlocked, or 3024 is thrown.
     */
    synchronized void exportTo(String path) throws IOException {
        if (!this.open) {
            throw new PWPException(3024);
        } else {
            int offset = this.fileStore.getFilePointer();
            this.fileStore.exportTo(path);
            this.fileStore.seek(offset);
        }
    }

    @Override
    public void writeByte(int val) throws IOException {
        this.fileStore.writeByte(val);
    }

    int getVersion() {
        return this.header.getVersion();
    }

    boolean isVersion7Plus() {
        return this.getVersion() >= 7;
    }

    boolean isLegacyFormat() {
        return this.getVersion() < 7;
    }

    /**
     * Category ids are simply array positions, which is what the tag lookups in loadCard and
     * getTags depend on.
     */
    synchronized Category[] getCategories() throws IOException {
        int count = this.categoryNames.getRecordCount();
        Category[] entries = new Category[count];

        for (int i = 0; i < count; ++i) {
            entries[i] = new Category(this.categoryNames.nameAt(i), i);
        }

        return entries;
    }

    synchronized TemplateEntry[] getCardEntries() throws IOException {
        int count = this.cardRecords.getRecordCount();
        TemplateEntry[] entries = new TemplateEntry[count];

        for (int i = 0; i < count; ++i) {
            ObjectKey entry = this.cardRecords.readEntry(i);
            entries[i] = new TemplateEntry(entry.name, entry.guid);
        }

        return entries;
    }

    synchronized TemplateEntry[] getTemplateEntries() throws IOException {
        int count = this.templateRecords.getRecordCount();
        TemplateEntry[] entries = new TemplateEntry[count];

        for (int i = 0; i < count; ++i) {
            ObjectKey entry = this.templateRecords.readEntry(i);
            entries[i] = new TemplateEntry(entry.name, entry.guid);
        }

        return entries;
    }

    synchronized AccountInfo getCloudInfo() throws UnsupportedEncodingException {
        // Null when there is no cloud info header. The stored bytes are NUL-terminated and are
        // decoded as UTF-8 only up to the terminator.
        return this.cloudInfoHeader == null ? null : new AccountInfo(new String(this.cloudInfoHeader.getEmailBytes(), 0, AndroidUtils.cStringLength(this.cloudInfoHeader.getEmailBytes()), "UTF-8"), new String(this.cloudInfoHeader.getSyncIdBytes(), 0, AndroidUtils.cStringLength(this.cloudInfoHeader.getSyncIdBytes()), "UTF-8"), this.cloudInfoHeader.getState());
    }

    synchronized void clearCloudInfo() throws IOException {
        try {
            this.setCloudInfo("", "");
        } catch (PWPException e) {
            PWPException thrown = e;
            // an invalid account info result is expected here
            if (thrown.getErrorCode() == 3019) {
                thrown = null;
            }

            if (thrown != null) {
                throw new PWPException(thrown);
            }
        }

    }

    /**
     * Reads the key header's dirty flag. markDirty, the hook that bodies reach through the stream,
     * sets this same flag.
     */
    synchronized boolean needsSave() {
        return this.keyHeader.isDirty();
    }

    /**
     * Issues a new owner key, compacts every store, and gives each card and template a new guid.
     * The guid is written both to the index and into the table, so loadCard's guid check still
     * passes. The client entry for the new owner takes the current checksum, which is why create
     * runs reencrypt first: the entry then holds the new password's checksum.
     */
    synchronized void reencryptAll() throws IOException {
        Guid newKey = Guid.newGuid();
        // A new owner key is issued, and its secret is set below from the current password
        // checksum.
        this.header.setOwnerKey(newKey);
        this.categoryNames.compactRecords();
        this.cardRecords.compactRecords();
        this.templateRecords.compactRecords();
        this.indexRecords.compactRecords();
        this.keyStore.compactRecords();

        int tableCount = this.cardRecords.getRecordCount();
        for (int i = 0; i < tableCount; ++i) {
            PageTable body = (PageTable) this.loadObject(new PageTable(), this.cardRecords.recordIdAt(i));
            body.compactRecords();
            this.cardRecords.setKeyAt(i, Guid.newGuid());
            body.setKey(this.cardRecords.keyAt(i));
        }

        int cellCount = this.templateRecords.getRecordCount();
        for (int i = 0; i < cellCount; ++i) {
            PageTable body = (PageTable) this.loadObject(new PageTable(), this.templateRecords.recordIdAt(i));
            body.compactRecords();
            this.templateRecords.setKeyAt(i, Guid.newGuid());
            body.setKey(this.templateRecords.keyAt(i));
        }

        this.keyStore.addEntry(newKey, this.keyHeader.getChecksumBytes());
        this.keyHeader.resetSyncCount();
    }

    synchronized void flush() throws IOException {
        this.fileStore.sync();
    }

    /**
     * Reverses the four bytes the store returns. The masks strip the sign bits that the arithmetic
     * shifts bring in. For example, a stored 0x44332211 reads as 0x11223344.
     */
    @Override
    public int readInt() throws IOException {
        int read = this.fileStore.readInt();
        return read >> 24 & 255 | (read << 24 & 0xFF000000 | read << 8 & 0xFF0000 | read >> 8 & 0xFF00);
    }

    /**
     * Collects header, key header and client entry values for debugging. Any failure, including
     * the version mismatch, comes back as a PWPException.
     */
    DebugInfo getSnapshot() {
        try {
            DebugInfo e = new DebugInfo();
            e.guid = this.header.getOwnerKey();
            e.version = this.header.getVersion();
            // The maximum version must equal the read/write version, or the snapshot fails.
            if (this.header.getMaxVersion() != this.header.getReadWriteVersion()) {
                throw new PWPException(3011);
            } else {
                e.readWriteVersion = this.header.getReadWriteVersion();
                // -1 stands in for the cloud info id when there is none.
                e.recordIds = new int[]{this.header.getDbInfoId(), this.header.getCategoriesId(), this.header.getCardTitlesId(), this.header.getTemplateTitlesId(), this.header.getClientInfoId(), this.header.getFieldInfoId(), this.header.hasCloudInfo() ? this.header.getCloudInfoId() : -1};
                e.username = new String(this.keyHeader.getUsernameBytes(), 0, AndroidUtils.cStringLength(this.keyHeader.getUsernameBytes()), "UTF-8");
                e.passwordChecksum = this.keyHeader.getChecksumBytes();
                e.dirty = this.keyHeader.isDirty();
                e.passwordDirty = this.keyHeader.isPasswordDirty();
                e.sortCards = this.keyHeader.isSortCards();
                e.sortTemplates = this.keyHeader.isSortTemplates();
                e.sortCategories = this.keyHeader.isSortCategories();
                e.sortFieldTitles = this.keyHeader.isSortFieldTitles();
                e.syncCount = this.keyHeader.getSyncCount();
                e.clients = new DebugEntry[this.keyStore.getRecordCount()];

                for (int i = 0; i < this.keyStore.getRecordCount(); ++i) {
                    VersionedBlob rec = this.keyStore.readEntryAt(i);
                    e.clients[i] = new DebugEntry();
                    e.clients[i].guid = rec.key;
                    e.clients[i].passwordChecksum = rec.data;
                    e.clients[i].syncCount = rec.version;
                }

                return e;
            }
        } catch (Throwable t) {
            throw new PWPException(t);
        }
    }

    @Override
    public void markDirty() throws IOException {
        this.keyHeader.setDirty();
    }

    /**
     * Runs the same rekey and reset sequence as create, without unlock, and also writes every
     * client entry. Any failure is printed and then thrown again, wrapped.
     */
    void initNewDatabase() {
        try {
            this.reencrypt("PLACEHOLDER_PASSWORD");
            this.reencryptAll();
            this.keyStore.writeAllEntries();
            this.keyHeader.clearDirty();
            this.keyHeader.clearPasswordDirty();
        } catch (Throwable e) {
            e.printStackTrace();
            throw new PWPException(e);
        }
    }
}
