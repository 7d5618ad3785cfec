/*
 * Exercises DataModel on the app's own database file under Robolectric: each test clears the app's
 * files, starts the main activity, then unlocks, edits, locks and reopens to check what was kept.
 * The helper open() follows the app's order of unlocking and then listing the cards. expectCode
 * turns a PWPException into an assertion on its error code, and saveBlank builds and saves a card
 * that comes from no template. Later tests reach into the model's Database, its NameStore and a
 * MirroredRandomFile for byte-level checks. starterWithVersions rewrites the version fields of the
 * bundled starter file so that the version checks can be driven.
 */
package com.quanetro.pwp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanetro.pwp.AppTestRunner;
import com.quanetro.pwp.TestSupport;
import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.card.Tag;
import com.quanetro.pwp.error.PWPException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DataModelTest {
    /** The model reads the main activity's settings, so the activity runs as in the app. */
    @Before
    public void setUp() {
        // Clearing the files first means no database exists when a test starts, so the first
        // unlock in a test creates one (the first test asserts this).
        TestSupport.clearAppFiles();
        TestSupport.startActivity();
    }

    /**
     * Returns an unlocked model on a new instance; when no database exists, this unlock creates it
     * under the given password.
     */
    static DataModel open(String password) {
        DataModel model = new DataModel();
        model.unlock(password);
        // the app lists the cards right after unlocking
        model.getCards();
        return model;
    }

    /**
     * Passes only if r throws a PWPException carrying this code. If r returns normally, fail() is
     * reached. An exception of any other type escapes the catch and fails the test on its own.
     */
    static void expectCode(int code, Runnable r) {
        try {
            r.run();
            fail("expected error " + code);
        } catch (PWPException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    /**
     * Searches the current card list for an exact title and returns the first match or null, so a
     * test that reused a title would only ever see one of those cards.
     */
    static Card byTitle(DataModel model, String title) {
        for (Card c : model.getCards()) {
            if (c.getTitle().equals(title)) {
                return c;
            }
        }
        return null;
    }

    /**
     * A null template GUID gives a card that has at least a field 0. This sets that field's label,
     * value and type, saves the card, and returns the same object that was saved.
     */
    static Card saveBlank(DataModel model, String title, String label, String value, int type) {
        Card card = model.newCardFrom(null);
        card.setTitle(title);
        card.getFields().get(0).setLabel(label);
        card.getFields().get(0).setValue(value);
        card.getFields().get(0).setType(type);
        model.saveCard(card);
        return card;
    }

    @Test
    public void firstRunCreatesTheDatabaseUnderTheNewPassword() {
        assertFalse(new DataModel().databaseExists());
        DataModel model = open("secret1");
        assertTrue(model.databaseExists());
        assertTrue(model.getCards().isEmpty());
        // The starter file brings four templates; later tests check that saving cards and syncing
        // leave that count at four.
        assertEquals(4, model.getTemplates().size());
        // the starter file is a version 6 file: it is upgraded to 7 with a 64-byte checksum
        assertEquals(7, model.getStatistics().version);
        assertEquals(64, model.getStatistics().passwordChecksum.length);
        model.lock();
        assertTrue(model.isLocked());

        // The first unlock re-keyed the starter file: "sampleco" opens the starter file itself
        // (see versionChecks), but here it fails with 1001, while secret1 still opens the
        // database.
        expectCode(1001, () -> open("sampleco"));
        assertFalse(open("secret1").isLocked());
    }

    @Test
    public void unlockWithTheRightPasswordOnly() {
        open("right").lock();
        DataModel model = new DataModel();
        // A failed unlock leaves the model locked, and the same instance can then unlock with the
        // right password.
        expectCode(1001, () -> model.unlock("wrong"));
        assertTrue(model.isLocked());
        model.unlock("right");
        assertFalse(model.isLocked());
        assertTrue(model.validatePassword("right"));
        assertFalse(model.validatePassword("wrong"));
    }

    @Test
    public void cardsFromATemplateAndBlankAreSavedAndReadBack() {
        DataModel model = open("pw");
        // Category 0 is the one named Business, as describeTags shows after the reload below.
        Category business = model.getCategories().get(0);
        Card template = null;
        for (Card t : model.getTemplates()) {
            if (t.getTitle().equals("Web Login")) {
                template = t;
            }
        }
        // A card made from a template takes the template's title with "New " in front and its
        // fields in order: user name, password, web site.
        Card login = model.newCardFrom(template.getGuid());
        assertEquals("New Web Login", login.getTitle());
        login.setTitle("Mail");
        login.getFields().get(0).setValue("me");
        login.getFields().get(1).setValue("p4ss");
        login.setNotes("two\nlines");
        login.setPinned(true);
        // A mutable list is passed, since the model may change the tags list later.
        login.setTags(new ArrayList<>(Arrays.asList(Tag.fromCategory(business))));
        model.saveCard(login);
        // A second card with a field of type 5, to check that a type other than the template's
        // survives the reload.
        saveBlank(model, "Door", "Code", "1234", 5);
        model.lock();

        model = open("pw");
        // Templates are not listed among the cards: two cards were saved, two come back, and the
        // template count is still four.
        assertEquals(2, model.getCards().size());
        Card mail = byTitle(model, "Mail");
        assertEquals(Arrays.asList("User name", "Password", "Web site"),
                Arrays.asList(mail.getFields().get(0).getLabel(), mail.getFields().get(1).getLabel(), mail.getFields().get(2).getLabel()));
        assertEquals("me", mail.getFields().get(0).getValue());
        assertEquals("p4ss", mail.getFields().get(1).getValue());
        // The password field of the Web Login template has type 1, and that type is kept through
        // save and reload.
        assertEquals(1, mail.getFields().get(1).getType());
        assertEquals("two\nlines", mail.getNotes());
        assertTrue(mail.isPinned());
        assertEquals("Business", Card.describeTags(mail));
        Card door = byTitle(model, "Door");
        assertEquals("Code", door.getFields().get(0).getLabel());
        assertEquals("1234", door.getFields().get(0).getValue());
        assertEquals(5, door.getFields().get(0).getType());
        assertFalse(door.isPinned());
        assertEquals(4, model.getTemplates().size());
    }

    @Test
    public void aCardIsEditedAndDeleted() {
        DataModel model = open("pw");
        saveBlank(model, "Bank", "Account", "111", 5);
        Card bank = byTitle(model, "Bank");
        bank.getFields().get(0).setValue("222");
        // Adds a second field, so that deleting field 0 below still leaves one visible field.
        bank.addField(new CardField("PIN", "0000", 1, 0));
        model.saveCard(bank);
        bank = byTitle(model, "Bank");
        // A deleted field is hidden, not removed. After the reload only PIN is visible, while
        // getFields().get(0) still holds the edited value 222.
        bank.deleteField(bank.getFields().get(0));
        model.saveCard(bank);
        model.lock();

        model = open("pw");
        bank = byTitle(model, "Bank");
        assertEquals(1, bank.getVisibleFields().size());
        assertEquals("PIN", bank.getVisibleFields().get(0).getLabel());
        assertEquals("222", bank.getFields().get(0).getValue());
        // Deleting a card by its GUID survives lock and reopen: the reopened model lists no cards.
        model.deleteCard(bank.getGuid());
        model.lock();
        assertTrue(open("pw").getCards().isEmpty());
    }

    @Test
    public void categoriesAreAddedRenamedAndDeleted() {
        DataModel model = open("pw");
        Category travel = model.addCategory("Travel");
        // New categories are numbered after the two starter ones (Business and Personal), so
        // Travel gets id 2.
        assertEquals(2, travel.getId());
        Card card = saveBlank(model, "Hotel", "Room", "12", 0);
        card = byTitle(model, "Hotel");
        card.setTags(new ArrayList<>(Arrays.asList(Tag.fromCategory(model.getCategories().get(0)), Tag.fromCategory(travel))));
        model.saveCard(card);

        // setName alone does not persist the rename; renameCategory must follow it, and the card's
        // tag text then shows the new name.
        travel.setName("Trips");
        model.renameCategory(travel);
        assertEquals("Business, Trips", Card.describeTags(byTitle(model, "Hotel")));

        // Deleting category 0 renumbers the rest: Trips moves from id 2 to id 1, and the card's
        // tags drop Business and follow Trips to its new id.
        model.deleteCategory(model.getCategories().get(0));
        assertEquals(Arrays.asList("Personal", "Trips"), names(model.getCategories()));
        assertEquals("Trips", Card.describeTags(byTitle(model, "Hotel")));
        assertEquals(1, byTitle(model, "Hotel").getTags().get(0).getCategoryId());
        model.lock();
        assertEquals("Trips", Card.describeTags(byTitle(open("pw"), "Hotel")));
    }

    /**
     * Category names in list order, for comparing against an expected list.
     */
    private static ArrayList<String> names(ArrayList<Category> categories) {
        ArrayList<String> names = new ArrayList<>();
        for (Category c : categories) {
            names.add(c.getName());
        }
        return names;
    }

    @Test
    public void theMasterPasswordChanges() {
        DataModel model = open("old");
        saveBlank(model, "Safe", "Combination", "42", 0);
        // Changing the password keeps the data: after locking, old fails with 1001 and new opens
        // the same card.
        model.changePassword("new");
        model.lock();
        expectCode(1001, () -> open("old"));
        assertEquals("42", byTitle(open("new"), "Safe").getFields().get(0).getValue());
    }

    @Test
    public void backupsAreMadeKeptAndRestored() throws Exception {
        // backups are on by default: listing the cards after unlocking makes the first one
        DataModel model = open("pw");
        // The live database file; its modification time is set by hand below to give each round a
        // distinct timestamp.
        File db = new File(StoragePaths.databasePath);
        // Backups run in the background, so the test polls the last-backup time rather than
        // asserting at once.
        TestSupport.waitFor(() -> BackupPrefs.getLastBackupTime() != 0);
        saveBlank(model, "Kept", "A", "1", 0);
        // Six more rounds after the first backup. Each round sets a new modification time and
        // clears records so that getCards loads again, then waits until the last-backup time
        // moves.
        for (int i = 0; i < 6; i++) {
            long previous = BackupPrefs.getLastBackupTime();
            db.setLastModified(1000000L * (i + 1));
            model.records = null;
            model.getCards();
            TestSupport.waitFor(() -> BackupPrefs.getLastBackupTime() != previous);
            // Keeps the rounds at least a few milliseconds apart.
            Thread.sleep(5);
        }
        String[] backups = model.getBackupNames();
        // Seven backups were made (the first plus six), and five are listed.
        assertEquals(5, backups.length);

        saveBlank(model, "Later", "B", "2", 0);
        model.changePassword("changed");
        AtomicReference<Object> result = new AtomicReference<>();
        // The callback gets null on success and a Throwable otherwise. The backup is restored with
        // "pw", its own password, even though the live file now uses "changed".
        model.restoreBackup(backups[4], "pw", t -> result.set(t == null ? "ok" : t));
        TestSupport.waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());
        // The restored state predates "Later": Kept is back and Later is gone. The reopen with
        // "pw" after locking shows that the restored password is in force.
        assertNotNull(byTitle(model, "Kept"));
        assertNull(byTitle(model, "Later"));
        model.clearBackups();
        assertEquals(0, model.getBackupNames().length);
        model.lock();
        assertNotNull(byTitle(open("pw"), "Kept"));
    }

    /** The starter file with its header's version (offset 20) and maximum version (24) replaced. */
    private static String starterWithVersions(int version, int maxVersion) throws Exception {
        // The whole starter file is read with one read() into a 4096-byte buffer, and only the n
        // bytes read are written back.
        byte[] file = new byte[4096];
        int n;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("default.pdb")) {
            n = in.read(file);
        }
        // The header's position is a big-endian int at byte 78 (ByteBuffer's default order), while
        // the two version fields inside the header are written little-endian.
        int header = ByteBuffer.wrap(file, 78, 4).getInt();
        ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN).putInt(header + 20, version).putInt(header + 24, maxVersion);
        // The changed copy replaces the app's database path, so each call overwrites the previous
        // variant.
        File f = new File(StoragePaths.databasePath);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(file, 0, n);
        }
        return f.getPath();
    }

    @Test
    public void versionChecks() throws Exception {
        // Version 5 fails with 3001, version 8 fails with 3003, and version 6 opens with the
        // starter password and is upgraded to 7.
        String tooOld = starterWithVersions(5, 146);
        expectCode(3001, () -> new DataModel().openDatabaseFile(tooOld, "sampleco"));
        String tooNew = starterWithVersions(8, 147);
        expectCode(3003, () -> new DataModel().openDatabaseFile(tooNew, "sampleco"));
        DataModel model = new DataModel();
        model.openDatabaseFile(starterWithVersions(6, 146), "sampleco");
        assertEquals(7, model.getStatistics().version);
    }

    @Test
    public void theFileKeepsWholeIntsUtf8AddressesAndItsBoundsAndTheMirrorChecksBytes() throws Exception {
        DataModel model = open("pw");
        // an address with a letter outside ASCII is stored whole
        model.setCloudInfo("j\u00fcrgen@example.org", "1000001");
        assertEquals("j\u00fcrgen@example.org", model.getCloudInfo().getEmail());

        // an int with its high bit set reads back as written
        Database db = model.database;
        // Writes an int with its sign bit set at offset 0, reads it back, then restores the
        // original value, so the file stays intact.
        db.seek(0);
        int first = db.readInt();
        db.seek(0);
        db.writeInt(0x80402010);
        db.seek(0);
        assertEquals(0x80402010, db.readInt());
        db.seek(0);
        db.writeInt(first);

        // removing more bytes than follow the position is refused, and nothing shrinks
        NameStore names = db.categoryNames;
        int length = names.getLength();
        // Two bytes remain after position length - 2, so removing four must throw EOFException and
        // leave the length unchanged.
        names.seek(length - 2);
        try {
            names.insertBytes(-4);
            fail("expected EOFException");
        } catch (java.io.EOFException expected) {
        }
        assertEquals(length, names.getLength());

        // the file changes under its checking mirror: the same count of other bytes is a mismatch
        File f = new File(StoragePaths.databasePath);
        // A read-only mirrored handle on the database file. It is opened before the change below,
        // so its reads are compared against bytes that no longer match.
        com.quanetro.pwp.model.store.MirroredRandomFile mirrored = new com.quanetro.pwp.model.store.MirroredRandomFile(f, "r");
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(f, "rw")) {
            // Writes one byte at offset 0 through a separate handle, which changes the file under
            // the mirror.
            raf.write(99);
        }
        mirrored.seek(0);
        try {
            // A four-byte read at offset 0 now differs from the mirror's copy and throws a
            // RuntimeException with this exact message.
            mirrored.read(new byte[4], 0, 4);
            fail("expected a verification failure");
        } catch (RuntimeException expected) {
            assertEquals("RAFile verification failed - read()", expected.getMessage());
        }
        mirrored.close();
    }

    @Test
    public void wipeAndResetSyncIdentity() {
        DataModel model = open("pw");
        // A push date is set first, so the test can see resetSync clear it.
        SyncPrefs.setLastPushDate(new java.util.Date(5000));
        String ownerBefore = model.getStatistics().guid.toString();
        // resetSync clears the last push date and gives the database a new owner GUID.
        model.resetSync();
        assertNull(SyncPrefs.getLastPushDate());
        assertFalse(ownerBefore.equals(model.getStatistics().guid.toString()));

        // wipe locks the model and deletes the database file, so databaseExists is false
        // afterwards.
        model.wipe();
        assertTrue(model.isLocked());
        assertFalse(new File(StoragePaths.databasePath).exists());
        assertFalse(model.databaseExists());
    }
}
