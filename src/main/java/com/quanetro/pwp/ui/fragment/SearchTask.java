package com.quanetro.pwp.ui.fragment;

import android.os.AsyncTask;
import android.widget.ListView;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

import java.util.ArrayList;

/**
 * The search task filters the cards in the background by the current search
 * query, matching field labels, field values and notes. The results are
 * passed to the UI thread, which stores them in the fragment, rebuilds the
 * list view and restores the scroll position.
 */
class SearchTask extends AsyncTask {
    /**
     * The parent fragment instance, this value is provided at constructions
     */
    final CardListFragment fragment;
    /**
     * The running state of the task. When this flag is false, the results are
     * discarded.
     */
    private boolean running = true;

    /**
     * Construct with the hosting fragment
     *
     * @param fragment The hosting fragment
     */
    SearchTask(CardListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * The search task filter operation. This runs as a background task.
     *
     * @param params The list of cards to filter and the scroll state to restore.
     * @return Always null
     */
    protected Void runFilter(Object... params) {
        final ArrayList<Card> results = new ArrayList<Card>();
        // params[0] must be the card list and params[1] a ScrollState or null. Anything else fails
        // these casts.
        ArrayList<Card> cards = (ArrayList<Card>) params[0];
        final ScrollState state = (ScrollState) params[1];
        String filterText =
                ((DaggerActivity) fragment.getActivity()).getSearchQuery();
        for (Card card : cards) {
            // Checked once per card, so a cancelled search stops scanning early.
            if (!running) {
                break;
            }
            boolean inRange = false;
            // All visible fields are checked even after a match. A card is kept when any label,
            // value or its notes contains the query, ignoring case.
            for (CardField field : card.getVisibleFields()) {
                if (fragment.containsIgnoreCase(field.getLabel(), filterText)) {
                    inRange = true;
                } else if (fragment.containsIgnoreCase(field.getValue(), filterText)) {
                    inRange = true;
                }
            }
            // Check card notes for a pattern match
            if (fragment.containsIgnoreCase(card.getNotes(), filterText)) {
                inRange = true;
            }
            // In range is the set of card that should be included in the
            // list update
            if (inRange) {
                results.add(card);
            }
        }
        // Only push the results to the UI thread if the task is still running
        if (running) {
            fragment.getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A search replaced by a newer one while its results were on the
                            // way shows nothing.
                            if (isCancelled()) {
                                return;
                            }
                            // remainingCards is always replaced. The list is rebuilt and the
                            // scroll restored when something matched, or when earlier matches
                            // are on show and must go.
                            boolean matchesShown = fragment.remainingCards != null
                                    && fragment.remainingCards.size() > 0;
                            fragment.remainingCards = new ArrayList<Card>();
                            if (results.size() > 0 || matchesShown) {
                                for (Card card : results) {
                                    fragment.remainingCards.add(card);
                                }
                                fragment.buildListView(fragment.getView());
                                if (state != null) {
                                    // Restoring after buildListView keeps the reader at the same
                                    // place in the rebuilt list.
                                    ListView list = (ListView) fragment.getView().findViewById(R.id.list);
                                    state.restore(list);
                                }
                            }
                        }
                    }
            );
        }
        return null;
    }

    /**
     * {@link AsyncTask#doInBackground(Object[])} passes parameters to the {@link
     * #runFilter(Object...)} method.
     *
     * @param params A variable set of object parameters.
     * @return This will always be null for this case
     */
    @Override
    protected Object doInBackground(Object... params) {
        return runFilter(params);
    }

    /**
     * {@link AsyncTask#onCancelled()} updates the local state flag of the thread.
     */
    @Override
    protected void onCancelled() {
        running = false;
    }
}
