package com.quanetro.pwp.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanetro.pwp.AppTestRunner;
import com.quanetro.pwp.TestSupport;
import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.standin.S3StandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SyncTest {
    static final String EMAIL = "me@example.org";
    static final String SYNC_ID = "1234567";

    private S3StandIn s3;

    /** What the model reports back, as the app's SyncListener sees it. */
    static class Listener implements SyncListener {
        /**
         * Set on the sync thread and polled by waitFor on the test thread; it is written last in
         * onSyncError, after the other fields.
         */
        volatile boolean done;
        PWPException error;
        boolean gotDb;
        String password;
        String answer;

        @Override
        public void onPasswordRequested(PasswordHolder holder) {
            // A null answer cancels the prompt, which lets a test check the error a cancelled
            // prompt produces.
            if (answer == null) {
                holder.cancel();
            } else {
                holder.setPassword(answer);
            }
        }

        @Override
        public void onSyncError(PWPException exception, boolean gotDb, String password) {
            this.error = exception;
            this.gotDb = gotDb;
            this.password = password;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.clearAppFiles();
        TestSupport.startActivity();
        s3 = new S3StandIn().start();
        System.setProperty("pwp.s3.endpoint", s3.endpoint());
    }

    @After
    public void tearDown() {
        System.clearProperty("pwp.s3.endpoint");
        s3.stop();
    }

    /** A device: the model on the app's database file, with the sync account set up. */
    static DataModel device(String password) {
        // The same unlock-then-list order as the app, plus a sync account, which every sync needs.
        DataModel model = DataModelTest.open(password);
        model.setCloudInfo(EMAIL, SYNC_ID);
        return model;
    }

    static Listener sync(DataModel model, String answer) {
        Listener listener = new Listener();
        listener.answer = answer;
        model.startSync(listener);
        TestSupport.waitFor(() -> listener.done);
        return listener;
    }

    static void syncOk(DataModel model) {
        Listener result = sync(model, null);
        // The error's text is the assertion message, so a failing sync shows its cause.
        assertNull(String.valueOf(result.error), result.error);
    }

    /** Puts this device's file aside and brings in the other device's (a new install when null). */
    static DataModel switchDevice(DataModel model, File keep, File other, String password) throws Exception {
        model.lock();
        File db = new File(StoragePaths.databasePath);
        // REPLACE_EXISTING is needed because the parked files a and b are written more than once
        // in a test.
        Files.copy(db.toPath(), keep.toPath(), StandardCopyOption.REPLACE_EXISTING);
        db.delete();
        // the last push date is the other device's own
        SyncPrefs.clear();
        if (other == null) {
            return device(password);
        }
        // The database file was deleted above, so this copy has no existing target to refuse.
        Files.copy(other.toPath(), db.toPath());
        return DataModelTest.open(password);
    }

    static ArrayList<String> titles(DataModel model) {
        ArrayList<String> titles = new ArrayList<>();
        for (Card c : model.getCards()) {
            titles.add(c.getTitle());
        }
        // Sorted, so the assertions do not depend on the order in which the model lists the cards.
        java.util.Collections.sort(titles);
        return titles;
    }

    @Test
    public void firstSyncUploadsTheLocalCards() throws Exception {
        DataModel model = device("pw");
        DataModelTest.saveBlank(model, "Alpha", "User", "a", 0);
        Listener result = sync(model, null);
        assertNull(result.error);
        // On success the listener is given the password the local file uses, here the one it was
        // created with.
        assertEquals("pw", result.password);
        assertEquals(new ArrayList<>(java.util.Arrays.asList("Alpha")), titles(model));

        // The object uploaded under SYNC_ID is written to a side file and opened as a database of
        // its own, to check that it holds the card and the four templates under the same password.
        byte[] uploaded = s3.find(SYNC_ID);
        assertNotNull(uploaded);
        File copy = new File(StoragePaths.databasePath + ".cloud");
        Files.write(copy.toPath(), uploaded);
        DataModel cloud = new DataModel();
        cloud.openDatabaseFile(copy.getPath(), "pw");
        assertEquals(new ArrayList<>(java.util.Arrays.asList("Alpha")), titles(cloud));
        assertEquals(4, cloud.getTemplates().size());
    }

    @Test
    public void twoDevicesExchangeAddsEditsDeletesAndCategories() throws Exception {
        // Parked files for device A and device B while the other device holds the live path.
        File a = new File(StoragePaths.databasePath + ".a");
        File b = new File(StoragePaths.databasePath + ".b");
        DataModel model = device("pw");
        DataModelTest.saveBlank(model, "Alpha", "User", "a", 0);
        syncOk(model);

        // Device A is parked in a, and B starts as a new install that pulls Alpha and then adds
        // Beta.
        model = switchDevice(model, a, null, "pw");
        DataModelTest.saveBlank(model, "Beta", "User", "b", 0);
        syncOk(model);
        assertEquals(java.util.Arrays.asList("Alpha", "Beta"), titles(model));
        assertEquals(4, model.getTemplates().size());
        // Only the two starter categories exist before Travel is added, so Travel lands at index 2
        // on the other device.
        assertEquals(2, model.getCategories().size());
        Card alpha = DataModelTest.byTitle(model, "Alpha");
        alpha.getFields().get(0).setValue("edited");
        model.saveCard(alpha);
        model.addCategory("Travel");
        syncOk(model);

        // B is parked in b and A returns from a. Its sync must bring in Beta, the edit to Alpha
        // and the Travel category.
        model = switchDevice(model, b, a, "pw");
        syncOk(model);
        assertEquals(java.util.Arrays.asList("Alpha", "Beta"), titles(model));
        assertEquals("edited", DataModelTest.byTitle(model, "Alpha").getFields().get(0).getValue());
        assertEquals("Travel", model.getCategories().get(2).getName());
        model.deleteCard(DataModelTest.byTitle(model, "Beta").getGuid());
        syncOk(model);

        // A deleted Beta and synced, so B, back from b, loses Beta on its next sync.
        model = switchDevice(model, a, b, "pw");
        syncOk(model);
        assertEquals(java.util.Arrays.asList("Alpha"), titles(model));
    }

    @Test
    public void aCardEditedOnBothSidesIsKeptTwice() throws Exception {
        File a = new File(StoragePaths.databasePath + ".a");
        File b = new File(StoragePaths.databasePath + ".b");
        DataModel model = device("pw");
        DataModelTest.saveBlank(model, "Alpha", "User", "a", 0);
        syncOk(model);
        // B pulls Alpha and edits it, then A edits the same card without having synced first.
        model = switchDevice(model, a, null, "pw");
        syncOk(model);
        Card alpha = DataModelTest.byTitle(model, "Alpha");
        alpha.getFields().get(0).setValue("from b");
        model.saveCard(alpha);
        syncOk(model);

        model = switchDevice(model, b, a, "pw");
        alpha = DataModelTest.byTitle(model, "Alpha");
        alpha.getFields().get(0).setValue("from a");
        model.saveCard(alpha);
        // The card object held before the sync, as the UI would hold it; its GUID is checked after
        // the merge.
        Card shown = DataModelTest.byTitle(model, "Alpha");
        syncOk(model);
        // the local version got a new GUID in the merge; the card the UI holds follows it
        assertEquals("from a", model.getCard(shown.getGuid()).getFields().get(0).getValue());
        // each listed card opens its own version
        ArrayList<String> values = new ArrayList<>();
        for (Card c : model.getCards()) {
            values.add(model.getCard(c.getGuid()).getFields().get(0).getValue());
        }
        java.util.Collections.sort(values);
        assertEquals(java.util.Arrays.asList("from a", "from b"), values);
    }

    /**
     * The two devices use different passwords, so device B's first sync must ask for A's password.
     */
    @Test
    public void aRemoteUnderAnotherPasswordAsksForIt() throws Exception {
        File a = new File(StoragePaths.databasePath + ".a");
        File b = new File(StoragePaths.databasePath + ".b");
        DataModel model = device("first");
        DataModelTest.saveBlank(model, "Alpha", "User", "a", 0);
        syncOk(model);

        model = switchDevice(model, a, null, "second");
        // A cancelled prompt ends the sync with code 4007.
        Listener cancelled = sync(model, null);
        assertEquals(4007, cancelled.error.getErrorCode());

        Listener answered = sync(model, "first");
        assertNull(answered.error);
        assertEquals(java.util.Arrays.asList("Alpha"), titles(model));
        model.lock();
        // Reopens the local file with whatever password the listener was given, and checks that
        // the pulled card is there.
        assertNotNull(DataModelTest.byTitle(DataModelTest.open(answered.password), "Alpha"));
    }

    @Test
    public void aCancelledSyncLeavesTheLocalFileAlone() throws Exception {
        DataModel model = device("pw");
        DataModelTest.saveBlank(model, "Alpha", "User", "a", 0);
        // Flushes the model's pending writes, so the bytes read next match what the model holds.
        model.database.flush();
        byte[] before = Files.readAllBytes(new File(StoragePaths.databasePath).toPath());
        Listener listener = new Listener();
        model.startSync(listener);
        // cancelled once the live file is exported, while the engine pauses before the merge
        TestSupport.waitFor(() -> new File(StoragePaths.localSyncDbPath).exists());
        model.cancelSync();
        TestSupport.waitFor(() -> listener.done);
        int code = listener.error.getErrorCode();
        // Cancelling at this point ends with code 4002 or 4003. The live file is byte for byte the
        // same, and nothing was uploaded.
        assertTrue("code " + code, code == 4002 || code == 4003);
        assertArrayEquals(before, Files.readAllBytes(new File(StoragePaths.databasePath).toPath()));
        assertNull(s3.find(SYNC_ID));
    }

    @Test
    public void resetSyncMakesTheNextSyncAFullOne() throws Exception {
        DataModel model = device("pw");
        DataModelTest.saveBlank(model, "Alpha", "User", "a", 0);
        syncOk(model);
        // resetSync clears the push date and the owner GUID, so the next sync runs as a full one
        // against the copy already in the cloud.
        model.resetSync();
        assertNull(SyncPrefs.getLastPushDate());
        // the new identity has no sync history: a full sync pairs the cards by content
        syncOk(model);
        assertEquals(java.util.Arrays.asList("Alpha"), titles(model));
        assertEquals(4, model.getTemplates().size());
    }
}
