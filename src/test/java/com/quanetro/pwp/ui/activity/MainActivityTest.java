/*
 * Drives DaggerActivity under Robolectric through its main flows: the first-start setup wizard,
 * sign-up with an email, unlock with failed-attempt counting and self-destruct, manual lock and
 * auto-lock, error reporting, and sync. Each test begins with cleared app files and a
 * WebServiceStandIn whose URL is read from the pwp.service.url property. Sync tests also start an
 * S3StandIn behind pwp.s3.endpoint and report a purchase through IabHelper. Every test clears
 * these properties and the purchase again, inside finally or tearDown, so no test leaks its setup
 * into the next one.
 */
package com.quanetro.pwp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quanetro.pwp.TestSupport.latestDialog;
import static com.quanetro.pwp.TestSupport.next;
import static com.quanetro.pwp.TestSupport.setUpDatabase;
import static com.quanetro.pwp.TestSupport.type;
import static com.quanetro.pwp.TestSupport.unlock;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.pwp.AppTestRunner;
import com.quanetro.pwp.TestSupport;
import com.quanetro.pwp.model.DataModel;
import com.quanetro.pwp.model.StoragePaths;
import com.quanetro.pwp.iap.play.IabHelper;
import com.quanetro.pwp.iap.play.Purchase;
import com.quanetro.pwp.standin.S3StandIn;
import com.quanetro.pwp.standin.WebServiceStandIn;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.CardListFragment;
import com.quanetro.pwp.ui.fragment.wiz.SetupWizardFragment;
import com.quanetro.pwp.ui.fragment.wiz.WizDebugActivity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    private WebServiceStandIn service;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearAppFiles();
        service = new WebServiceStandIn().start();
        // The activity finds the sign-up service through this system property, so it must be set
        // before any activity starts.
        System.setProperty("pwp.service.url", service.url());
    }

    @After
    public void tearDown() {
        // Clears any purchase a test reported, so a later test does not run as a bought user.
        IabHelper.reportPurchase(null);
        System.clearProperty("pwp.service.url");
        service.stop();
    }

    static String wizardError(DaggerActivity activity) {
        // Every wizard validation message appears in this one error view, whichever page raised
        // it.
        return ((TextView) activity.findViewById(R.id.wiznew_assignpw_errortext)).getText().toString();
    }

    @Test
    public void firstStartRunsTheWizardAndCreatesTheDatabase() {
        DaggerActivity activity = TestSupport.startActivity();
        assertTrue(activity.getCurrentFragment() instanceof SetupWizardFragment);
        // The first next leaves the welcome page, and the second tries to pass the license page
        // while the box is still unchecked.
        next(activity);
        next(activity);
        assertEquals(activity.getString(R.string.wiznew_string_must_accept), wizardError(activity));
        ((CheckBox) activity.findViewById(R.id.wiznew_check_license_agreement)).setChecked(true);
        next(activity);
        assertEquals(activity.getString(R.string.wiznew_string_assignpw_blank), wizardError(activity));
        View root = activity.getWindow().getDecorView();
        type(root, R.id.wiznew_assignpw_text, "abcd");
        type(root, R.id.wiznew_assign_confirmpw_text, "abce");
        next(activity);
        assertEquals(activity.getString(R.string.wiznew_string_assignpw_nomatch), wizardError(activity));
        // Three characters are refused as too short.
        type(root, R.id.wiznew_assignpw_text, "abc");
        type(root, R.id.wiznew_assign_confirmpw_text, "abc");
        next(activity);
        assertEquals(activity.getString(R.string.password_too_short_dialog_message), wizardError(activity));
        // A 64-character password made of 'x' characters is refused as too long.
        String tooLong = new String(new char[64]).replace('\0', 'x');
        type(root, R.id.wiznew_assignpw_text, tooLong);
        type(root, R.id.wiznew_assign_confirmpw_text, tooLong);
        next(activity);
        assertEquals(activity.getString(R.string.password_too_long_dialog_message), wizardError(activity));
        type(root, R.id.wiznew_assignpw_text, "secret1");
        type(root, R.id.wiznew_assign_confirmpw_text, "secret1");
        next(activity);
        // With no email given, the page that would show a sync id keeps that message hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.wiznew_signup_finished_id_message).getVisibility());
        next(activity);

        assertTrue(activity.getCurrentFragment() instanceof CardListFragment);
        // The wizard finishes on an empty card list, and a new DataModel can unlock the stored
        // database with the chosen password.
        assertEquals(0, ((android.widget.ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        DataModel model = new DataModel();
        model.unlock("secret1");
        assertFalse(model.isLocked());
    }

    @Test
    public void signingUpWithAnEmailShowsTheSyncId() {
        DaggerActivity activity = TestSupport.startActivity();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.wiznew_welcome_email, "not an email");
        next(activity);
        // Text that is not an email address keeps the wizard on the welcome page and shows its
        // error.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wiznew_welcome_errortext).getVisibility());
        type(root, R.id.wiznew_welcome_email, "me@example.org");
        next(activity);
        type(root, R.id.wiznew_assignpw_text, "secret1");
        type(root, R.id.wiznew_assign_confirmpw_text, "secret1");
        ((CheckBox) activity.findViewById(R.id.wiznew_check_license_agreement)).setChecked(true);
        next(activity);
        TestSupport.waitFor(() -> activity.findViewById(R.id.wiznew_signup_finished_id_message) != null);
        String message = ((TextView) activity.findViewById(R.id.wiznew_signup_finished_id_message)).getText().toString();
        // The sync id the activity shows is the one the service returned for this sign-up.
        assertEquals(activity.getString(R.string.wiznew_string_signup_done_syncid, "1000001"), message);
        // no local backup, which would write out the open file, follows the sign-up
        activity.setBackupsEnabled(false);
        next(activity);
        assertEquals("1000001", activity.getAccountInfo().getSyncId());
        assertEquals("me@example.org", activity.getAccountInfo().getEmail());

        // the trial refused the first sync; the account is kept all the same
        DaggerActivity restarted = TestSupport.startActivity();
        unlock("secret1");
        // The sync id is still present after a restart and unlock.
        assertEquals("1000001", restarted.getAccountInfo().getSyncId());
    }

    @Test
    public void wrongPasswordsAreCountedAndSelfDestructErasesTheData() {
        setUpDatabase("secret1");
        DaggerActivity activity = TestSupport.startActivity();
        // With the limit at 2, the second wrong password in a row triggers self-destruct.
        activity.preferences.setSelfDestructAttempts(2);
        unlock("wrong");
        AlertDialog prompt = latestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.error_invalid_password),
                ((TextView) prompt.findViewById(R.id.text_input_error)).getText().toString());
        // A wrong password keeps the prompt open with an error and raises the stored counter to 1.
        assertEquals(1, (int) activity.preferences.getUnsuccessfulLoginAttempts());
        unlock("secret1");
        assertTrue(activity.getCurrentFragment() instanceof CardListFragment);
        // A correct unlock resets the counter to 0.
        assertEquals(0, (int) activity.preferences.getUnsuccessfulLoginAttempts());

        activity = TestSupport.startActivity();
        unlock("wrong");
        unlock("wrong again");
        // Two wrong passwords after the restart reach the limit, so the database file is deleted
        // and the wizard takes over.
        assertFalse(new File(StoragePaths.databasePath).exists());
        assertTrue(activity.getCurrentFragment() instanceof SetupWizardFragment);
    }

    @Test
    public void lockAndAutoLockAskForThePasswordAgain() throws Exception {
        // bought, so that the sync at the end runs
        IabHelper.reportPurchase(new Purchase("passplus_full_android_iap", "order-1", "token-1", 1000L));
        setUpDatabase("secret1");
        org.robolectric.android.controller.ActivityController<DaggerActivity> controller =
                Robolectric.buildActivity(DaggerActivity.class).setup();
        DaggerActivity activity = controller.get();
        TestSupport.idle();
        unlock("secret1");
        shadowOf(activity).clickMenuItem(R.id.menu_lock);
        TestSupport.idle();
        assertTrue(latestDialog().isShowing());
        // Locking removes the current fragment and opens the password dialog.
        assertEquals(null, activity.getCurrentFragment());
        unlock("secret1");
        assertTrue(activity.getCurrentFragment() instanceof CardListFragment);

        activity.preferences.setAutolock(60000L);
        // The last interaction is set to 61 s ago, which is past the 60 s limit, while the
        // activity is paused, so resume finds the lock due.
        controller.pause();
        activity.preferences.setLastInteraction(System.currentTimeMillis() - 61000L);
        controller.resume();
        TestSupport.idle();
        assertEquals(null, activity.getCurrentFragment());
        assertTrue(latestDialog().isShowing());

        // an auto-lock due while a sync runs is skipped
        S3StandIn s3 = new S3StandIn().start();
        System.setProperty("pwp.s3.endpoint", s3.endpoint());
        try {
            unlock("secret1");
            // With auto-lock at 0 the lock would be due at once, and the sync started next is what
            // keeps it from happening.
            activity.preferences.setAutolock(0L);
            activity.completeSetup(EMAIL, SYNC_ID, null);
            // Once the local sync file exists the sync is under way, so the pause and resume below
            // happen during it.
            TestSupport.waitFor(() -> new File(StoragePaths.localSyncDbPath).exists());
            controller.pause().resume();
            assertTrue(activity.getCurrentFragment() instanceof CardListFragment);
            TestSupport.waitFor(() -> activity.preferences.getActiveSyncTime() != null
                    && !activity.preferences.getActiveSyncTime().equals(activity.getString(R.string.string_never)));
        } finally {
            System.clearProperty("pwp.s3.endpoint");
            s3.stop();
        }
    }

    @Test
    public void anErrorShowsASnackbarThenTheFullMessage() {
        DaggerActivity activity = TestSupport.startActivity();
        // Error 1001 is expected to produce the invalid-password title in the snackbar, with a
        // view-log action.
        activity.reportError(new com.quanetro.pwp.error.PWPException(1001));
        TestSupport.idle();
        TextView snackText = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_invalid_password_title), snackText.getText().toString());
        assertEquals(activity.getString(R.string.error_view_log),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_action)).getText().toString());
        // Moving the main looper forward 5 seconds lets the snackbar time out, after which the
        // full message dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog full = latestDialog();
        assertTrue(full.isShowing());
        assertTrue(TestSupport.texts(full.getWindow().getDecorView()).contains(
                activity.getString(R.string.error_invalid_password_title) + "\n\n" + activity.getString(R.string.error_invalid_password)));
    }

    /**
     * These match the address used for sign-up and the sync id that the service hands out.
     */
    static final String EMAIL = "me@example.org";
    static final String SYNC_ID = "1000001";

    @Test
    public void syncAsksForTheCloudPasswordThenShowsTheMergedCards() throws Exception {
        S3StandIn s3 = new S3StandIn().start();
        System.setProperty("pwp.s3.endpoint", s3.endpoint());
        try {
            // bought, so the trial does not stop the sync
            IabHelper.reportPurchase(new Purchase("passplus_full_android_iap", "order-1", "token-1", 1000L));
            DaggerActivity activity = setUpDatabase("mine");
            // Another device stores a card under the password "theirs" for the same account, so
            // the sync has to ask for that password.
            TestSupport.syncOtherDevice(StoragePaths.databasePath + ".other", "theirs", EMAIL, SYNC_ID, "From the other device");

            activity.completeSetup(EMAIL, SYNC_ID, null);
            // The test waits for the dialog that asks for the cloud password in particular, not
            // for any dialog that happens to be open.
            TestSupport.waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                    && latestDialog().findViewById(android.R.id.message) != null
                    && activity.getString(R.string.sync_password_message).equals(
                            ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString()));
            AlertDialog ask = latestDialog();
            EditText input = (EditText) TestSupport.find(ask.getWindow().getDecorView(), EditText.class);
            input.setText("theirs");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> activity.preferences.getActiveSyncTime() != null
                    && !activity.preferences.getActiveSyncTime().equals(activity.getString(R.string.string_never)));
            // After the sync the cloud password is kept as a pending change for the local
            // database.
            assertEquals("theirs", activity.pendingPasswordChange);
            TestSupport.idle();
            assertTrue(TestSupport.texts(activity.findViewById(R.id.list)).contains("From the other device"));
        } finally {
            IabHelper.reportPurchase(null);
            System.clearProperty("pwp.s3.endpoint");
            s3.stop();
        }
    }

    @Test
    public void cancellingTheSyncDialogEndsTheSyncWithItsError() throws Exception {
        S3StandIn s3 = new S3StandIn().start();
        System.setProperty("pwp.s3.endpoint", s3.endpoint());
        try {
            IabHelper.reportPurchase(new Purchase("passplus_full_android_iap", "order-1", "token-1", 1000L));
            DaggerActivity activity = setUpDatabase("mine");
            activity.completeSetup(EMAIL, SYNC_ID, null);
            TestSupport.idle();
            android.app.ProgressDialog progress = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
            // Cancelling only after the local sync file exists makes sure a running sync is what
            // gets stopped.
            TestSupport.waitFor(() -> new File(StoragePaths.localSyncDbPath).exists());
            // Pressing cancel first changes the progress title to the cancelling text; the dialog
            // closes and the snackbar shows only once the sync ends.
            progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(activity.getString(R.string.sync_dialog_cancelling_title),
                    shadowOf(progress).getTitle().toString());
            TestSupport.waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
            assertEquals(activity.getString(R.string.error_sync_cancelled_title),
                    ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
            assertFalse(progress.isShowing());
        } finally {
            IabHelper.reportPurchase(null);
            System.clearProperty("pwp.s3.endpoint");
            s3.stop();
        }
    }

    @Test
    public void wizDebugActivityDeletesTheDatabaseAndStartsTheWizard() {
        setUpDatabase("secret1");
        assertTrue(new File(StoragePaths.databasePath).exists());
        // Just starting WizDebugActivity deletes the database and shows the wizard.
        WizDebugActivity activity = Robolectric.buildActivity(WizDebugActivity.class).setup().get();
        TestSupport.idle();
        assertFalse(new File(StoragePaths.databasePath).exists());
        assertTrue(activity.getCurrentFragment() instanceof SetupWizardFragment);
    }
}
