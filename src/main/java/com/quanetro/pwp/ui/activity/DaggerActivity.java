/*
 * Runs the whole app in one activity, which keeps a static instance that other classes reach
 * through getInstance. A DataModel holds the database, and the activity keeps it behind the master
 * password prompt. That prompt counts failed attempts toward a self-destruct wipe, and the model
 * is relocked on resume once the autolock timeout has passed since the last pause. Screens are
 * swapped through showRoot, addFragment and replaceFragment, with a detail pane on tablets, and
 * the title and menu follow the fragment on top. Saving, syncing, ads and trial warnings all
 * depend on isPurchaseRequired and on the days left in the trial.
 */
package com.quanetro.pwp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.quanetro.pwp.ads.AdManager;
import com.quanetro.pwp.card.AccountInfo;
import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.card.FailureCallback;
import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.iap.IapPrefs;
import com.quanetro.pwp.model.DataModel;
import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.model.PasswordHolder;
import com.quanetro.pwp.model.SyncListener;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseFragment;
import com.quanetro.pwp.ui.fragment.CardFragment;
import com.quanetro.pwp.ui.fragment.CardListFragment;
import com.quanetro.pwp.ui.fragment.DetailFragment;
import com.quanetro.pwp.ui.fragment.ListPopupDialog;
import com.quanetro.pwp.ui.fragment.ScrollState;
import com.quanetro.pwp.ui.fragment.SettingsListFragment;
import com.quanetro.pwp.ui.fragment.TextDialogFragment;
import com.quanetro.pwp.ui.fragment.TextInputCallback;
import com.quanetro.pwp.ui.fragment.TextInputDialogFragment;
import com.quanetro.pwp.ui.fragment.wiz.SetupWizardFragment;
import com.quanetro.pwp.ui.settings.BaseSettingsFragment;
import com.quanetro.pwp.ui.settings.CategoryManageFragment;
import com.quanetro.pwp.ui.settings.StoreFragment;
import com.quanetro.pwp.ui.settings.SyncLogFragment;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.AppSettings;
import com.quanetro.pwp.util.BackgroundTaskRunner;
import com.quanetro.pwp.util.ErrorCallback;
import com.quanetro.pwp.util.WebServiceClient;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * The main activity: the setup wizard on first start, otherwise the master password prompt, then
 * the card list, card view and editor, the settings pages, sync, trial, store and ads.
 */
public class DaggerActivity extends DaggerBillingGoogle implements ModelListener, SyncListener {

    /**
     * Only onCreate sets this, and it is never cleared here, so it refers to the most recently
     * created activity.
     */
    private static DaggerActivity instance;

    AppSettings preferences;
    Handler handler;
    FragmentManager fragmentManager;
    SearchView searchView;
    /**
     * Starts empty rather than null, so getSearchQuery never returns null before a search is
     * typed.
     */
    String searchQuery = "";
    View syncImage;
    String pendingPasswordChange;

    private DataModel dataModel;
    /**
     * The card chosen last. The edit and delete menu items act on it, and a successful delete sets
     * it back to null.
     */
    private Guid currentCard;
    /**
     * Null at first and again after any category is deleted. Otherwise it holds the Category
     * picked in chooseFilter, which may be one of the three built-in entries.
     */
    private Category currentFilter;
    private ScrollState listScrollState;
    private BackgroundTaskRunner taskRunner;
    /**
     * Non-null only while a sync started by syncForced is running. onSyncError clears it, and
     * onResume skips autolock while it is set.
     */
    private SyncProgressDialog syncDialog;
    /**
     * Makes updateAds load the banner at most once per activity.
     */
    private boolean adsStarted;

