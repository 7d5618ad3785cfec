package com.quanetro.pwp.ui.fragment;

import android.view.View;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

/**
 * The favorite clicker handles the star icon interactions with each entry of
 * the list.
 */
class FavoriteClickListener implements View.OnClickListener {
    /**
     * The card view holder currently bound to this listener, used to update
     * the star icon.
     */
    private CardViewHolder holder;
    /**
     * The position in the adapter items of the card to be modified
     */
    private int position;
    /**
     * The adapter hosting the clicker
     */
    final CardListAdapter adapter;

    /**
     * Constructs the FavoriteClickListener.
     *
     * @param adapter The hosting adapter
     */
    FavoriteClickListener(CardListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Assign the current position and card view holder.
     *
     * @param position A reference to the current position of the list
     *                 {@link View}.
     * @param holder The card view holder.
     */
    void bind(int position, CardViewHolder holder) {
        // Called on every bind, so a recycled row's listener always targets the card that row now
        // shows.
        this.position = position;
        this.holder = holder;
    }

    /**
     * Toggles the pinned state of the bound card, updates the star icon and
     * hands the saving of the card to the main activity.
     *
     * @param icon The clicked view
     */
    @Override
    public void onClick(View icon) {
        // A position holding a header fails the cast before anything changes. Every failure is
        // logged and goes no further.
        try {
            final Card card = (Card) adapter.items.get(position);
            // The pinned state changes in memory and the icon updates at once. Saving runs
            // afterwards through runWithProgress.
            card.setPinned(!card.isPinned());
            holder.favoriteIcon.setImageResource(card.isPinned() ?
                    R.drawable.star_list_filled : R.drawable.star_list_border);
            adapter.fragment.getMainActivity().runWithProgress(new Runnable() {
                @Override
                public void run() {
                    // Save the card with the new isPinned value
                    DaggerActivity activity = (DaggerActivity) adapter.fragment.getActivity();
                    activity.saveCard(card);
                }
            });
        } catch (Throwable t) {
            ErrorLog.logException(t);
        }
    }
}
