package com.quanetro.pwp.model.driver;

import static com.quanetro.pwp.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetro.pwp.AppTestRunner;
import com.quanetro.pwp.TestSupport;
import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.model.DataModel;
import com.quanetro.pwp.model.StoragePaths;
import com.quanetro.pwp.standin.S3StandIn;
import com.quanetro.pwp.ui.android.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class DriverToolsTest {
    private File DOCUMENTS;
    private ModelDriver driver;

    /** The app has run once (the model reads its settings) and a database waits in documents/pwp. */
    @Before
    public void setUp() throws Exception {
        TestSupport.clearAppFiles();
        // The folder where the tools look for database files.
        DOCUMENTS = new File(Environment.getExternalStorageDirectory(), "documents/pwp");
        DOCUMENTS.mkdirs();
        // the tools keep this folder in statics fixed at class load; each test has a folder of its own
        pointAt(ModelDriver.class, "dbDirectory", DOCUMENTS.getPath() + "/");
        pointAt(com.quanetro.pwp.provider.PWPContentReceiver.class, "pdbPath", DOCUMENTS.getPath() + "/DroidPWP.pdb");
        TestSupport.startActivity();
        DataModel model = new DataModel();
        // Creates the test database through the model API, with the card that openDriver waits for
        // and with password pw.
        model.openDatabaseFile(new File(DOCUMENTS, "mine.pdb").getPath(), "pw");
        model.getCards();
        Card card = model.newCardFrom(null);
        card.setTitle("Driver card");
        card.getFields().get(0).setValue("v1");
        model.saveCard(card);
        model.lock();
    }

    /**
     * Sets a static field, private or not, by reflection; a null target is what Field.set expects
     * for a static field.
     */
    private static void pointAt(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The dialog opened most recently; every helper below acts on it.
     */
    static Dialog last() {
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the tool's text prompt. */
    static void answer(String text) {
        ((EditText) last().findViewById(R.id.driver_password_input_id)).setText(text);
        last().findViewById(R.id.driver_password_ok_button_id).performClick();
        idle();
    }

    /** Picks the entry with this text from the tool's list dialog. */
    static void pick(String text) {
        ListView list = last().findViewById(R.id.driver_file_list_dialog_list_id);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (TestSupport.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    private String output() {
        return ((TextView) driver.findViewById(R.id.driver_output)).getText().toString();
    }

    private void click(int id) {
        driver.findViewById(id).performClick();
        idle();
    }

    private void menu(int id) {
        // Sends a menu selection with feature id 0 and the given item id, the way the driver's
        // menu would.
        driver.onMenuItemSelected(0, new RoboMenuItem(id));
        idle();
    }

    /**
     * Builds a new driver activity and goes through choose, pick, password and open; the wait
     * covers the driver loading the file in the background.
     */
    private void openDriver(String file) {
        driver = Robolectric.buildActivity(ModelDriver.class).setup().get();
        click(R.id.driver_choose_db_button);
        pick(file);
        answer("pw");
        click(R.id.driver_open_db_button);
        TestSupport.waitFor(() -> output().contains("Driver card"));
    }

    @Test
    public void theDriverOpensBrowsesAndEditsADatabase() {
        openDriver("mine.pdb");
        // the password is neither shown nor kept in the settings
        assertEquals("mine.pdb [password = ********]", ((TextView) driver.findViewById(R.id.driver_selected_file_value)).getText().toString());
        assertFalse(driver.getSharedPreferences("com.quanetro.pwp.model.driver", 0).contains("password"));
        // The flip buttons move between the category view and the card view of the output.
        click(R.id.driver_flip_left);
        TestSupport.waitFor(() -> output().contains("Categories") || output().contains("Business"));
        click(R.id.driver_flip_right);
        TestSupport.waitFor(() -> output().contains("Driver card"));

        click(R.id.edit_card);
        ((EditText) last().findViewById(R.id.driver_edit_title)).setText("Edited card");
        ViewGroup fields = last().findViewById(R.id.driver_edit_fieldlist_layout);
        // the row has room for its label and value boxes
        float boxWidth = 80 * driver.getResources().getDisplayMetrics().density;
        assertTrue(fields.getChildAt(0).findViewById(R.id.model_edit_fieldlabel).getWidth() >= boxWidth);
        assertTrue(fields.getChildAt(0).findViewById(R.id.model_edit_fieldvalue).getWidth() >= boxWidth);
        ((EditText) fields.getChildAt(0).findViewById(R.id.model_edit_fieldvalue)).setText("v2");
        // adding fields keeps what was typed and the rows marked for deletion
        last().findViewById(R.id.driver_edit_addfield).performClick();
        fields.getChildAt(1).findViewById(R.id.model_edit_fielddelete).performClick();
        last().findViewById(R.id.driver_edit_addfield).performClick();
        assertEquals(3, fields.getChildCount());
        assertEquals("v2", ((EditText) fields.getChildAt(0).findViewById(R.id.model_edit_fieldvalue)).getText().toString());
        assertFalse(fields.getChildAt(1).findViewById(R.id.model_edit_fieldlabel).isEnabled());
        last().findViewById(R.id.driver_edit_ok).performClick();
        TestSupport.waitFor(() -> output().contains("Edited card") && output().contains("v2"));

        click(R.id.add_card);
        // the list dialog's window is black, so its rows are light
        ListView templates = last().findViewById(R.id.driver_file_list_dialog_list_id);
        TextView row = templates.getAdapter().getView(0, null, templates).findViewById(R.id.driver_list_itemtext_id);
        // The row's text colour must have a luminance above one half, so it is readable on the
        // dark window.
        assertTrue(Color.luminance(row.getCurrentTextColor()) > 0.5f);
        pick("Web Login");
        ((EditText) last().findViewById(R.id.driver_edit_title)).setText("From template");
        last().findViewById(R.id.driver_edit_ok).performClick();
        TestSupport.waitFor(() -> output().contains("From template"));

        click(R.id.delete_card);
        ((android.app.AlertDialog) last()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !output().contains("From template"));

        // a copy that can't be written (no name: the folder itself) is reported and not sent
        click(R.id.save_db);
        ((EditText) last().findViewById(R.id.driver_saveas_input_id)).setText("");
        last().findViewById(R.id.driver_saveas_send_button_id).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SAVE FAILED"));
        assertNull(shadowOf(driver).getNextStartedActivity());
    }

    @Test
    public void withNoDatabaseOpenOrAFolderThatCannotBeListedTheToolsSaySo() throws Exception {
        driver = Robolectric.buildActivity(ModelDriver.class).setup().get();
        // Both menu commands that need an open database only show a toast when none is open.
        menu(RESET_SYNC);
        assertEquals("Open a PDB first!", ShadowToast.getTextOfLatestToast());
        menu(SCRUB_DATABASE);
        assertEquals("Open a PDB first!", ShadowToast.getTextOfLatestToast());
        // a swipe on the log flips nothing while the flip buttons are hidden
        menu(VIEW_LOG);
        String log = output();
        View out = driver.findViewById(R.id.driver_output);
        long t = SystemClock.uptimeMillis();
        // A horizontal swipe of 200 px from right to left; the output text must stay the same.
        out.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        out.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        out.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        assertEquals(log, output());

        // a file in the folder's place: listing it gives nothing
        TestSupport.deleteTree(DOCUMENTS);
        DOCUMENTS.createNewFile();
        click(R.id.driver_choose_db_button);
        assertEquals("Empty PWP directory (/sdcard/documents/pwp/)", ShadowToast.getTextOfLatestToast());
        TechTool tool = Robolectric.buildActivity(TechTool.class).setup().get();
        tool.findViewById(R.id.driver_tech_replace_data_button).performClick();
        idle();
        assertEquals("Empty PWP directory (/sdcard/documents/pwp/)", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Menu item ids the driver's onMenuItemSelected handles, as used by the tests.
     */
    private static final int DO_ADD = 0;
    private static final int DO_DELETE = 1;
    private static final int DO_RENAME = 2;
    private static final int CHANGE_PASSWORD = 3;
    private static final int VIEW_LOG = 4;
    private static final int CLEAR_LOG = 5;
    private static final int RESET_SYNC = 6;
    private static final int SCRUB_DATABASE = 8;

    @Test
    public void theDriverMenuManagesCategoriesPasswordLogAndSavesAndSends() throws Exception {
        openDriver("mine.pdb");
        driver.cardIndex = -1;
        menu(DO_ADD);
        answer("Travel");
        TestSupport.waitFor(() -> output().contains("Travel"));
        menu(DO_RENAME);
        // Business is renamed to Work and Personal is deleted, so after the Travel added above,
        // Work is category 0 in the saved copy.
        pick("Business");
        answer("Work");
        TestSupport.waitFor(() -> output().contains("Work") && !output().contains("Business"));
        menu(DO_DELETE);
        pick("Personal");
        TestSupport.waitFor(() -> !output().contains("Personal"));

        menu(CHANGE_PASSWORD);
        answer("pw2");
        // The new password is applied in the background; the driver's password field shows when
        // the change has been made.
        TestSupport.waitFor(() -> "pw2".equals(driver.password));
        menu(VIEW_LOG);
        assertTrue(output().contains("New Model Instance Created"));
        menu(CLEAR_LOG);
        assertFalse(output().contains("New Model Instance Created"));

        click(R.id.save_db);
        ((EditText) last().findViewById(R.id.driver_saveas_input_id)).setText("copy.pdb");
        last().findViewById(R.id.driver_saveas_send_button_id).performClick();
        idle();
        File saved = new File(DOCUMENTS, "copy.pdb");
        assertTrue(saved.exists());
        Intent chooser = shadowOf(driver).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.quanetro.pwp.provider/pdb/" + Uri.encode("file://" + saved.getPath()), stream.toString());
        DataModel copy = new DataModel();
        // The copy opens with the changed password pw2 and keeps the renamed category.
        copy.openDatabaseFile(saved.getPath(), "pw2");
        assertEquals("Work", copy.getCategories().get(0).getName());
    }

    @Test
    public void theDriverSetsUpTheCloudAndSyncs() throws Exception {
        S3StandIn s3 = new S3StandIn().start();
        System.setProperty("pwp.s3.endpoint", s3.endpoint());
        try {
            // another device put a card in the cloud copy first
            TestSupport.syncOtherDevice(new File(DOCUMENTS, "other.pdb").getPath(), "pw", "me@example.org", "777", "Cloud card");
            openDriver("mine.pdb");
            // A long press on the sync button opens the account dialog; the email and id are then
            // typed in.
            driver.findViewById(R.id.driver_sync).performLongClick();
            idle();
            ((EditText) last().findViewById(R.id.driver_sync_email_id)).setText("me@example.org");
            ((EditText) last().findViewById(R.id.driver_sync_id_id)).setText("777");
            // with the account set, the tap that opened the dialog runs again and syncs
            last().findViewById(R.id.driver_sync_info_button_id).performClick();
            TestSupport.waitFor(() -> "Sync Complete".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Sync", ((TextView) driver.findViewById(R.id.driver_sync)).getText().toString());
            // After the sync the driver holds two cards: its own Driver card and the Cloud card it
            // pulled.
            TestSupport.waitFor(() -> output().contains("Cloud card") || driver.cards.size() == 2);
            assertEquals(2, driver.cards.size());
        } finally {
            System.clearProperty("pwp.s3.endpoint");
            s3.stop();
        }
    }

    @Test
    public void theTechToolDeletesReplacesSendsAndPulls() throws Exception {
        TechTool tool = Robolectric.buildActivity(TechTool.class).setup().get();
        File db = new File(StoragePaths.databasePath);
        // Deleting the app's default database removes the file at once and confirms with a toast.
        tool.findViewById(R.id.driver_tech_delete_data_button).performClick();
        assertFalse(db.exists());
        assertEquals("Default database destroyed!", ShadowToast.getTextOfLatestToast());

        // Replacing copies the picked file over the default database, so the two lengths are
        // equal.
        tool.findViewById(R.id.driver_tech_replace_data_button).performClick();
        idle();
        pick("mine.pdb");
        assertTrue(db.exists());
        assertEquals(new File(DOCUMENTS, "mine.pdb").length(), db.length());

        ((CheckBox) tool.findViewById(R.id.driver_tech_maindb_check)).setChecked(true);
        ((CheckBox) tool.findViewById(R.id.driver_tech_log_check)).setChecked(true);
        // With both boxes ticked, sending builds pwpTech.zip in the cache directory with two
        // entries and shares it through the provider's pdb URI.
        tool.findViewById(R.id.driver_tech_send_files_button).performClick();
        TestSupport.waitFor(() -> shadowOf(tool).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(tool).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File zip = new File(tool.getCacheDir(), "pwpTech.zip");
        assertEquals("content://com.quanetro.pwp.provider/pdb/" + Uri.encode("file://" + zip.getPath()), stream.toString());
        java.util.List<String> entries = new java.util.ArrayList<>();
        try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zip)) {
            zipFile.stream().forEach(e -> entries.add(e.getName()));
        }
        assertTrue(entries.toString(), entries.size() == 2);

        S3StandIn s3 = new S3StandIn().start();
        System.setProperty("pwp.s3.endpoint", s3.endpoint());
        try {
            TestSupport.syncOtherDevice(new File(DOCUMENTS, "cloud.pdb").getPath(), "pw", "me@example.org", "888", "Cloud card");
            // Pulling asks for a sync id in an alert. The test then waits until the default
            // database's bytes equal the cloud object under 888 and the temporary tmp.pdb is gone.
            tool.findViewById(R.id.driver_tech_pull_cloud_button).performClick();
            idle();
            android.app.AlertDialog ask = (android.app.AlertDialog) last();
            ((EditText) TestSupport.find(ask.getWindow().getDecorView(), EditText.class)).setText("888");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> {
                try {
                    return java.util.Arrays.equals(s3.find("888"), java.nio.file.Files.readAllBytes(db.toPath()));
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            TestSupport.waitFor(() -> !new File(tool.getCacheDir(), "tmp.pdb").exists());
            assertEquals("Your data has been imported!", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("pwp.s3.endpoint");
            s3.stop();
        }
    }

    @Test
    public void aPdbFromAnotherAppIsImportedAndOpensTheDriver() throws Exception {
        File imported = new File(DOCUMENTS, "DroidPWP.pdb");
        File source = new File(DOCUMENTS, "mine.pdb");
        // A file URI from another app is copied to DroidPWP.pdb with the source's length. The copy
        // is then deleted, so the content URI case below must write it again.
        PWPContentReceiverProbe.start(Uri.fromFile(source));
        assertTrue(imported.exists());
        assertEquals(source.length(), imported.length());
        imported.delete();

        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        Uri content = Uri.parse("content://com.example.files/mine.pdb");
        // The resolver shadow serves the source file's bytes for this content URI.
        shadowOf(resolver).registerInputStream(content, new java.io.FileInputStream(source));
        PWPContentReceiverProbe.start(content);
        assertEquals(source.length(), imported.length());

        // a cold start: the main activity never ran in this process, and the driver opens the file
        pointAt(com.quanetro.pwp.ui.activity.DaggerActivity.class, "instance", null);
        openDriver("DroidPWP.pdb");
    }

    /** Starts the receiver with a VIEW intent, as another app does, and checks what it starts. */
    static class PWPContentReceiverProbe {
        /**
         * Starts the receiver with a VIEW intent for the URI. It checks the toast and that the
         * receiver started ModelDriver for a result.
         */
        static void start(Uri uri) {
            com.quanetro.pwp.provider.PWPContentReceiver receiver = Robolectric.buildActivity(
                    com.quanetro.pwp.provider.PWPContentReceiver.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
            idle();
            assertEquals("Imported DB - Starting PWP", ShadowToast.getTextOfLatestToast());
            assertEquals(ModelDriver.class.getName(), shadowOf(receiver).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void theProviderServesAFilePathAndACacheFile() throws Exception {
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        Robolectric.setupContentProvider(com.quanetro.pwp.provider.PWPContentProvider.class, "com.quanetro.pwp.provider");
        File source = new File(DOCUMENTS, "mine.pdb");
        Uri byPath = com.quanetro.pwp.provider.PWPContentProvider.contentUri.buildUpon()
                .appendPath("file://" + Uri.encode(source.getPath(), "/")).build();
        // The query row gives the file's name, size and path under the _display_name, _size and
        // _data columns.
        try (android.database.Cursor row = resolver.query(byPath, null, null, null, null)) {
            row.moveToFirst();
            assertEquals("mine.pdb", row.getString(row.getColumnIndex("_display_name")));
            assertEquals(source.length(), row.getLong(row.getColumnIndex("_size")));
            assertEquals(source.getPath(), row.getString(row.getColumnIndex("_data")));
        }
        try (java.io.InputStream in = resolver.openInputStream(byPath)) {
            assertEquals(source.length(), in.available());
        }
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        java.nio.file.Files.write(cached.toPath(), "cached".getBytes("UTF-8"));
        // A plain name after the authority is served from the app's cache directory.
        try (java.io.InputStream in = resolver.openInputStream(Uri.parse("content://com.quanetro.pwp.provider/note.txt"))) {
            assertEquals("cached", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