    public static DaggerActivity getInstance() {
        return instance;
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first: restored fragments, AppSettings and the dialogs ask for the instance.
        instance = this;
        preferences = new AppSettings(this);
        handler = new Handler();
        dataModel = new DataModel();
        // Runs after the fields above are set, because super.onCreate may recreate saved fragments
        // that already read them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        fragmentManager = getSupportFragmentManager();
        taskRunner = new BackgroundTaskRunner(this);
        WebServiceClient.initAuthToken();
        findViewById(R.id.loading_ad_image).setOnClickListener(new DaggerActivity$36(this));
        updateAds();

        // With no database file the setup wizard comes first, and completeSetup later unlocks or
        // creates the database. Otherwise nothing is shown until the password prompt succeeds.
        if (!dataModel.databaseExists()) {
            showRoot(new SetupWizardFragment());
        } else {
            askMasterPassword();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-lock: the time away is measured against the timeout when the app returns. It is
        // skipped while a sync (its dialog showing) runs, as the model can't be locked then.
        long timeout = preferences.getAutolock();
        // A timeout of -1 turns autolock off. Example: with a timeout of 300000 ms, a pause at
        // time t and a resume at t+300000, the gap is 300000 >= 300000, so the app locks.
        if (syncDialog == null && !dataModel.isLocked() && timeout != -1
                && System.currentTimeMillis() - preferences.getLastInteraction() >= timeout) {
            lock();
        }
        // The trial state is fetched at most once every 86400000 ms (one day), and only while
        // isPurchaseRequired is false. The sync id is empty if the model is locked.
        if (!isPurchaseRequired() && System.currentTimeMillis() - preferences.getTrialLastContact() > 86400000L) {
            WebServiceClient.getTrialState(this, getAccountInfo().getSyncId(), new DaggerActivity$35(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stamped on every pause, and onResume measures the autolock gap from this value.
        preferences.setLastInteraction(System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().destroyBanner();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BaseFragment current = getCurrentFragment();
        // The wizard handles Back itself. Other screens pop the back stack, and an empty stack
        // closes the app.
        if (current instanceof SetupWizardFragment) {
            current.onBackPressed();
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            goBack();
        } else {
            closeApp();
        }
    }

    // ------------------------------------------------------------------ state

    public Handler getHandler() {
        return handler;
    }

    public AppSettings getPreferences() {
        return preferences;
    }

    public boolean isTablet() {
        return AndroidUtils.isTablet();
    }

    public boolean isDatabaseCreated() {
        return dataModel.databaseExists();
    }

    // ------------------------------------------------------------------ unlock, lock, setup

    private void askMasterPassword() {
        final TextInputDialogFragment prompt = new TextInputDialogFragment();
        prompt.configure(getString(R.string.unlock_title), getString(R.string.unlock_hint), null, new TextInputCallback() {
            @Override
            public void onInput(EditText text) {
                try {
                    // Only error code 1001 counts as a failed attempt and shows the invalid
                    // password message. Any other error is reported and leaves the counter
                    // unchanged.
                    dataModel.unlock(text.getText().toString());
                } catch (PWPException e) {
                    if (e.getErrorCode() != 1001) {
                        reportError(e);
                        return;
                    }
                    preferences.incrementUnsuccessfulLoginAttempts();
                    int limit = preferences.getSelfDestructAttempts();
                    // A limit of -1 turns self-destruct off. Example: with a limit of 5, the fifth
                    // failure in a row makes the count 5 >= 5, so the database is wiped and the
                    // prompt closes.
                    if (limit != -1 && preferences.getUnsuccessfulLoginAttempts() >= limit) {
                        selfDestruct();
                        prompt.dismiss();
                    } else {
                        text.setText("");
                        prompt.showError(R.string.error_invalid_password);
                    }
                    return;
                }
                // A successful unlock resets the counter, so the limit only counts failures in a
                // row.
                preferences.setUnsuccessfulLoginAttempts(0);
                prompt.dismiss();
                showCardList();
                syncIfNeeded();
            }
        });
        prompt.setPasswordInput();
        // Back and outside touches can't close the prompt, so it goes away only through dismiss
        // calls, which the dismiss listener below checks.
        prompt.setCancelable(false);
        prompt.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // cancelled while locked: the app closes
                if (dataModel.isLocked() && dataModel.databaseExists()) {
                    closeApp();
                }
            }
        });
        prompt.present();
    }

    private void selfDestruct() {
        // After the wipe the counter is reset, so a new database doesn't inherit the old failures.
        // The wizard then replaces every screen.
        dataModel.wipe();
        preferences.setUnsuccessfulLoginAttempts(0);
        Toast.makeText(this, R.string.self_destruct_done, Toast.LENGTH_LONG).show();
        showRoot(new SetupWizardFragment());
    }

    /** Locks the model and asks for the master password again. */
    void lock() {
        // Locking when already locked is skipped, but the screens are always cleared and the
        // prompt is shown again.
        if (!dataModel.isLocked()) {
            dataModel.lock();
        }
        // Passing null removes every fragment, so no card content stays on screen behind the
        // prompt.
        showRoot(null);
        askMasterPassword();
    }

    public void openWizard() {
        addFragment(new SetupWizardFragment());
    }

    /**
     * Ends the wizard. Without a database it is created under the passphrase; an email and sync id
     * become the sync account, and the first sync follows.
     */
    public void completeSetup(String email, String syncId, String passphrase) {
        try {
            // If a database already exists the passphrase is not used here.
            if (!dataModel.databaseExists()) {
                dataModel.unlock(passphrase);
            }
            // The account is stored only if both values are given, but the first sync needs only
            // the email. syncForced then returns early if the stored account is not valid.
            if (email != null && syncId != null) {
                dataModel.setCloudInfo(email, syncId);
                preferences.setActiveSyncAccount(email);
            }
            showCardList();
            if (email != null) {
                syncForced();
            }
        } catch (Throwable t) {
            // Any failure here, unlock included, is reported rather than passed back to the
            // wizard.
            reportError(t);
        }
    }

    public void closeApp() {
        finish();
    }

    // ------------------------------------------------------------------ navigation

    /** Replaces everything shown with this fragment, with an empty back stack. */
    private void showRoot(BaseFragment fragment) {
        // Pops every back stack entry at once, because the null name is combined with the
        // inclusive flag.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (isTablet()) {
            Fragment detail = fragmentManager.findFragmentById(R.id.detail_container);
            if (detail != null) {
                // Committed now so the detail pane is empty before the main pane changes. State
                // loss is allowed so this still works after the instance state has been saved.
                fragmentManager.beginTransaction().remove(detail).commitNowAllowingStateLoss();
            }
        }
        Fragment main = fragmentManager.findFragmentById(R.id.main_content);
        if (fragment != null) {
            replaceFragment(R.id.main_content, fragment, false);
        } else if (main != null) {
            // With a null fragment the main pane is just emptied, which is the path lock uses.
            fragmentManager.beginTransaction().remove(main).commitNowAllowingStateLoss();
        }
        // The title and menu now come from the new top fragment, or the title falls back to the
        // app name when there is none.
        refreshUi(true);
    }

    private void showCardList() {
        showRoot(new CardListFragment());
        // The cast works because replaceFragment has already run executePendingTransactions, so
        // the new list is in main_content.
        if (isTablet()) {
            ((CardListFragment) fragmentManager.findFragmentById(R.id.main_content)).refresh();
        }
    }

    public void addFragment(BaseFragment fragment) {
        BaseFragment current = getCurrentFragment();
        if (current != null) {
            // The keyboard is hidden first and the fragment is shown from the callback. With
            // nothing on screen, it is shown at once.
            current.hideKeyboard(new ShowFragmentCallback(this, fragment));
        } else {
            new ShowFragmentCallback(this, fragment).onDone();
        }
    }

    public void replaceFragment(int containerId, BaseFragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // State loss is allowed, and the pending transactions are run at once so callers can find
        // the new fragment as soon as this returns.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /** Tablets show cards, the editor and settings pages beside the list. */
    public int getContainerId(BaseFragment fragment) {
        boolean detail = fragment instanceof CardFragment || fragment instanceof DetailFragment
                || fragment instanceof BaseSettingsFragment;
        // Phones always use main_content. On tablets, card views, the editor and settings pages go
        // to detail_container.
        return isTablet() && detail ? R.id.detail_container : R.id.main_content;
    }

    /** The fragment on top: the detail pane's on tablets, when it has one. */
    public BaseFragment getCurrentFragment() {
        Fragment fragment = isTablet() ? fragmentManager.findFragmentById(R.id.detail_container) : null;
        if (fragment == null) {
            fragment = fragmentManager.findFragmentById(R.id.main_content);
        }
        // Returns null when neither container holds a fragment. The cast assumes every hosted
        // fragment is a BaseFragment.
        return (BaseFragment) fragment;
    }

    /** The fragment in the list pane. */
    public Fragment getVisibleFragment() {
        return fragmentManager.findFragmentById(R.id.main_content);
    }

    public CardListFragment getMainFragment() {
        Fragment fragment = getVisibleFragment();
        // Null unless the list pane holds a CardListFragment whose view exists, so callers skip
        // list refreshes while that view is gone.
        return fragment instanceof CardListFragment && fragment.getView() != null ? (CardListFragment) fragment : null;
    }

    public void goBack() {
        // An empty back stack closes the app instead of popping anything.
        if (!fragmentManager.popBackStackImmediate()) {
            closeApp();
            return;
        }
        refreshUi(true);
        CardListFragment list = getMainFragment();
        if (list != null) {
            list.refreshView();
        }
    }

    public void closeSetting() {
        goBack();
    }

    /** The title and menu follow the fragment on top; a full refresh also redraws the list pane. */
    public void refreshUi(boolean full) {
        BaseFragment current = getCurrentFragment();
        String title = current != null && current.shouldShowTitle() ? current.getTitle() : null;
        getSupportActionBar().setTitle(title != null ? title : getString(R.string.app_name));
        supportInvalidateOptionsMenu();
        // On tablets the list pane is redrawn as well, unless the list is itself the top fragment.
        if (full && isTablet() && getMainFragment() != null && current != getMainFragment()) {
            getMainFragment().refreshView();
        }
    }

    /** Redraws the current screen's content, after new trial or purchase data. */
    public void refreshViews() {
        BaseFragment current = getCurrentFragment();
        if (current != null && current.getView() != null) {
            current.clearContent();
        }
        supportInvalidateOptionsMenu();
    }

    public void openLog() {
        openPreferences(new SyncLogFragment());
    }

    /** Opens one settings page, over the settings list. */
    public void openPreferences(BaseSettingsFragment page) {
        // The settings list is added only if it isn't visible already.
        if (!(getVisibleFragment() instanceof SettingsListFragment)) {
            addFragment(new SettingsListFragment());
        }
        // The page is posted to the handler so that it is added after this call returns, on top of
        // the settings list.
        handler.post(new AddFragmentTask(this, page));
    }

    public ScrollState getDialogHost() {
        return listScrollState;
    }

    public void setListScrollState(ScrollState state) {
        listScrollState = state;
    }

    // ------------------------------------------------------------------ menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        BaseFragment current = getCurrentFragment();
        // With no fragment shown, for example right after lock, no menu is shown.
        if (current == null) {
            return false;
        }
        getMenuInflater().inflate(current.getMenuId(), menu);
        MenuItem sync = menu.findItem(R.id.menu_sync);
        if (sync != null) {
            syncImage = sync.getActionView().findViewById(R.id.sync_image);
            // The sync item has its own action view, so its clicks arrive through this listener
            // rather than through onOptionsItemSelected.
            sync.getActionView().setOnClickListener(new SyncActionClickListener(this, sync));
        }
        MenuItem search = menu.findItem(R.id.menu_search);
        if (search != null) {
            searchView = (SearchView) search.getActionView();
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
            searchView.setOnSearchClickListener(new SearchOpenListener(this));
            // The search field is visible only if the current fragment allows searching.
            search.setVisible(current.isSearchable());
        }
        current.updateStoreMenu(menu);
        current.updateMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        BaseFragment current = getCurrentFragment();
        if (id == R.id.menu_sync) {
            syncForced();
        } else if (id == R.id.menu_settings) {
            addFragment(new SettingsListFragment());
        } else if (id == R.id.menu_lock) {
            lock();
        } else if (id == R.id.menu_store) {
            openPreferences(new StoreFragment());
        } else if (id == R.id.menu_filter) {
            chooseFilter();
        } else if (id == R.id.menu_edit) {
            showEditor(currentCard);
        } else if (id == R.id.menu_delete_card) {
            confirmDelete();
        } else if (id == R.id.menu_add_category) {
            ((CategoryManageFragment) current).showAddCategoryDialog();
        } else if (id == R.id.menu_email_log) {
            ((SyncLogFragment) current).emailLog();
        } else if (id == R.id.menu_clear_log) {
            ((SyncLogFragment) current).clearLog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void chooseFilter() {
        final ArrayList<Category> filters = new ArrayList<Category>();
        // Three built-in entries, each made with -1, come first, so real categories start at
        // position 3. Example: with categories Work and Home, position 3 picks Work.
        filters.add(new Category(getString(R.string.filter_all), -1));
        filters.add(new Category(getString(R.string.filter_favorites), -1));
        filters.add(new Category(getString(R.string.filter_recent), -1));
        filters.addAll(getCategories());
        String[] names = new String[filters.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = filters.get(i).getName();
        }
        final ListPopupDialog popup = new ListPopupDialog();
        popup.showList(names, getString(R.string.menu_filter), findViewById(R.id.toolbar), 0x10, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // The chosen Category object itself becomes the filter, which the list reads
                // through getCurrentFilter.
                currentFilter = filters.get(position);
                CardListFragment list = getMainFragment();
                if (list != null) {
                    list.refreshList();
                    refreshUi(false);
                }
            }
        }).present();
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this, R.style.MaterialDialog_Dark)
                .setMessage(R.string.delete_card_confirm)
                .setPositiveButton(R.string.string_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The card is deleted first. Then the card view is closed if it is on
                            // top, and the list is refreshed.
                            dataModel.deleteCard(currentCard);
                            currentCard = null;
                            if (getCurrentFragment() instanceof CardFragment) {
                                goBack();
                            }
                            CardListFragment list = getMainFragment();
                            if (list != null) {
                                list.refreshList();
                            }
                        } catch (Throwable t) {
                            reportError(t);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_option, null)
                .show();
    }

