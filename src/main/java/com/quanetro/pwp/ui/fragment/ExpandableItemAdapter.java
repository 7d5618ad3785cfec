package com.quanetro.pwp.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.ui.android.R;

import java.util.ArrayList;

/**
 * The expanded item adapter takes two internal collections at instantiation.
 * The first is the collection of list view headers, and the second is
 * collection of child items corresponding to these lists, ordered by index as
 * well.
 */
class ExpandableItemAdapter extends BaseExpandableListAdapter {

    /**
     * The group list titles
     */
    ArrayList<String> groupTitles;
    /**
     * The second (inner) elements list
     */
    ArrayList<ArrayList<Card>> childItems;
    /**
     * The hosting fragment reference.
     */
    final CardListFragment fragment;

    /**
     * Assign the header and child item list and call the parent.
     *
     * @param fragment The hosting fragment instance.
     * @param titles The list of titles.
     * @param children The list of child elements.
     */
    public ExpandableItemAdapter(
            CardListFragment fragment, ArrayList titles, ArrayList children) {
        // Both lists are raw and taken unchecked. titles must hold Strings and children must hold
        // ArrayLists of Card, where children at index g belong to the title at index g. The lists
        // are kept, not copied, so later changes to them show up here.
        super();
        this.fragment = fragment;
        groupTitles = titles;
        childItems = children;
    }

    /**
     * Return the {@link Card} instance at the associated position.
     *
     * @param groupPosition The indexing position of the group.
     * @param childPosition The indexing position of the child.
     * @return The referenced child card entry.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both positions must be in range, or the lookup throws IndexOutOfBoundsException.
        return childItems.get(groupPosition).get(childPosition);
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, unique only within one group.
        return childPosition;
    }

    /**
     * Inflates a new view showing the title of the child {@link Card}.
     *
     * @param groupPosition The group position for the child view category.
     * @param childPosition The indexed position for the view element to
     *                      construct.
     * @param isLastChild Determines if this is the last item in the group.
     * @param convertView Any existing entry instance (not reused).
     * @param parent The parent view group.
     * @return The new view instance.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Card child = (Card) getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is ignored. The layout's root must
        // be a TextView for the cast below.
        convertView = inflater.inflate(R.layout.template_child_item, null);
        ((TextView) convertView).setText(child.getTitle());
        return convertView;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // childItems must hold an entry for every group index below getGroupCount.
        return childItems.get(groupPosition).size();
    }

    /**
     * Returns the header for the indicated group position.
     *
     * @param groupPosition The group position for the item.
     * @return The requested title.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    /**
     * Inflates a new view showing the title of the group.
     *
     * @param groupPosition The group position.
     * @param isExpanded Flag indicating if the group is expanded.
     * @param convertView Any existing entry instance (not reused).
     * @param parent The parent view group.
     * @return The new view instance.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // As with children, a new view is made on each call, and the template_item root must be a
        // TextView.
        convertView = inflater.inflate(R.layout.template_item, null);
        ((TextView) convertView).setText(getGroup(groupPosition).toString());
        return convertView;
    }

    /**
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Enables items to be selected.
     *
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's child click listener.
        return true;
    }
}
