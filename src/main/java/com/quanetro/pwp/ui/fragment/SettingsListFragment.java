/*
 * Builds the settings screen as a list of section headers and entries, where each entry names the
 * settings fragment class it opens, and hands that list to a SettingsListAdapter constructed with
 * this fragment. Each header's position counts all headers and entries added before it, so it
 * indexes the combined list of rows. On tablets, refresh opens the first entry in the preferences
 * pane, and setSelected reports selections to the hosting activity. A global layout listener is
 * added when the view is created and removed when it is destroyed; it scrolls back to
 * scrollPosition after layout. A long-click listener opens a developer unlock dialog that, on a
 * matching code, tells the activity a purchase was restored.
 */
package com.quanetro.pwp.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.activity.ModelListener;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.settings.AboutFragment;
import com.quanetro.pwp.ui.settings.AutoLinkSettings;
import com.quanetro.pwp.ui.settings.AutoLockFragment;
import com.quanetro.pwp.ui.settings.ChangePasswordSettings;
import com.quanetro.pwp.ui.settings.GeneratePasswordSettings;
import com.quanetro.pwp.ui.settings.LocalBackupFragment;
import com.quanetro.pwp.ui.settings.CategoryManageFragment;
import com.quanetro.pwp.ui.settings.HelpSettings;
import com.quanetro.pwp.ui.settings.SelfDestructFragment;
import com.quanetro.pwp.ui.settings.StoreFragment;
import com.quanetro.pwp.ui.settings.SyncLogFragment;
import com.quanetro.pwp.ui.settings.SyncSettingsFragment;
import com.quanetro.pwp.ui.settings.TrialFragment;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.SettingsItem;
import com.quanetro.pwp.util.TextIntPair;

import java.util.ArrayList;

public class SettingsListFragment extends BaseCardFragment implements CardHost {
    /**
     * Section headings paired with the index each occupies among all rows (headers plus entries);
     * rebuilt from scratch on every onCreateView.
     */
    ArrayList<TextIntPair> headers;
    /**
     * Settings entries in display order; null until onCreateView has run, and rebuilt each time it
     * runs.
     */
    ArrayList<SettingsItem> items;