    // ------------------------------------------------------------------ cards

    public ArrayList<Card> getCards() {
        return dataModel.getCards();
    }

    public Card findCard(Guid guid) {
        try {
            return dataModel.getCard(guid);
        } catch (PWPException e) {
            // A PWPException from the model yields null, so callers must handle a missing card.
            return null;
        }
    }

    /**
     * Saves a card (also from a background task), then syncs when auto-sync is on; after the trial
     * has ended the save is done and warned about instead.
     */
    public void saveCard(Card card) {
        // The save runs on the caller's thread. The warning and sync are posted to the handler,
        // which was made on the UI thread in onCreate, so the dialogs appear there.
        dataModel.saveCard(card);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The warning needs three things: not bought, no trial days left, and the warning
                // not silenced. syncIfNeeded itself skips the sync after the trial.
                if (!isPurchaseRequired() && isTrialOver() && !preferences.isTrialSaveDontShow()) {
                    showTrialWarning(1);
                }
                syncIfNeeded();
            }
        });
    }

    public Guid getCurrentCard() {
        return currentCard;
    }

    /** A card chosen in the list is shown; the settings list reports its choices here too. */
    @Override
    public void onCardSelected(Guid card) {
        // While the settings list is visible, its choices arrive here too and must not open a
        // card.
        if (getVisibleFragment() instanceof SettingsListFragment) {
            return;
        }
        currentCard = card;
        // The card is shown by a posted task, after the current click handling finishes.
        handler.post(new ShowCardTask(this));
    }

    public void showCard(Guid card) {
        CardFragment fragment = new CardFragment();
        fragment.setCard(card);
        addFragment(fragment);
    }

    public void showCardEditor(Guid card) {
        onCardSelected(card);
    }

    private void showEditor(Guid card) {
        currentCard = card;
        handler.post(new ShowDetailTask(this));
    }

    /** A new card from the template, or a blank one for null, opened in the editor. */
    public void openCardEditor(Guid template) {
        // The new card is created in the model first, and the editor is opened by its GUID.
        showEditor(dataModel.newCardFrom(template).getGuid());
    }

    public void refreshCurrentCard() {
        BaseFragment current = getCurrentFragment();
        if (current instanceof CardFragment) {
            current.clearContent();
        }
    }

    public void onAddClicked() {
        CardListFragment list = getMainFragment();
        if (list != null) {
            list.showTemplateDialog(dataModel.getTemplates());
        }
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public Category getCurrentFilter() {
        return currentFilter;
    }

    /** Runs the work off the main thread behind a progress dialog, then redraws the screen. */
    public void runWithProgress(Runnable work) {
        // The callback also runs on success, with null, and the list pane is redrawn either way.
        taskRunner.runWithProgress(work, new ErrorCallback() {
            @Override
            public void onError(Throwable t) {
                if (t != null) {
                    reportError(t);
                }
                CardListFragment list = getMainFragment();
                if (list != null) {
                    list.refreshView();
                }
            }
        }, getString(R.string.please_wait));
    }

    public String generatePassword() {
        String lower = "abcdefghijklmnopqrstuvwxyz";
        String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String digits = "0123456789";
        String symbols = "!@#$%^&*()-_=+[]{};:,.?/";
        ArrayList<String> sets = new ArrayList<String>();
        sets.add(lower);
        if (preferences.isGeneratePwMixed()) {
            sets.add(upper);
        }
        if (preferences.isGeneratePwAlphanum()) {
            sets.add(digits);
        }
        if (preferences.isGeneratePwSymbols()) {
            sets.add(symbols);
        }
        SecureRandom random = new SecureRandom();
        int min = preferences.getGeneratePwMin();
        // The length is picked uniformly from min to max inclusive. Example: min 8 and max 12 give
        // nextInt(5), so a length of 8 to 12. If max is below min, nextInt gets a bound of zero or
        // less and throws.
        int length = min + random.nextInt(preferences.getGeneratePwMax() - min + 1);
        String all = android.text.TextUtils.join("", sets);
        // one character of each chosen kind, the rest from all of them, then shuffled
        char[] password = new char[length];
        for (int i = 0; i < length; i++) {
            // Each of the first sets.size() positions takes one character from a different chosen
            // set, so every chosen kind appears when the length is at least the number of sets.
            // Example: lower, upper and digits with length 10 give one lowercase, one uppercase,
            // one digit, then seven characters from all 62.
            String set = i < sets.size() ? sets.get(i) : all;
            password[i] = set.charAt(random.nextInt(set.length()));
        }
        // A Fisher–Yates shuffle moves the guaranteed characters away from the front.
        for (int i = length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            char c = password[i];
            password[i] = password[j];
            password[j] = c;
        }
        return new String(password);
    }

    // ------------------------------------------------------------------ categories

    public ArrayList<Category> getCategories() {
        return dataModel.getCategories();
    }

    public void addCategory(String name) {
        dataModel.addCategory(name);
    }

    public void renameCategory(Category category) {
        dataModel.renameCategory(category);
    }

    public void deleteCategory(Category category) {
        dataModel.deleteCategory(category);
        // The filter is cleared because it may refer to the deleted category.
        currentFilter = null;
    }

    // ------------------------------------------------------------------ settings

    public boolean isBackupsEnabled() {
        return preferences.isAutobackup();
    }

    public void setBackupsEnabled(boolean enabled) {
        preferences.setAutobackup(enabled);
    }

    public boolean isAutoSyncEnabled() {
        return preferences.isAutosync();
    }

    public void setAutoSyncEnabled(boolean enabled) {
        preferences.setAutosync(enabled);
    }

    public Long getInactivityTimeout() {
        return preferences.getAutolock();
    }

    public void setInactivityTimeout(Long timeout) {
        preferences.setAutolock(timeout);
    }

    public Integer getRetryLimit() {
        return preferences.getSelfDestructAttempts();
    }

    public void setRetryLimit(Integer limit) {
        preferences.setSelfDestructAttempts(limit);
    }

    public boolean isHidingCardsEnabled() {
        return preferences.isHidePassword();
    }

    public boolean isAutoLinkPhoneEnabled() {
        return preferences.isAutolinkTelephone();
    }

    public void setAutoLinkPhoneEnabled(boolean enabled) {
        preferences.setAutolinkTelephone(enabled);
    }

    public boolean isAutoLinkEmailEnabled() {
        return preferences.isAutolinkEmail();
    }

    public void setAutoLinkEmailEnabled(boolean enabled) {
        preferences.setAutolinkEmail(enabled);
    }

    public boolean isAutoLinkUrlEnabled() {
        return preferences.isAutolinkWebsite();
    }

    public void setAutoLinkUrlEnabled(boolean enabled) {
        preferences.setAutolinkWebsite(enabled);
    }

    public AppSettings getGeneratorSettings() {
        return preferences;
    }

    public boolean isCurrentPassword(String password) {
        return dataModel.validatePassword(password);
    }

    public void changePassword(String password) {
        dataModel.changePassword(password);
    }

    /** Restores a local backup: the backup is chosen from a list, then its password is asked. */
    public void chooseBackup() {
        final String[] backups = dataModel.getBackupNames();
        if (backups.length == 0) {
            Toast.makeText(this, R.string.restore_no_backups, Toast.LENGTH_LONG).show();
            return;
        }
        String[] names = new String[backups.length];
        for (int i = 0; i < backups.length; i++) {
            // Each backup name starts with a millisecond timestamp before its first dot, which is
            // shown as a local date and time. The display order is reversed. Example: for backups
            // a, b, c, the names read c, b, a. A name without a dot, or with non-digits before it,
            // makes this line throw.
            names[backups.length - 1 - i] = java.text.DateFormat.getDateTimeInstance().format(
                    new java.util.Date(Long.parseLong(backups[i].substring(0, backups[i].indexOf('.')))));
        }
        final ListPopupDialog popup = new ListPopupDialog();
        popup.showList(names, getString(R.string.restore_choose), findViewById(R.id.toolbar), 0x10, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // This undoes the reversal: position 0 maps to the last backup.
                restoreBackup(backups[backups.length - 1 - position]);
            }
        }).present();
    }

    private void restoreBackup(final String backup) {
        final TextInputDialogFragment prompt = new TextInputDialogFragment();
        prompt.configure(getString(R.string.restore_password_title), getString(R.string.unlock_hint), null, new TextInputCallback() {
            @Override
            public void onInput(EditText text) {
                // The prompt closes before the restore starts. The callback reports both failure
                // and success, the latter as null, and is moved to the UI thread before any toast
                // or error is shown.
                prompt.dismiss();
                dataModel.restoreBackup(backup, text.getText().toString(), new FailureCallback() {
                    @Override
                    public void onFailure(final Throwable error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error != null) {
                                    reportError(error);
                                } else {
                                    Toast.makeText(DaggerActivity.this, R.string.restore_done, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        prompt.setPasswordInput();
        prompt.present();
    }

    // ------------------------------------------------------------------ sync

    public AccountInfo getAccountInfo() {
        AccountInfo info = dataModel.isLocked() ? null : dataModel.getCloudInfo();
        // A locked model or missing cloud info gives an empty account with cloud type 0. isValid
        // rejects it, so sync stays off while the model is locked.
        return info != null ? info : new AccountInfo("", "", 0);
    }

    public boolean isAccountConfigured() {
        return getAccountInfo().isValid();
    }

    public boolean isSyncEnabled() {
        return isAccountConfigured();
    }

    public void syncForced() {
        if (!isAccountConfigured()) {
            return;
        }
        // Sync belongs to the full app: after the trial it stops until the app is bought.
        if (!isPurchaseRequired() && isTrialOver()) {
            showTrialWarning(2);
            return;
        }
        // The dialog is created before startSync so that onSyncError can find it and close it. Its
        // completion redraws the current screen and the list.
        syncDialog = new SyncProgressDialog();
        syncDialog.configure(this, new Runnable() {
            @Override
            public void run() {
                refreshViews();
                CardListFragment list = getMainFragment();
                if (list != null) {
                    list.refreshList();
                }
            }
        }, dataModel);
        syncDialog.present();
        // Results come back through onPasswordRequested and onSyncError.
        dataModel.startSync(this);
    }

    /** The automatic sync: with auto-sync on, and quietly not after the trial. */
    public void syncIfNeeded() {
        // If the app is not bought and the trial is over, this returns silently, whereas a manual
        // syncForced shows the trial warning.
        if (preferences.isAutosync() && (isPurchaseRequired() || !isTrialOver())) {
            syncForced();
        }
    }

    /** Resets the sync identity: the next sync is a full one. */
    public void resetSync() {
        dataModel.resetSync();
    }

    public String getLogPath() {
        return dataModel.getLogPath();
    }

    public void clearLog() {
        dataModel.clearLog();
    }

    @Override
    public void onPasswordRequested(PasswordHolder holder) {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The dialog can't be cancelled by Back, so the holder gets its answer only through the OK
        // or Cancel listener.
        new AlertDialog.Builder(this, R.style.MaterialDialog_Dark)
                .setTitle(R.string.sync_password_title)
                .setMessage(R.string.sync_password_message)
                .setView(input)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel_option, new SyncPasswordCancelListener(this, holder))
                .setPositiveButton(R.string.ok_option, new SyncPasswordOkListener(this, input, holder))
                .show();
    }

    @Override
    public void onSyncError(PWPException error, boolean gotDb, String password) {
        // This also ends a successful sync, with error null: the dialog closes, its completion
        // runs directly, and the sync time is recorded.
        if (syncDialog != null) {
            syncDialog.dismissAllowingStateLoss();
            syncDialog.completion.run();
            syncDialog = null;
        }
        if (error != null) {
            reportError(error);
        } else {
            preferences.recordActiveSyncTime();
        }
    }

    // ------------------------------------------------------------------ trial, purchase, ads

    public boolean isPurchaseRequired() {
        IapPrefs prefs = IapPrefs.getInstance();
        // True once the stored purchase state is not -1 or isGpChecked is set. While true, ads are
        // removed and the trial limits don't apply.
        return prefs.getPurchaseState() != -1 || prefs.isGpChecked();
    }

    /** {trial start in seconds, trial length in days, days left}. */
    public Object[] getStatusInfo() {
        long start = preferences.getTrialStart();
        int length = preferences.getTrialLength();
        // Counts whole days since the trial start, rounded down. Example: a 30-day trial started
        // 45 days ago gives used = 45 and days left = max(0, -15) = 0.
        long used = (System.currentTimeMillis() / 1000 - start) / 86400;
        return new Object[] {start, length, (int) Math.max(0, length - used)};
    }

    private boolean isTrialOver() {
        // The trial is over when no whole day is left.
        return (Integer) getStatusInfo()[2] == 0;
    }

    public void syncThen(Runnable then) {
        WebServiceClient.getTrialState(this, getAccountInfo().getSyncId(), new DaggerActivity$37(this, then));
    }

    /** Mode 1: saving after the trial (may be silenced); mode 2: syncing after the trial. */
    void showTrialWarning(int mode) {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MaterialDialog_Dark)
                .setTitle(R.string.trial_expired_title)
                .setView(getLayoutInflater().inflate(R.layout.trial_warning, null))
                .setPositiveButton(R.string.ok_option, new DaggerActivity$39(this, mode))
                .setNeutralButton(R.string.setting_trial_name, new DaggerActivity$38(this))
                .create();
        dialog.setOnShowListener(new DaggerActivity$40(this, mode));
        dialog.show();
    }

    public void showMoreInfo() {
        new AlertDialog.Builder(this, R.style.MaterialDialog_Dark)
                .setTitle(R.string.purchase_learn_more)
                .setMessage(R.string.purchase_more_info)
                .setPositiveButton(R.string.purchase_open_store, new DaggerActivity$9(this))
                .setNegativeButton(R.string.str_close, null)
                .show();
    }

    public void onPurchaseRestored() {
        IapPrefs.getInstance().setGpChecked();
        onPurchaseFinished();
    }

    @Override
    protected void onPurchaseFinished() {
        updateAds();
        refreshViews();
        final IapPrefs prefs = IapPrefs.getInstance();
        // The purchase is registered with the web service only until it succeeds. On failure the
        // flag stays unset, so the next onPurchaseFinished tries again.
        if (prefs.getPurchaseState() != -1 && !prefs.isPurchaseRegistered()) {
            WebServiceClient.registerPurchase(this, getAccountInfo().getSyncId(), prefs.getPurchaseId(),
                    new com.quanetro.pwp.util.WebServiceCallback() {
                        @Override
                        public void onResponse(String response) {
                            prefs.setPurchaseRegistered();
                        }

                        @Override
                        public void onFailure(PWPException error) {
                            ErrorLog.logException(error);
                        }
                    });
        }
    }

    @Override
    protected void onBillingBusy(boolean busy) {
        if (!busy) {
            updateAds();
            refreshViews();
        }
    }

    /** Banner ads while the app is not bought. */
    private void updateAds() {
        ViewGroup container = (ViewGroup) findViewById(R.id.ad_container);
        // Once bought, the banner is destroyed and its container hidden. adsStarted stays true, so
        // this activity never loads the banner again.
        if (isPurchaseRequired()) {
            AdManager.getInstance().destroyBanner();
            container.setVisibility(View.GONE);
        } else if (!adsStarted) {
            adsStarted = true;
            AdManager.getInstance().loadBanner(container, this);
        }
    }

    // ------------------------------------------------------------------ errors

    public void reportError(Throwable t) {
        ErrorLog.logException(t);
        // Every error is logged, wrapped in a new PWPException and shown on the UI thread, so this
        // can be called from background threads.
        final PWPException error = new PWPException(t);
        runOnUiThread(new ErrorSnackbarTask(this, error));
    }

    public void showError(PWPException error) {
        // The error's title and message are joined, with a blank line between them, into one text
        // dialog.
        TextDialogFragment.createMessage(error.getErrorTitle() + "\n\n" + error.getMessage()).present();
    }
}
