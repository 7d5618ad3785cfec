package com.quanetro.pwp.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.pwp.ui.android.R;

/**
 * The view holder model provides a storage container for the card list {@link
 * View} items and their internal components.
 */
class CardViewHolder {
    /**
     * The item click listener attached to the container view of the entry.
     */
    final ItemSelectListener itemClickListener;
    /**
     * The top level {@link View} container for the item.
     */
    final View itemView;

    /**
     * The {@link View} container holding the toggle icon.
     */
    final LinearLayout toggleHolder;
    /**
     * The toggle click listener when clicking the expand or collapse
     * interaction on a list entry.
     */
    final ExpandClickListener expandListener;
    /**
     * The favorite icon.
     */
    final ImageView favoriteIcon;
    /**
     * The expand / collapse (arrow) icon.
     */
    final ImageView toggleIcon;
    /**
     * The click listener of the favorite icon.
     */
    final FavoriteClickListener favoriteListener;
    /**
     * The inner container view of the entire item.
     */
    final View container;
    /**
     * The outer container view of the entire item.
     */
    final View outerContainer;
    /**
     * The {@link TextView} containing the card title.
     */
    final TextView titleView;
    /**
     * The {@link TextView} containing the card sub category.
     */
    final TextView subCategoryView;
    /**
     * The tablet selection {@link View}.
     */
    final View tabletSelector;
    /**
     * The first field row container.
     */
    final View row1;
    /**
     * The second field row container.
     */
    final View row2;
    /**
     * The {@link TextView} containing the first field title.
     */
    final TextView fieldTitle1;
    /**
     * The {@link TextView} containing the first field value.
     */
    final TextView fieldValue1;
    /**
     * The {@link TextView} containing the second field title.
     */
    final TextView fieldTitle2;
    /**
     * The {@link TextView} containing the second field value.
     */
    final TextView fieldValue2;
    /**
     * The {@link TextView} for the list entry section header title.
     */
    final TextView sectionHeader;
    /**
     * A mask {@link View} covering the part of the entry that overlaps the
     * sticky header.
     */
    final View headerMask;
    /**
     * The hosting adapter for the view holder.
     */
    final CardListAdapter adapter;

    /**
     * The constructor caches the adapter and looks up the parts of the item
     * container, attaching the click listeners.
     *
     * @param adapter  The generating (host) adapter
     * @param itemView The top level container {@link View} for the item.
     */
    CardViewHolder(CardListAdapter adapter, View itemView) {
        // Built once per inflated card_list_item row and kept in its tag. Every id looked up here
        // must exist in that layout, because the binders use these fields without null checks.
        super();
        this.adapter = adapter;
        this.itemView = itemView;
        // Toggle state of the entry
        toggleHolder = (LinearLayout) itemView.findViewById(R.id.item_toggle_holder);
        toggleIcon = (ImageView) itemView.findViewById(R.id.item_toggle);
        favoriteIcon = (ImageView) itemView.findViewById(R.id.item_favorite);
        // Containers
        container = itemView.findViewById(R.id.item_container);
        outerContainer = itemView.findViewById(R.id.item_outer_container);
        // Displays
        titleView = (TextView) itemView.findViewById(R.id.item_title);
        subCategoryView = (TextView) itemView.findViewById(R.id.item_sub_category);
        tabletSelector = itemView.findViewById(R.id.item_tablet_selector);
        // Field rows
        row1 = itemView.findViewById(R.id.item_row_1);
        row2 = itemView.findViewById(R.id.item_row_2);
        fieldTitle1 = (TextView) itemView.findViewById(R.id.item_field_title_1);
        fieldValue1 = (TextView) itemView.findViewById(R.id.item_field_value_1);
        fieldTitle2 = (TextView) itemView.findViewById(R.id.item_field_title_2);
        fieldValue2 = (TextView) itemView.findViewById(R.id.item_field_value_2);
        // Click listeners
        itemClickListener = new ItemSelectListener(adapter);
        this.itemView.setOnClickListener(itemClickListener);
        expandListener = new ExpandClickListener(adapter);
        toggleIcon.setOnClickListener(expandListener);
        favoriteListener = new FavoriteClickListener(adapter);
        favoriteIcon.setOnClickListener(favoriteListener);

        // The header text and the mask live in the same layout as the card body, so one row
        // switches between header and card by visibility alone.
        sectionHeader = (TextView) itemView.findViewById(R.id.card_list_section_header_id);
        headerMask = itemView.findViewById(R.id.item_header_mask);
    }
}
