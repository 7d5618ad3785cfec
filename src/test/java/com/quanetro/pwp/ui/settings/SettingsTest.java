/*
 * Walks the settings pages of DaggerActivity under Robolectric. Each test opens a page by its
 * title string, taps rows through their single button and picks from the newest list dialog. It
 * then checks both the row's detail text and the value the activity or its preferences now hold.
 * setUp unlocks a fresh database and turns off the trial save warning. The sync test also starts a
 * local S3 server and reports a purchase, and undoes both in its finally block.
 */
package com.quanetro.pwp.ui.settings;

import static com.quanetro.pwp.TestSupport.idle;
import static com.quanetro.pwp.TestSupport.latestDialog;
import static com.quanetro.pwp.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetro.pwp.AppTestRunner;
import com.quanetro.pwp.TestSupport;
import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.iap.play.IabHelper;
import com.quanetro.pwp.iap.play.Purchase;
import com.quanetro.pwp.standin.S3StandIn;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.CardFragment;
import com.quanetro.pwp.ui.fragment.SettingsListFragment;
import com.quanetro.pwp.ui.fragment.wiz.SetupWizardFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SettingsTest {
    private DaggerActivity activity;

    @Before
    public void setUp() {
        TestSupport.clearAppFiles();
        activity = TestSupport.setUpDatabase("secret1");
        // Keeps card saves in these tests from raising the trial warning dialog.
        activity.getPreferences().setTrialSaveDontShow(true);
    }

    private View open(int title) {
        return TestSupport.openSetting(activity, title, false);
    }

    /** Taps a settings row: flips a switch or runs a button. */
    private static void tap(View page, int wrapper) {
        // Every row wraps a setting_single_button, so one helper serves switches and buttons
        // alike; idling lets the click's dialogs and handlers run.
        page.findViewById(wrapper).findViewById(R.id.setting_single_button).performClick();
        idle();
    }

    private static String detail(View page, int wrapper) {
        return ((TextView) page.findViewById(wrapper).findViewById(R.id.setting_single_detail)).getText().toString();
    }

    /** Picks an entry of the newest list dialog, of either AlertDialog kind. */
    private static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pickers built on the support AlertDialog expose their own ListView; the app's other list
        // dialog keeps it under label_popup_list_list.
        ListView list = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView()
                : dialog.findViewById(R.id.label_popup_list_list);
        // The position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void aboutShowsTheVersionAndLinks() {
        // the settings list has no sticky header over its first one ("General")
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        idle();
        assertEquals(View.GONE, activity.getVisibleFragment().getView().findViewById(R.id.card_list_section_sticker_id).getVisibility());
        View page = open(R.string.setting_about_screen_name);
        // The expected text is the version label, a space, then the version name with the build
        // code in parentheses.
        assertEquals(activity.getString(R.string.about_screen_version) + " 2.0.3 (146)",
                ((TextView) page.findViewById(R.id.about_screen_version)).getText().toString());
        TextView windows = page.findViewById(R.id.about_screen_windows_link);
        // The link view's first URL span must equal the link string resource.
        assertEquals(activity.getString(R.string.about_screen_windows_link), windows.getUrls()[0].getURL());
    }

    @Test
    public void autoLinkSwitchesAreStoredAndUsedByTheCardView() {
        com.quanetro.pwp.card.Card phone = TestSupport.saveCard(activity, "Office", "Phone", "5551234567", 2);
        View page = open(R.string.setting_autolink_label);
        // One tap each leaves phone linking on and URL linking off.
        tap(page, R.id.setting_autolink_phone_wrapper);
        tap(page, R.id.setting_autolink_url_wrapper);
        assertTrue(activity.isAutoLinkPhoneEnabled());
        assertFalse(activity.isAutoLinkUrlEnabled());
        activity.showCard(phone.getGuid());
        idle();
        assertTrue(activity.getCurrentFragment() instanceof CardFragment);
        // The card view follows the stored switch, so the phone value gets one link.
        assertEquals(1, ((TextView) activity.findViewById(R.id.view_field_value)).getUrls().length);
    }

    @Test
    public void localBackupSwitchAndRestore() {
        TestSupport.saveCard(activity, "Before", "A", "1", 0);
        View page = open(R.string.setting_local_backup_name);
        // Two taps turn backups off and then on again.
        tap(page, R.id.setting_local_backup_wrapper);
        assertFalse(activity.isBackupsEnabled());
        tap(page, R.id.setting_local_backup_wrapper);
        assertTrue(activity.isBackupsEnabled());

        // listing the cards after unlocking made a backup
        java.io.File backups = new java.io.File(new java.io.File(com.quanetro.pwp.model.StoragePaths.databasePath).getParent(), "backups");
        // Backups go into a backups folder beside the database file; the test waits until it holds
        // at least one file.
        TestSupport.waitFor(() -> backups.list() != null && backups.list().length > 0);
        TestSupport.idleFor(500);
        tap(page, R.id.setting_local_restore_wrapper);
        // pick(0) takes the first listed backup; the restore asks for the password set in setUp
        // and ends with the restore-done toast.
        pick(0);
        Dialog prompt = latestDialog();
        ((EditText) prompt.findViewById(R.id.text_input_value)).setText("secret1");
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> activity.getString(R.string.restore_done).equals(ShadowToast.getTextOfLatestToast()));
    }

    private List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        for (Category c : activity.getCategories()) {
            names.add(c.getName());
        }
        return names;
    }

    @Test
    public void categoriesAreAddedRenamedAndDeleted() {
        View page = open(R.string.setting_manage_categories_name);
        shadowOf(activity).clickMenuItem(R.id.menu_add_category);
        idle();
        EditText name = latestDialog().findViewById(R.id.edit_category_name);
        // "personal " is refused as a clash with Personal despite the case and the trailing space,
        // so the error text shows.
        name.setText("personal ");
        assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.edit_category_errortext).getVisibility());
        name.setText("Travel");
        press(DialogInterface.BUTTON_POSITIVE);
        // New categories are appended after the existing ones.
        assertEquals(Arrays.asList("Business", "Personal", "Travel"), categoryNames());

        ListView list = page.findViewById(R.id.list);
        // Adapter rows are not in getCategories order: row 1 is Business before the rename and
        // Personal after it, and this test depends on that.
        list.getAdapter().getView(1, null, list).performClick();
        idle();
        ((EditText) latestDialog().findViewById(R.id.edit_category_name)).setText("Work");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Work", "Personal", "Travel"), categoryNames());

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Personal", ((TextView) row.findViewById(R.id.category_listitem_title)).getText().toString());
        row.findViewById(R.id.category_listitem_delete).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Work", "Travel"), categoryNames());
    }

    @Test
    public void onlineHelpLoadsItsPage() {
        View page = open(R.string.help_screen_name);
        WebView web = page.findViewById(R.id.help_web_view);
        // The help link string is loaded, and right after opening the progress bar is still
        // visible.
        assertEquals(activity.getString(R.string.help_screen_link), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.help_progress_bar).getVisibility());
    }

    @Test
    public void autoLockTimeoutIsStored() {
        View page = open(R.string.setting_auto_lock_name);
        tap(page, R.id.auto_lock_check_wrapper);
        // Turning auto-lock off stores -1, and the timeout row reads Never.
        assertEquals(-1L, (long) activity.getInactivityTimeout());
        assertEquals(activity.getString(R.string.auto_lock_never), detail(page, R.id.auto_lock_timeout_wrapper));
        tap(page, R.id.auto_lock_timeout_wrapper);
        pick(3);
        // pick(3) selects the 2-minute entry, stored as 2 × 60 × 1000 = 120000 ms.
        assertEquals(120000L, (long) activity.getInactivityTimeout());
        assertEquals(activity.getString(R.string.auto_lock_2m), detail(page, R.id.auto_lock_timeout_wrapper));
    }

    private void next(View page) {
        page.findViewById(R.id.change_password_next).performClick();
        // 200 ms lets the step's check run before the error text is read.
        TestSupport.idleFor(200);
    }

    private String passwordError(View page) {
        return ((TextView) page.findViewById(R.id.change_password_errortext)).getText().toString();
    }

    @Test
    public void changePasswordChecksEachStepAndRekeys() {
        View page = open(R.string.setting_change_password_name);
        ((EditText) page.findViewById(R.id.change_password_old_password)).setText("wrong1");
        // A wrong old password shows the invalid-password error; the right one advances and hides
        // it.
        next(page);
        assertEquals(activity.getString(R.string.invalid_password_dialog_message), passwordError(page));
        ((EditText) page.findViewById(R.id.change_password_old_password)).setText("secret1");
        next(page);
        assertEquals(View.GONE, page.findViewById(R.id.change_password_errortext).getVisibility());
        // Restart goes back to the first step, so the old password is entered again.
        page.findViewById(R.id.change_password_restart).performClick();
        TestSupport.idleFor(100);
        ((EditText) page.findViewById(R.id.change_password_old_password)).setText("secret1");
        next(page);
        ((EditText) page.findViewById(R.id.change_password_new_password)).setText("abc");
        next(page);
        assertEquals(activity.getString(R.string.password_too_short_dialog_message), passwordError(page));
        ((EditText) page.findViewById(R.id.change_password_new_password)).setText(new String(new char[64]).replace('\0', 'y'));
        next(page);
        assertEquals(activity.getString(R.string.password_too_long_dialog_message), passwordError(page));
        ((EditText) page.findViewById(R.id.change_password_new_password)).setText("Newpass1!");
        // The strength rating updates as the text is set, before Next is pressed.
        assertEquals(activity.getString(R.string.wiznew_string_password_strong),
                ((TextView) page.findViewById(R.id.change_password_new_strength)).getText().toString());
        next(page);
        ((EditText) page.findViewById(R.id.change_password_confirm_password)).setText("Newpass2!");
        next(page);
        // A differing confirmation is refused; the matching one rekeys, so only the new password
        // is current.
        assertEquals(activity.getString(R.string.passwords_dont_match_dialog_message), passwordError(page));
        ((EditText) page.findViewById(R.id.change_password_confirm_password)).setText("Newpass1!");
        next(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.change_password_done_title).getVisibility());
        assertTrue(activity.isCurrentPassword("Newpass1!"));
        assertFalse(activity.isCurrentPassword("secret1"));
    }

    @Test
    public void selfDestructSwitchAndAttemptsAreStored() {
        View page = open(R.string.setting_self_destruct_name);
        // The attempts row starts at the self_destruct_5 string.
        assertEquals(activity.getString(R.string.self_destruct_5), detail(page, R.id.self_destruct_max_wrapper));
        tap(page, R.id.self_destruct_check_wrapper);
        // Unticking stores -1 as the retry limit; pick(1) then stores 10 as both the limit and the
        // preference.
        assertEquals(-1, (int) activity.getRetryLimit());
        tap(page, R.id.self_destruct_max_wrapper);
        pick(1);
        assertEquals(10, (int) activity.getRetryLimit());
        assertEquals(10, (int) activity.getPreferences().getSelfDestructAttempts());
    }

    @Test
    public void generatorSettingsAreStoredAndFollowedByTheGenerator() {
        View page = open(R.string.setting_generate_pw);
        tap(page, R.id.generate_pw_symbol_wrapper);
        assertFalse(activity.getPreferences().isGeneratePwSymbols());
        // Turning symbols off drops the strength rating to good.
        assertEquals(activity.getString(R.string.wiznew_string_password_good), detail(page, R.id.generate_pw_strength_wrapper));
        tap(page, R.id.generate_pw_min_length_wrapper);
        pick(4);
        // 18 is above the longest length (14), so it is not taken and the row keeps 10
        assertEquals("10", detail(page, R.id.generate_pw_min_length_wrapper));
        tap(page, R.id.generate_pw_max_length_wrapper);
        // Raising the maximum first (pick(5), stored as 22) lets the same minimum pick, 18, be
        // accepted.
        pick(5);
        tap(page, R.id.generate_pw_min_length_wrapper);
        pick(4);
        assertEquals(18, activity.getPreferences().getGeneratePwMin());
        assertEquals(22, activity.getPreferences().getGeneratePwMax());
        String password = activity.generatePassword();
        // The generated length falls between 18 and 22 and, with symbols off, contains only
        // letters and digits.
        assertTrue(password.length() >= 18 && password.length() <= 22);
        assertTrue(password.matches("[A-Za-z0-9]+"));
    }

    @Test
    public void syncLogIsShownClearedAndSent() {
        View page = open(R.string.setting_sync_log_name);
        // The log loads asynchronously; it holds the new-model entry until clearing removes it.
        TestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.sync_log_text)).getText().toString().contains("New Model Instance"));
        shadowOf(activity).clickMenuItem(R.id.menu_clear_log);
        TestSupport.waitFor(() -> !((TextView) page.findViewById(R.id.sync_log_text)).getText().toString().contains("New Model Instance"));
        shadowOf(activity).clickMenuItem(R.id.menu_email_log);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream is the app's provider URI, with the encoded
        // file URI of the log as its last segment.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.quanetro.pwp.provider/pdb/" + Uri.encode("file://" + activity.getLogPath()),
                stream.toString());
    }

    @Test
    public void syncSettingsSetUpShowResetAndAutoSync() throws Exception {
        View page = open(R.string.setting_sync_name);
        // When sync was never set up, the page shows the no-info layout, and its yes button opens
        // the setup wizard.
        assertEquals(View.VISIBLE, page.findViewById(R.id.setting_sync_no_info_layout).getVisibility());
        page.findViewById(R.id.setting_syncsettings_none_yes).performClick();
        TestSupport.idleFor(100);
        assertTrue(activity.getCurrentFragment() instanceof SetupWizardFragment);
        activity.goBack();

        S3StandIn s3 = new S3StandIn().start();
        // The S3 endpoint property and a reported purchase are set before a new activity is
        // started, so that activity syncs to the local server.
        System.setProperty("pwp.s3.endpoint", s3.endpoint());
        try {
            IabHelper.reportPurchase(new Purchase("passplus_full_android_iap", "order-1", "token-1", 1000L));
            activity = TestSupport.startActivity();
            TestSupport.unlock("secret1");
            // Autosync starts off, so the tap below must turn it on.
            activity.getPreferences().setAutosync(false);
            activity.completeSetup("me@example.org", "1000001", null);
            // Setup uploads under the sync id; the test waits until the server holds an entry for
            // it.
            TestSupport.waitFor(() -> s3.find("1000001") != null);
            TestSupport.idleFor(500);
            page = open(R.string.setting_sync_name);
            assertEquals("1000001", detail(page, R.id.setting_sync_id_wrapper));
            assertEquals("me@example.org", detail(page, R.id.setting_sync_email_wrapper));
            tap(page, R.id.setting_sync_auto_wrapper);
            assertTrue(activity.getPreferences().isAutosync());
            tap(page, R.id.setting_sync_reset_wrapper);
            // The reset is confirmed; the wait ends once a sync time is recorded and the newest
            // dialog has closed, and the server must still hold the data.
            press(DialogInterface.BUTTON_POSITIVE);
            TestSupport.waitFor(() -> activity.getPreferences().getActiveSyncTime() != null && ShadowDialog.getLatestDialog() != null
                    && !ShadowDialog.getLatestDialog().isShowing());
            assertNotNull(s3.find("1000001"));
        } finally {
            // Undoes the purchase, endpoint and server even when an assertion fails, so later
            // tests are unaffected.
            IabHelper.reportPurchase(null);
            System.clearProperty("pwp.s3.endpoint");
            s3.stop();
        }
    }
}
