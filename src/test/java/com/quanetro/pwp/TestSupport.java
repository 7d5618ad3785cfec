package com.quanetro.pwp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanetro.pwp.model.StoragePaths;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared by the tests: a clean app data folder, the activity, and waiting for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * StoragePaths is fixed when its class loads, so every test after the first shares one folder:
     * clear the files the app keeps there.
     */
    public static void clearAppFiles() {
        File files = new File(StoragePaths.databasePath).getParentFile();
        deleteTree(files);
        files.mkdirs();
    }

    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    public static android.app.AlertDialog latestDialog() {
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the newest dialog, of either AlertDialog kind. */
    public static void press(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** Lets the main thread run for the given time: delayed work, layout passes. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static void type(android.view.View root, int id, String text) {
        ((android.widget.EditText) root.findViewById(id)).setText(text);
    }

    public static void next(DaggerActivity activity) {
        activity.findViewById(R.id.wiznew_next_button).performClick();
        idle();
    }

    /** Starts the app and runs the wizard to its end without an email: an empty card list. */
    public static DaggerActivity setUpDatabase(String password) {
        DaggerActivity activity = startActivity();
        next(activity);
        type(activity.getWindow().getDecorView(), R.id.wiznew_assignpw_text, password);
        type(activity.getWindow().getDecorView(), R.id.wiznew_assign_confirmpw_text, password);
        ((android.widget.CheckBox) activity.findViewById(R.id.wiznew_check_license_agreement)).setChecked(true);
        next(activity);
        next(activity);
        return activity;
    }

    /** Saves a one-field card through the editor's path, as the app does. */
    public static com.quanetro.pwp.card.Card saveCard(DaggerActivity activity, String title, String label, String value, int type) {
        activity.openCardEditor(null);
        idle();
        com.quanetro.pwp.card.Card card = activity.findCard(activity.getCurrentCard());
        card.setTitle(title);
        card.getFields().get(0).setLabel(label);
        card.getFields().get(0).setValue(value);
        card.getFields().get(0).setType(type);
        activity.saveCard(card);
        activity.goBack();
        idle();
        return card;
    }

    /**
     * Another device: a database of its own at path with one card, synced to the account. This
     * device's last push date is then cleared, as it has not pushed yet.
     */
    public static void syncOtherDevice(String path, String password, String email, String syncId, String cardTitle) {
        com.quanetro.pwp.model.DataModel other = new com.quanetro.pwp.model.DataModel();
        other.openDatabaseFile(path, password);
        other.setCloudInfo(email, syncId);
        other.getCards();
        com.quanetro.pwp.card.Card card = other.newCardFrom(null);
        card.setTitle(cardTitle);
        other.saveCard(card);
        final boolean[] done = new boolean[1];
        other.startSync(new com.quanetro.pwp.model.SyncListener() {
            @Override
            public void onPasswordRequested(com.quanetro.pwp.model.PasswordHolder holder) {
            }

            @Override
            public void onSyncError(com.quanetro.pwp.error.PWPException error, boolean gotDb, String pw) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        other.lock();
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("SyncEnginePrefs", 0).edit().clear().commit();
    }

    /** Opens the settings list from the menu and taps (or long-presses) the row with this title. */
    public static android.view.View openSetting(DaggerActivity activity, int title, boolean longPress) {
        if (!(activity.getVisibleFragment() instanceof com.quanetro.pwp.ui.fragment.SettingsListFragment)) {
            org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.menu_settings);
            idle();
        }
        android.widget.ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(activity.getString(title))) {
                if (longPress) {
                    row.performLongClick();
                } else {
                    row.performClick();
                }
            }
        }
        idleFor(100);
        return activity.getCurrentFragment().getView();
    }

    /** Answers the master password prompt. */
    public static void unlock(String password) {
        android.app.AlertDialog prompt = latestDialog();
        type(prompt.getWindow().getDecorView(), R.id.text_input_value, password);
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The main activity, created as the app starts it. */
    public static DaggerActivity startActivity() {
        DaggerActivity activity = Robolectric.buildActivity(DaggerActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view.getVisibility() == android.view.View.VISIBLE) {
            if (view instanceof android.widget.TextView) {
                texts.add(((android.widget.TextView) view).getText().toString());
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The first view of the type under the view, depth first. */
    public static android.view.View find(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
