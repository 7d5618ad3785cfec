/*
 * Listens to the search view. A submit only drops focus, while each text change stores the query
 * on the activity and refreshes the main card list, plus the current card on tablets.
 */
package com.quanetro.pwp.ui.activity;

import android.support.v7.widget.SearchView;

import com.quanetro.pwp.ui.fragment.CardListFragment;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final DaggerActivity activity;

    SearchQueryListener(final DaggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning true marks the submit as handled, so the search view does not run its default
        // submit action.
        this.activity.searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        // Stored even when there is no main fragment, and before the list reads it.
        this.activity.searchQuery = query;
        final CardListFragment mainFragment = this.activity.getMainFragment();
        // With no main fragment the query is only stored and nothing is refreshed.
        if (mainFragment != null) {
            mainFragment.refreshList();
            // Tablets also refresh the current card after the list has been refreshed.
            if (this.activity.isTablet()) {
                this.activity.refreshCurrentCard();
            }
        }
        return true;
    }
}
