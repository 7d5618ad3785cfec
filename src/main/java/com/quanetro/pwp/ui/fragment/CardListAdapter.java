package com.quanetro.pwp.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.StringChecks;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * CardListAdapter returns an "inflated" list view, given the arguments provided
 * to the constructor. The constructor processes a list of "potential" objects
 * and builds a list view. The "Fast Scrolling" aspect of this view relies
 * on the traditional ListView view recycling schemes: The getView
 * method re-uses the existing view, only swapping in the necessary components.
 * <p/>
 * The list provides a sticky header for section dividers. This is built using
 * the section data to index alphabetically.
 * <p/>
 * Search results are handled with a separate indexed section stored in the
 * main {@link #items}.
 */
class CardListAdapter extends ArrayAdapter<Card> implements SectionIndexer {
    /**
     * The main container of the actual list where the content is arranged
     */
    ArrayList<Object> items;
    /**
     * The index within the items list of the search section header.
     */
    private int searchSectionStart = Integer.MAX_VALUE;
    /**
     * The section index of the search section.
     */
    private int searchSectionIndex = Integer.MAX_VALUE;
    /**
     * This flags array determines the expanded or collapsed {@link Card} list
     * entries. This value is an array of byte primitives, one value for each
     * entry in the items before the search section.
     */
    byte[] expandedFlags;
    /**
     * The section indices keyed by section title
     */
    private HashMap<String, Integer> sectionIndexMap;
    /**
     * The starting offsets for the sections.
     */
    private ArrayList<Integer> sectionStarts;
    /**
     * The section titles to alphabetically describe the items.
     */
    private String[] sections;
    /**
     * The {@link TextView} reference responsible for the scrolling header.
     */
    private TextView stickerView;
    /**
     * The height of the {@link #stickerView} scroll header.
     */
    private int stickerHeight;
    /**
     * The hosting fragment for the list view.
     */
    final CardListFragment fragment;
    /**
     * A cached ref to the {@link LayoutInflater} to inflate views with our custom card layout.
     */
    private LayoutInflater inflater;

    /**
     * The constructor caches arguments, build the section data and the item
     * listings for display.
     *
     * @param fragment      The hosting card list fragment
     * @param context       The context for the adapter
     * @param resource      The resource id of the view entries
     * @param cards         The list of cards to show
     * @param searchResults Any additional results from a search, if present
     */
    public CardListAdapter(final CardListFragment fragment, Context context,
                           int resource, ArrayList<Card> cards, ArrayList<Card> searchResults) {
        // ArrayAdapter's own list stays empty because no objects are passed here. getCount, the
        // section lookups and the binders all read items instead.
        super(context, resource);
        this.fragment = fragment;
        // Integer.MAX_VALUE marks that there is no search section, so every position compares as
        // lying before it.
        searchSectionIndex = Integer.MAX_VALUE;
        searchSectionStart = Integer.MAX_VALUE;

        items = new ArrayList<Object>();
        sectionStarts = new ArrayList<Integer>();
        sectionIndexMap = new HashMap<String, Integer>();

        int sectionIndex = 0;
        ArrayList<Card> alphaList = new ArrayList<Card>();
        ArrayList<Card> numericList = new ArrayList<Card>();
        ArrayList<Card> sortedList = new ArrayList<Card>();
        // Build out data, sort out numerics and symbols from normal
        // alphabetic entries
        for (Card card : cards) {
            // Titles that open with a digit or a symbol form one group, listed before all
            // alphabetic titles. Each group keeps the input order.
            if (StringChecks.startsWithDigit(card.getTitle())) {
                numericList.add(card);
            } else if (StringChecks.startsWithSymbol(card.getTitle())) {
                numericList.add(card);
            } else {
                alphaList.add(card);
            }
        }
        // Build our items listing, numeric entries first.
        sortedList.addAll(numericList);
        sortedList.addAll(alphaList);
        if (sortedList.size() > 0) {
            // Starting from an empty initial means the first alphabetic card with a non-empty
            // title always differs from it and opens a section.
            String thisInitial = "";
            for (int i = 0; i < sortedList.size(); i++) {
                Card card = sortedList.get(i);
                String lastInitial = thisInitial;
                thisInitial = getInitial(card);
                String sectionTitle = null;
                // Numeric sections:
                if (((StringChecks.startsWithDigit(thisInitial) || StringChecks.startsWithSymbol(thisInitial)) &&
                        (!StringChecks.startsWithDigit(lastInitial) && !StringChecks.startsWithSymbol(lastInitial)))) {
                    // Only the step from a non-numeric initial to a numeric one opens the shared
                    // numeric section. Numeric cards come first, so that group gets a single
                    // header at the top.
                    sectionTitle = fragment.getActivity().getString(R.string.list_header_numeric);
                }
                // Normal alpha sections:
                else if ((!(StringChecks.startsWithDigit(thisInitial) || StringChecks.startsWithSymbol(thisInitial))) ||
                        (!(StringChecks.startsWithDigit(lastInitial) || StringChecks.startsWithSymbol(lastInitial)))) {
                    // Every alphabetic card reaches this test, and a header appears only when its
                    // upper-cased initial differs from the previous card's. Cards must therefore
                    // arrive grouped by initial for each letter to get one header.
                    if (thisInitial.compareTo(lastInitial) != 0) {
                        // Normal alpha section showing that the initial changed
                        sectionTitle = thisInitial;
                    }
                }
                // Check our section state and create the title if needed
                if (sectionTitle != null) {
                    // Add this section and index without a card
                    items.add(sectionTitle);
                    // The header's position in items is the card index plus the headers already
                    // added. For example, card i = 2 opening the second section puts its header at
                    // 2 + 1 = 3.
                    sectionIndexMap.put(sectionTitle, sectionIndex);
                    sectionStarts.add(sectionIndex + i);
                    sectionIndex++;
                }
                items.add(card);
            }
        }
        // Flags cover every header and card before the search section and start collapsed (0).
        // Search result positions lie past the end of the array.
        expandedFlags = new byte[items.size()];

        // Handle search results as a single section, search results.
        if (searchResults != null && searchResults.size() > 0) {
            String searchSection = context.getString(R.string.search_section);
            // Add our section without a card
            searchSectionStart = items.size();
            items.add(searchSection);
            sectionIndexMap.put(searchSection, sectionIndex);
            searchSectionIndex = sectionIndex;
            sectionStarts.add(items.size() - 1);
            // Add our search result items
            for (Card card : searchResults) {
                items.add(card);
            }
        }
        // Build the fast scroll section titles
        sections = new String[sectionIndexMap.size()];
        for (int i = 0; i < sections.length; i++) {
            // Each title is read back from its header entry in items, so the search section, when
            // present, is the last title.
            sections[i] = (String) items.get(sectionStarts.get(i));
        }
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Binds a section header entry.
     *
     * @param position The current view index
     * @param holder   The holder for the list view the content
     * @return The completed {@link View} for display
     */
    private View bindHeader(int position, CardViewHolder holder) {
        // A recycled row may have shown a card, so the card body and mask are hidden. The row is
        // also made non-clickable and non-focusable, which leaves headers untappable.
        holder.outerContainer.setVisibility(View.GONE);
        holder.sectionHeader.setVisibility(View.VISIBLE);
        holder.headerMask.setVisibility(View.GONE);
        holder.itemView.setClickable(false);
        holder.itemView.setFocusable(false);
        String headerTitle = ((String) items.get(position)).toString();
        // Check for the "special" search header
        if (headerTitle.compareTo(fragment.getActivity().getString(R.string.search_section)) == 0) {
            headerTitle = fragment.getActivity().getString(R.string.search_results);
        }
        holder.sectionHeader.setText(headerTitle);
        return holder.itemView;
    }

    /**
     * Build the title for the section at the indexed position. For fast
     * scrolling index calls to a regular card entry, the initial letters of
     * the card will be returned. Search header positions will return the
     * correct title for the section.
     *
     * @param position The list index
     * @return The matching section title
     */
    private String getSectionTitle(int position) {
        // Headers return their own text. Cards before the search section map to their initial,
        // folded to the numeric title for digits and symbols, so the result matches the keys built
        // in the constructor. Anything after that belongs to the search section.
        Object obj = items.get(position);
        String title;
        if (obj instanceof String) {
            title = (String) obj;
        } else if (position < searchSectionStart) {
            title = getInitial((Card) items.get(position));
            if (StringChecks.startsWithDigit(title) ||
                    StringChecks.startsWithSymbol(title)) {
                title = fragment.getActivity().getString(
                        R.string.list_header_numeric);
            }
        } else {
            title = fragment.getActivity().getString(R.string.search_section);
        }
        return title;
    }

    /**
     * If the card has a non-empty title this method will copy the first letter
     * and convert that to an upper case string. If the length is 0, then the
     * original (empty) string will be returned.
     *
     * @param card The card entry to pull the title
     * @return The alphabetic section string
     */
    private String getInitial(Card card) {
        // getTitle must not return null, since its length is read. For example, "bank" gives "B",
        // upper-cased with the default locale.
        String title = card.getTitle();
        if (title.length() > 0) {
            title = title.substring(0, 1).toUpperCase();
        }
        return title;
    }

    /**
     * Updates the mask of a list item, hiding it or showing it over the part
     * of the item that overlaps the sticky header.
     *
     * @param view  The current list {@link View}
     * @param item  The list item being masked
     * @param clear Flag to hide the mask
     */
    private void updateHeaderMask(AbsListView view, View item, boolean clear) {
        View mask = item.findViewById(R.id.item_header_mask);
        if (clear) {
            mask.setVisibility(View.GONE);
        } else {
            // The header area spans the list width from 0 down to the sticker's bottom, in the
            // same list coordinates as the item's own bounds.
            Rect overlap = new Rect();
            Rect itemRect = new Rect(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
            Rect parentRect = new Rect(0, 0, view.getRight(), stickerView.getBottom());
            // Enable drawing of the mask, if the header and the item are overlapping
            if (overlap.setIntersect(parentRect, itemRect)) {
                // Vertical bounds are shifted into the item's coordinates, while horizontal ones
                // stay in list coordinates. Example: an item from -10 to 60 under a sticker ending
                // at 40 overlaps from 0 to 40, so the mask runs from 10 to 50.
                mask.setTop(overlap.top - itemRect.top);
                mask.setBottom((overlap.top - itemRect.top) + overlap.height());
                mask.setLeft(overlap.left);
                mask.setRight(overlap.right);
                mask.setVisibility(View.VISIBLE);
            } else {
                mask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Enables a card for interaction, making sure that important elements are
     * actually being displayed (a recycled view may have been a header)
     *
     * @param holder   The holder for the entire card view
     * @param position The index to bind
     */
    private void prepareItemView(CardViewHolder holder, int position) {
        // Undoes what bindHeader set on a recycled row, then points the row's click listener at
        // this position.
        holder.outerContainer.setVisibility(View.VISIBLE);
        holder.sectionHeader.setVisibility(View.GONE);
        holder.headerMask.setVisibility(View.GONE);
        holder.itemView.setClickable(true);
        holder.itemView.setFocusable(true);
        holder.itemClickListener.setPosition(position);
    }

    /**
     * Special binder for search conditions. When active, any matching card values
     * (if found) will be shown in the first row of the view.
     *
     * @param position The index to bind
     * @param holder   The holder for the entire card view
     * @return The completed {@link View} for display
     */
    private View bindItemWithSearch(int position, CardViewHolder holder) {
        prepareItemView(holder, position);
        // Hide the non-search properties of the view
        holder.toggleIcon.setVisibility(View.INVISIBLE);
        holder.favoriteIcon.setVisibility(View.INVISIBLE);
        holder.row1.setVisibility(View.GONE);
        holder.row2.setVisibility(View.GONE);

        Card card = (Card) items.get(position);
        if (card != null) {
            SpannableString titleText = new SpannableString(card.getTitle());
            // Update sub category
            holder.subCategoryView.setText(Card.describeTags(card));
            // Highlight the matching search text
            String searchText = ((DaggerActivity) fragment.getActivity()).
                    getSearchQuery().toLowerCase();
            if (searchText.length() > 0) {
                // Only cards above the search section get their title highlighted, by matching the
                // lower-cased query in the lower-cased title.
                if (position < searchSectionStart) {
                    int start = card.getTitle().toLowerCase().indexOf(searchText);
                    titleText.setSpan(new ForegroundColorSpan(Color.RED),
                            start, start + searchText.length(), 0);
                }
            }
            holder.titleView.setText(titleText, TextView.BufferType.SPANNABLE);
            // Update the search section if needed, delay the layout visibility
            // until needed.
            if (position > searchSectionStart) {
                // Check the fields for a match
                searchText = ((DaggerActivity) fragment.getActivity()).getSearchQuery();
                SpannableString label = null;
                SpannableString value = null;
                boolean hasData = false;
                // The loop stops at the first field whose label or value matches. Label and value
                // then both come from that field, each highlighted where it matches.
                for (CardField field : card.getVisibleFields()) {
                    label = new SpannableString(field.getLabel());
                    value = new SpannableString(field.getValue());
                    int index = fragment.indexOfIgnoreCase(field.getLabel(), searchText);
                    if (index >= 0) {
                        label.setSpan(new ForegroundColorSpan(Color.RED),
                                index, index + searchText.length(), 0);
                        hasData = true;
                    }
                    index = fragment.indexOfIgnoreCase(field.getValue(), searchText);
                    if (index >= 0) {
                        value.setSpan(new ForegroundColorSpan(Color.RED),
                                index, index + searchText.length(), 0);
                        hasData = true;
                    }
                    if (hasData) {
                        break;
                    }
                }
                // Otherwise match the search value against the notes line by line
                if (!hasData) {
                    // This loop does not stop at a match, so the last matching notes line is the
                    // one shown.
                    String[] lines = card.getNotes().split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        String note = lines[i];
                        if (fragment.indexOfIgnoreCase(note, searchText) >= 0) {
                            // Prepare the fake ellipsis lines, not very precise
                            // but really only useful to indicate truncation.
                            if (i > 0) {
                                note = "..." + note;
                            }
                            if (i < lines.length - 1) {
                                note = note + "...";
                            }
                            // The match is searched again because a leading "..." shifts it by
                            // three characters. A match at 0 in the second line is therefore
                            // highlighted from 3.
                            int index = fragment.indexOfIgnoreCase(note, searchText);
                            label = new SpannableString(fragment.getString(R.string.notes_label));
                            value = new SpannableString(note);
                            value.setSpan(
                                    new ForegroundColorSpan(Color.RED),
                                    index, index + searchText.length(), 0
                            );
                            hasData = true;
                        }
                    }
                }
                if (hasData) {
                    holder.fieldTitle1.setText(label, TextView.BufferType.SPANNABLE);
                    holder.fieldValue1.setText(value, TextView.BufferType.SPANNABLE);
                    holder.row1.setVisibility(View.VISIBLE);
                }
            }
            // If we are running in tablet mode, update with selection
            if (((DaggerActivity) fragment.getActivity()).isTablet()) {
                // Enable the selection decoration
                if (card.getGuid().equals(fragment.selectedCard)) {
                    // The card counts as selected when its template equals the fragment's
                    // selectedCard, which ItemSelectListener sets.
                    holder.tabletSelector.setVisibility(View.VISIBLE);
                    holder.titleView.setTypeface(fragment.lightTypeface);
                } else {
                    holder.tabletSelector.setVisibility(View.GONE);
                    holder.titleView.setTypeface(fragment.regularTypeface);
                }
            }
        }
        return holder.itemView;
    }

    /**
     * Binds a {@link Card} entry outside of a search.
     *
     * @param position The index to bind
     * @param holder   The holder for the entire card view
     * @return The completed {@link View} for display
     */
    private View bindItem(int position, CardViewHolder holder) {
        prepareItemView(holder, position);
        Card card = (Card) items.get(position);
        if (card != null) {
            holder.titleView.setText(card.getTitle(), TextView.BufferType.SPANNABLE);
            holder.subCategoryView.setText(Card.describeTags(card));
            // Set the expanded / collapsed flag
            if (expandedFlags[position] == 0) {
                holder.toggleIcon.setImageResource(R.drawable.arrow_collapsed);
            } else {
                holder.toggleIcon.setImageResource(R.drawable.arrow_expanded);
            }
            // bind must come before update, because update reads the position and holder set here.
            holder.expandListener.bind(position, holder);
            holder.expandListener.update();
            // Set the filled / empty state of the favorite icon
            if (card.isPinned()) {
                holder.favoriteIcon.setImageResource(R.drawable.star_list_filled);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.star_list_border);
            }
            holder.favoriteListener.bind(position, holder);
            // If we are running in tablet mode, update with selection
            if (((DaggerActivity) fragment.getActivity()).isTablet()) {
                holder.toggleIcon.setVisibility(View.GONE);
                holder.toggleHolder.setPadding(AndroidUtils.dpToPx(12), 0, 0, 0);
                // Enable the selection decoration
                if (card.getGuid().equals(fragment.selectedCard)) {
                    holder.tabletSelector.setVisibility(View.VISIBLE);
                    holder.titleView.setTypeface(fragment.lightTypeface);
                } else {
                    holder.tabletSelector.setVisibility(View.GONE);
                    holder.titleView.setTypeface(fragment.regularTypeface);
                }
            }
        }
        return holder.itemView;
    }

    /**
     * Positions the sticky section header for the current scroll state and
     * updates the masks of the visible items.
     *
     * @param position The current list view position
     * @param listView The host list view instance
     */
    public void updateStickyHeader(int position, AbsListView listView) {
        try {
            // Check our sticky state, and get the current header position if sticking.
            stickerView = (stickerView == null) ?
                    (TextView) fragment.getActivity().findViewById(R.id.card_list_section_sticker_id) : stickerView;
            stickerHeight = (stickerHeight == 0) ? stickerView.getHeight() : stickerHeight;
            int stickerTop = 0;
            // If the next position down is a header, check the distance from the
            // second view to the top of the list, if it is < height, then push
            // the sticky header up by that amount. Otherwise reset the sticky
            // header position
            if (items.get(position + 1) instanceof String) {
                // Child 1 is the row below the top one. While that row is a header within one
                // sticker height of the top, the sticker moves up with it. Example: with a height
                // of 40 and the next header's top at 25, the sticker spans -15 to 25.
                stickerTop = listView.getChildAt(1).getTop();
                if (stickerTop > 0 && stickerTop < stickerHeight) {
                    stickerView.setTop(stickerTop - stickerHeight);
                    stickerView.setBottom(stickerTop);
                } else {
                    stickerView.setTop(0);
                    stickerView.setBottom(stickerHeight);
                }
            } else {
                stickerView.setTop(0);
                stickerView.setBottom(stickerHeight);
            }
            stickerView.setText(getSectionTitle(position));
            // In order to prevent view overlap issues, the masks of the first
            // two visible views are updated and the rest are hidden.
            for (int index = 0; index < listView.getChildCount(); index++) {
                // Only the first two children can sit under the sticker, so only they get a
                // computed mask. The rest are cleared.
                updateHeaderMask(listView, listView.getChildAt(index), index >= 2);
            }
        } catch (Throwable t) {
            // Any failure is printed and ends this update early, leaving the sticker as it was
            // last set.
            t.printStackTrace();
        }
    }

    /**
     * Returns the size of the internal data structure.
     *
     * @return int count
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * @see SectionIndexer#getPositionForSection(int)
     */
    @Override
    public int getPositionForSection(int index) {
        int position = 0;
        try {
            // Sections past the end map to the last item. With no items at all, index 0 also lands
            // here and gives -1.
            if (index >= sectionStarts.size()) {
                position = items.size() - 1;
            } else {
                position = sectionStarts.get(index);
            }
        } catch (Throwable t) {
        }
        return position;
    }

    /**
     * @see SectionIndexer#getSectionForPosition(int)
     */
    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        try {
            if (position >= items.size()) {
                // Positions past the end map to the last section.
                section = sectionStarts.size() - 1;
            } else {
                String sectionTitle = getSectionTitle(position);
                // A title missing from the map unboxes null and throws, and the catch then returns
                // section 0.
                section = sectionIndexMap.get(sectionTitle);
            }
        } catch (Throwable t) {
        }
        return section;
    }

    /**
     * @see SectionIndexer#getSections()
     */
    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Constructs or updates our view for each item in the list. When provided
     * an existing view, its holder is reused, otherwise the view is inflated
     * and a new holder is attached.
     *
     * @param position    The absolute list position
     * @param convertView The view, which may be null or not
     * @param parent      The list view parent container
     * @return The built or updated layout container
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        try {
            if (convertView == null) {
                // Rows are inflated without a parent and keep their holder in the tag, so a
                // recycled row reuses the same child views and listeners.
                convertView = inflater.inflate(R.layout.card_list_item, null);
                convertView.setTag(new CardViewHolder(this, convertView));
            }
            CardViewHolder holder = (CardViewHolder) convertView.getTag();
            // Check for item or header
            if (items.get(position) instanceof Card) {
                // Search mode is read from the activity on every call, so a non-empty query
                // switches all card rows to bindItemWithSearch.
                boolean searching = ((DaggerActivity) fragment.getActivity()).
                        getSearchQuery().length() > 0;
                if (searching) {
                    result = bindItemWithSearch(position, holder);
                } else {
                    result = bindItem(position, holder);
                }
            } else {
                result = bindHeader(position, holder);
            }
        } catch (Throwable t) {
            // Any failure is logged and yields an empty placeholder view instead of an exception
            // from the list.
            ErrorLog.logException(t);
            result = new View(DaggerActivity.getInstance());
        }
        return result;
    }

    /**
     * Provide the number of types of views for the list.
     *
     * @return 2 if entries are present, otherwise 1
     */
    @Override
    public int getViewTypeCount() {
        return items.size() > 0 ? 2 : 1;
    }
}
