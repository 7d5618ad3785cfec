package com.quanetro.pwp.ui.fragment;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

import java.util.ArrayList;

/**
 * The expand click listener handles the arrow icon interactions with each entry
 * of the list. See {@link #onClick(View)} for additional coordination with the
 * visual element of the expanding or collapsing entry.
 */
class ExpandClickListener implements View.OnClickListener {
    /**
     * The card view holder currently bound to this listener.
     */
    private CardViewHolder holder;
    /**
     * The position in the adapter items of the bound card
     */
    private int position;
    /**
     * The adapter hosting the clicker
     */
    final CardListAdapter adapter;

    /**
     * Constructs the ExpandClickListener.
     *
     * @param adapter The hosting adapter
     */
    ExpandClickListener(CardListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Assign the {@link TextView} line display properties from the
     * indicated {@link CardField} instance. Values of fields of kind 1 are
     * shown as passwords when hiding is enabled.
     *
     * @param field The {@link CardField} model reference.
     * @param label The title view.
     * @param data The value view.
     */
    private void bindField(CardField field, TextView label, TextView data) {
        // The input type is set on both branches, so a recycled value view never keeps the
        // password mask from another card.
        label.setText(field.getLabel());
        data.setText(field.getValue());
        if (field.getType() == 1 &&
                ((DaggerActivity) adapter.fragment.getActivity()).isHidingCardsEnabled()) {
            data.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            data.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Checks the expand or collapse state of the current position and updates
     * the field rows and the icon to match. When expanded, the first two
     * visible fields of the card are shown.
     */
    public void update() {
        // Only card positions reach this method. The flag array covers only the positions before
        // the search section.
        Card card = (Card) adapter.items.get(position);
        if (adapter.expandedFlags[position] == 1) {
            if (card != null) {
                ArrayList<CardField> fields = card.getVisibleFields();
                if (fields.size() > 0) {
                    bindField(fields.get(0), holder.fieldTitle1, holder.fieldValue1);
                }
                if (fields.size() > 1) {
                    bindField(fields.get(1), holder.fieldTitle2, holder.fieldValue2);
                }
            }
        }
        // Config our row and icon state
        if (adapter.expandedFlags[position] == 1) {
            // A row with no field of this card to show stays hidden, so a recycled row shows
            // nothing of another card.
            int count = card == null ? 0 : card.getVisibleFields().size();
            holder.row1.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            holder.row2.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
            holder.toggleIcon.setImageResource(R.drawable.arrow_expanded);
        } else {
            holder.row1.setVisibility(View.GONE);
            holder.row2.setVisibility(View.GONE);
            holder.toggleIcon.setImageResource(R.drawable.arrow_collapsed);
        }
    }

    /**
     * Assign the current position and card view holder.
     *
     * @param position A reference to the current position of the list {@link
     *                 View}.
     * @param holder The card view holder.
     */
    void bind(int position, CardViewHolder holder) {
        // Called from bindItem before update, which reads both values.
        this.position = position;
        this.holder = holder;
    }

    /**
     * Toggles the expanded flag of the bound position and updates the view.
     *
     * @param icon The clicked view
     */
    @Override
    public void onClick(View icon) {
        // The flag lives in the adapter, not in the view, so the state survives recycling. update
        // redraws only this row, without rebuilding the list.
        if (adapter.expandedFlags[position] == 0) {
            adapter.expandedFlags[position] = 1;
        } else {
            adapter.expandedFlags[position] = 0;
        }
        update();
    }
}
