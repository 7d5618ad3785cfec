/*
 * Runs when a preceding step reports it is done, and then shows the given fragment. It decides
 * whether the current content must be popped first, replaces the fragment's own container with it,
 * refreshes the activity UI, and on tablets also refreshes list fragments.
 */
package com.quanetro.pwp.ui.activity;

import com.quanetro.pwp.ui.fragment.BaseFragment;
import com.quanetro.pwp.ui.fragment.CardFragment;
import com.quanetro.pwp.ui.fragment.CardHost;
import com.quanetro.pwp.ui.fragment.CardListFragment;
import com.quanetro.pwp.ui.fragment.DoneCallback;
import com.quanetro.pwp.ui.fragment.SettingsListFragment;
import com.quanetro.pwp.ui.settings.BaseSettingsFragment;

class ShowFragmentCallback implements DoneCallback {

    final BaseFragment fragment;
    final DaggerActivity activity;

    ShowFragmentCallback(final DaggerActivity activity, final BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        boolean refresh = false;
        final BaseFragment content = this.activity.getCurrentFragment();
        // On tablets, a card replacing a card or a settings page replacing a settings page pops
        // the old one at once and skips the full refresh. Any other pairing keeps the back stack
        // and refreshes.
        if (this.activity.isTablet() && content != null) {
            if (content instanceof CardFragment && this.fragment instanceof CardFragment) {
                this.activity.fragmentManager.popBackStackImmediate();
            } else if (!(content instanceof BaseSettingsFragment) || !(this.fragment instanceof BaseSettingsFragment)) {
                refresh = true;
            } else {
                this.activity.fragmentManager.popBackStackImmediate();
            }
        } else {
            // Phones, and tablets with no current fragment, always refresh.
            refresh = true;
        }
        // The pop above has to finish before this runs, so the new fragment is added on top of the
        // remaining back stack.
        this.activity.replaceFragment(this.activity.getContainerId(this.fragment), this.fragment, true);
        this.activity.refreshUi(refresh);
        // The cast requires both CardListFragment and SettingsListFragment to implement CardHost.
        if (this.activity.isTablet() && (this.fragment instanceof CardListFragment || this.fragment instanceof SettingsListFragment)) {
            ((CardHost) this.fragment).refresh();
        }
    }
}