    /**
     * Last chosen card; it outlives view rebuilds and is sent to the activity again in
     * onActivityCreated.
     */
    com.quanetro.pwp.model.Guid selected;
    View rootView;
    /**
     * List position to return to after layout; any negative value, including the initial -1, skips
     * the scroll.
     */
    int scrollPosition = -1;
    Typeface typeface = Typeface.create("sans-serif-light", Typeface.BOLD);
    /**
     * Held so removeLayoutListener detaches the same instance addLayoutListener registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public void clearContent() {
    }

    /**
     * Stores the selection and forwards it to the activity; the cast requires the activity to
     * implement ModelListener, and while detached only the field changes.
     */
    public void setSelected(com.quanetro.pwp.model.Guid item) {
        selected = item;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((ModelListener)activity).onCardSelected(selected);
        }
    }

    @Override
    public Integer getMenuId() {
        // no menus here.
        return R.menu.none;
    }


    @Override
    public String getTitle() {
        return getString(R.string.menu_settings);
    }

    @Override
    public com.quanetro.pwp.model.Guid getCurrentCard() {
        return selected;
    }

    /**
     * On tablets this opens the first entry in the activity's preferences pane and marks it
     * selected without calling onCardSelected; phones do nothing. items must already be built by
     * onCreateView, or items.size() throws.
     */
    @Override
    public void refresh() {
        DaggerActivity activity = ((DaggerActivity)this.getActivity());

        if (activity.isTablet()) {
            if (items.size() > 0) {
                SettingsItem first = items.get(0);
                activity.openPreferences(first.createFragment());
                selected = first.guid;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Re-sends a selection kept from before the view was recreated, now that the activity
        // exists.
        if (selected != null) {
            setSelected(selected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nothing to show; headers, items and rootView then stay unset.
        if (container == null) {
            return null;
        }
        View v;
        // Tablet and phone layouts differ, but both must contain every id looked up below.
        if (AndroidUtils.isTablet()) {
            v = inflater.inflate(
                    R.layout.list_fragment_tablet,
                    null, false);
        } else {
            v = inflater.inflate(
                    R.layout.list_fragment,
                    null, false);
        }

        // Hides parts of the shared list layout this screen does not use; the list always has
        // entries, so the empty view is never needed.
        v.findViewById(android.R.id.empty).setVisibility(View.GONE);
        v.findViewById(R.id.list_fragment_fab).setVisibility(View.GONE);
        v.findViewById(R.id.list_fragment_bottom_fade).setVisibility(View.GONE);

        headers = new ArrayList<com.quanetro.pwp.util.TextIntPair>();
        items = new ArrayList<com.quanetro.pwp.util.SettingsItem>();
        Activity activity = getActivity();


        // Headers and items are added in list order; each header records its
        // position in the combined list of headers and items.
        String general_header = activity.getResources().getString(R.string.general_setting_heading);
        // The first header always lands at index 0, since nothing precedes it.
        headers.add(new TextIntPair(general_header, headers.size() + items.size()));
        items.add(new SettingsItem(R.string.setting_about_screen_name, R.string.setting_about_subtitle, AboutFragment.class.getName()));
        items.add(new SettingsItem(R.string.setting_autolink_label, R.string.setting_auto_link_subtitle, AutoLinkSettings.class.getName()));
        items.add(new SettingsItem(R.string.setting_local_backup_name, R.string.setting_local_backup_subtitle, LocalBackupFragment.class.getName()));
        items.add(new SettingsItem(R.string.setting_manage_categories_name, R.string.setting_manage_categories_subtitle, CategoryManageFragment.class.getName()));
        items.add(new SettingsItem(R.string.help_screen_name, R.string.setting_online_help_subtitle, HelpSettings.class.getName()));
        items.add(new SettingsItem(R.string.setting_store_name, R.string.setting_store_subtitle, StoreFragment.class.getName()));
        // The trial entry appears only when no purchase is required. With it there are seven
        // general entries, so the security header gets 1 + 7 = 8; without it, 1 + 6 = 7.
        if (!getMainActivity().isPurchaseRequired()) {
            items.add(new SettingsItem(R.string.setting_trial_name, R.string.setting_trial_subtext, TrialFragment.class.getName()));
        }

        String security_header = activity.getResources().getString(R.string.security_setting_heading);
        headers.add(new TextIntPair(security_header, headers.size() + items.size()));
        items.add(new SettingsItem(R.string.setting_auto_lock_name, R.string.setting_auto_lock_subtitle, AutoLockFragment.class.getName()));
        items.add(new SettingsItem(R.string.setting_change_password_name, R.string.setting_change_pw_subtitle, ChangePasswordSettings.class.getName()));
        items.add(new SettingsItem(R.string.setting_self_destruct_name, R.string.setting_self_destruct_subtitle, SelfDestructFragment.class.getName()));
        items.add(new SettingsItem(R.string.setting_generate_pw, R.string.setting_generate_pw_desc, GeneratePasswordSettings.class.getName()));


        String sync_header = activity.getResources().getString(R.string.sync_setting_heading);
        // After four security entries, the sync header gets 2 + 11 = 13 with the trial entry, or 2
        // + 10 = 12 without.
        headers.add(new TextIntPair(sync_header, headers.size() + items.size()));
        items.add(new SettingsItem(R.string.setting_sync_log_name, R.string.setting_sync_log_subtitle, SyncLogFragment.class.getName()));
        items.add(new SettingsItem(R.string.setting_sync_name, R.string.setting_sync_settings_subtitle, SyncSettingsFragment.class.getName()));

        ListView listView = setUpList(v);
        listView.setItemsCanFocus(true);

        // Kept for the layout listener's delayed scroll and for removing that listener in
        // onDestroyView.
        rootView = v;
        addLayoutListener();
        return v;
    }

    @Override
    public void onDestroyView() {
        // The super call runs first. Any failure in teardown is logged rather than rethrown,
        // including removal when onCreateView returned null and rootView was never set.
        try {
            super.onDestroyView();
            removeLayoutListener();
        } catch (Throwable t) {
            ErrorLog.logException(t);
        }
    }


    private ListView setUpList(View v) {
        // The adapter is given this fragment as its host along with the view's context.
        SettingsListAdapter adapter = new SettingsListAdapter(this, v.getContext());

        ListView listView = (ListView) v.findViewById(R.id.list);
        listView.setFastScrollEnabled(false);
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            showDeveloperUnlockDialog();
            return true;
        }
    };

    /**
     * Compares a row title with the store entry's localized name, ignoring case; title must not be
     * null.
     */
    boolean isStoreSetting(String title) {
        String store = getActivity().getString(R.string.setting_store_name);
        if (title.equalsIgnoreCase(store)) {
            return true;
        }
        return false;
    }


    private void addLayoutListener() {

        // Fires on every global layout pass, not just the first, so each pass schedules another
        // delayed scroll while scrollPosition is non-negative.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try {
                    // Wait briefly before scrolling to the saved list position.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rootView != null) {
                                if (scrollPosition >= 0) {
                                    ListView listView = (ListView) rootView.findViewById(R.id.list);
                                    // Places the saved row 60dp below the top of the list rather
                                    // than flush against it.
                                    listView.smoothScrollToPositionFromTop(scrollPosition, AndroidUtils.dpToPx(60));
                                }
                            }
                        }
                    }, 250);
                } catch (Throwable t) {
                    ErrorLog.logException(t);
                }
            }
        };

        // Must be paired with removeLayoutListener so the observer does not keep calling back
        // after the view is gone.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void removeLayoutListener() {

        // Devices below API level 16 only have the older removal method
        if (Build.VERSION.SDK_INT < 16)
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        else
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }


    /**
    * Shows a dialog that unlocks the app with an email and a matching unlock code.
    */

    void showDeveloperUnlockDialog() {
        // The dialog content is built in code: a vertical layout with 20dp padding on every side,
        // a spacer, then the email and code fields.
        final LinearLayout layout = new LinearLayout(this.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtils.dpToPx(20), AndroidUtils.dpToPx(20), AndroidUtils.dpToPx(20), AndroidUtils.dpToPx(20));
        View view = new View(this.getActivity());
        // The spacer is 280dp wide and 14dp tall, which keeps the dialog content at least 280dp
        // wide.
        layout.addView(view, AndroidUtils.dpToPx(280), AndroidUtils.dpToPx(14));
        final EditText nameField = new EditText(this.getActivity());
        nameField.setHint("Enter Email");
        nameField.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        layout.addView(nameField);
        final EditText codeField = new EditText(this.getActivity());
        codeField.setHint("Enter Unlock Code");
        codeField.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        layout.addView(codeField);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.MaterialDialog_Dark);
        builder.setView(layout);
        builder.setTitle("Developer Unlock");
        // The OK handler shows a progress dialog first, then validates; every outcome dismisses
        // both dialogs.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage("validating code...");
                progressDialog.show();
                try {
                    String name = nameField.getText().toString();
                    String code = codeField.getText().toString();
                    // Blank input throws here, and the catch below reports the message in a toast.
                    if (name == null || code == null || name.length() == 0 || code.length() == 0)
                        throw new RuntimeException("One or more required fields are blank");
                    // Adds up the UTF-16 char values of the email exactly as typed, with no
                    // trimming or case change.
                    int sum = 0;
                    for (int i = 0; i < name.length(); i++) {
                        sum += (int) name.charAt(i);
                    }
                    // The code is the sum of the email's characters between one leading and one trailing character
                    code = code.substring(1);
                    // A one-character code is empty after the first substring, so this line
                    // throws. A two-character code leaves an empty string, which parseInt rejects;
                    // both cases end in the catch.
                    code = code.substring(0, code.length() - 1);
                    // A middle part that is not an integer throws NumberFormatException and is
                    // handled by the catch.
                    if (Integer.parseInt(code) == sum) {
                        // Both the match and the mismatch outcomes wait 3000 ms with the progress
                        // dialog showing; only a match calls onPurchaseRestored on the activity.
                        layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((DaggerActivity) getActivity()).onPurchaseRestored();
                                Toast.makeText(getActivity(), "Success!", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                                dialog.dismiss();
                            }
                        }, 3000);
                    } else {
                        layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Unlock Failed - Invalid Unlock Code!", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                                dialog.dismiss();
                            }
                        }, 3000);
                    }
                } catch (Throwable t) {
                    // Exceptions are reported immediately with their text, without the 3000 ms
                    // delay.
                    t.printStackTrace();
                    Toast.makeText(getActivity(), "Unlock Failed - " + t.toString(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        // The built dialog is shown through BaseDialogFragment rather than calling show on it
        // directly.
        BaseDialogFragment fragment = new BaseDialogFragment();
        fragment.setDialog(builder.create());
        fragment.present();
    }
}
