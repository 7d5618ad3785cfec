package com.quanetro.pwp.ui.fragment;

import android.view.View;
import android.widget.ListView;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

/**
 * The ItemSelectListener handles taps on entries within the list, selecting
 * the tapped card after a short delay.
 */
class ItemSelectListener implements View.OnClickListener {
    /**
     * The indexed position of the list entry bound to this listener.
     */
    int position;
    /**
     * The hosting adapter for the list
     */
    final CardListAdapter adapter;

    /**
     * Construct and assigning the adapter reference
     *
     * @param adapter The owning adapter
     */
    ItemSelectListener(CardListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Set the list position for the current listener.
     *
     * @param position The list position
     */
    void setPosition(int position) {
        this.position = position;
    }

    /**
     * Selects the card at the bound position after a short delay.
     *
     * @param target The clicked list item view
     */
    @Override
    public void onClick(View target) {
        // Selection runs 250 ms after the tap through the view's handler. The entry is taken at
        // the tap from the row's last bind, so a list rebuilt during the delay can't shift it.
        final Object obj = adapter.items.get(position);
        target.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have left its activity during the delay.
                        if (adapter.fragment.getActivity() == null) {
                            return;
                        }
                        if (obj instanceof Card) {
                            Card card = (Card) obj;
                            adapter.fragment.selectedCard = card.getGuid();
                            ((DaggerActivity) adapter.fragment.getActivity()).onCardSelected(adapter.fragment.selectedCard);
                        }
                        // On tablet, redraw the list to update the selection
                        if (((DaggerActivity) adapter.fragment.getActivity()).isTablet()) {
                            // The fragment's view may already be gone when the delayed task runs.
                            if (adapter.fragment.getView() != null) {
                                ListView list = (ListView) adapter.fragment.getView().findViewById(R.id.list);
                                list.invalidateViews();
                            }
                        }
                    }
                }, 250);
    }
}
