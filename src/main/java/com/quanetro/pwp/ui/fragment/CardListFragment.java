/*
 * Shows the activity's cards as a list narrowed by the current filter and search query, tracks the
 * selected card, and offers a template chooser for new cards. setupList drives each rebuild: it
 * sorts, filters, searches and picks a selection, then buildListView attaches a fresh adapter and
 * empty-state text, and a saved ScrollState is restored when one is given. Cards whose titles miss
 * the query go to a SearchTask, and only the newest task is kept. refreshView, refreshList and
 * clearContent all rebuild through setupList, and the floating button forwards to the activity's
 * add action.
 */
package com.quanetro.pwp.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.card.Tag;
import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.activity.ModelListener;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.ItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardListFragment extends BaseCardFragment implements CardHost
{

    /**
     * Task started by the latest search; searchCards cancels it before starting the next one, so
     * only the newest search's task is referenced here.
     */
    private SearchTask loadTask = null;

    CardListAdapter adapter = null;

    /**
     * Cards currently listed, after sorting, filtering and the title search in setupList.
     */
    private ArrayList<Card> cards = null;

    /**
     * Guid of the selected card; Guid.zero() when nothing matched the filter and search.
     */
    Guid selectedCard;

    /**
     * Reset to a new empty list by each search and handed to the adapter along with cards;
     * buildListView shows empty-state text only while both lists are empty.
     */
    ArrayList<Card> remainingCards = null;

    /**
     * Set in onCreateView and used by showTemplateDialog to inflate the chooser, so the chooser
     * needs the view to have been created with a container.
     */
    private LayoutInflater inflater = null;

    Typeface lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

    Typeface regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);

    /**
     * Filter name from the previous setupList call, used to detect a change of filter.
     */
    private String lastFilterName = null;

    /**
     * A single listener for the fragment's lifetime, so its ScrollState survives list rebuilds.
     */
    private AbsListView.OnScrollListener scrollListener = new CardScrollListener(this);

    /**
     * Rebuilds the list inside view from a fresh copy of the activity's cards. item stays selected
     * only if the activity still finds that card; otherwise the first search result is selected,
     * or Guid.zero() when nothing matches. loader is restored after the adapter is set, unless the
     * filter name changed since the last call.
     */
    private ListView setupList(View view, ScrollState loader, Guid item)
    {
        cards = ((DaggerActivity) getActivity()).getCards();
        // Sorting comes before filtering, so each filtered list keeps this order.
        Collections.sort(cards, new ItemComparator());

        Category filter = ((DaggerActivity) getActivity()).getCurrentFilter();
        if (filter != null)
        {
            // A filter with id -1 is a built-in entry identified by its display name, and "All"
            // keeps every card. Any other id is matched against tag category ids.
            if ((filter.getId() != -1) || !filter.getName().equals(getActivity().getString(R.string.filter_all)))
            {
                if ((filter.getId() == -1) && filter.getName().equals(getActivity().getString(R.string.filter_favorites)))
                {
                    cards = favoritesOnly(cards);
                }
                else if ((filter.getId() == -1) && filter.getName().equals(getActivity().getString(R.string.filter_recent)))
                {
                    cards = favoritesOnly(cards);
                }
                else
                {
                    cards = filterByTag(cards, filter);
                }
            }

            // Switching filters drops the saved scroll position, which belonged to another list:
            // moving from one tag to another sets loader to null, while reapplying the same filter
            // keeps it. On the first call there is no previous name, so the position is never
            // dropped.
            if ((lastFilterName != null) && !lastFilterName.equals(filter.getName()))
            {
                loader = null;
            }

            lastFilterName = filter.getName();
        }

        // The search runs last, on the already filtered list.
        cards = searchCards(cards, ((DaggerActivity) getActivity()).getSearchQuery(), loader);

        if ((item != null) && (getMainActivity().findCard(item) != null))
        {
            selectedCard = item;
        }
        else if (cards.size() > 0)
        {
            selectedCard = cards.get(0).getGuid();
        }
        else
        {
            selectedCard = Guid.zero();
        }

        ListView list = buildListView(view);
        list.setOnScrollListener(scrollListener);

        // The section sticker is hidden when no card matched.
        view.findViewById(R.id.card_list_section_sticker_id).setVisibility(
                (cards.size() > 0) ? View.VISIBLE : View.GONE);

        if (loader != null)
        {
            loader.restore(list);
        }

        return list;
    }

    /**
     * Splits cardsToSearch into title matches, which are returned sorted, and the rest, which go
     * to a new SearchTask together with loader. For titles "Bank" and "Email" and the query "BA",
     * "Bank" is returned and "Email" goes to the task. An empty query matches every title and
     * leaves nothing for the task.
     */
    private ArrayList<Card> searchCards(ArrayList<Card> cardsToSearch, String query, ScrollState loader)
    {
        // This local list shadows the field: it starts as a copy and loses each match, while the
        // field is reset below to an empty list.
        ArrayList<Card> remainingCards = (ArrayList<Card>) cardsToSearch.clone();
        ArrayList<Card> results = new ArrayList<Card>();

        for (Card card : cardsToSearch)
        {
            if (containsIgnoreCase(card.getTitle(), query))
            {
                results.add(card);
                remainingCards.remove(card);
            }
        }

        Collections.sort(results, new ItemComparator());

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        this.remainingCards = new ArrayList<Card>();
        loadTask = new SearchTask(this);
        loadTask.execute(remainingCards, loader);

        return results;
    }

    /**
     * Despite the parameter name, this matches anywhere in string, not only at its start; both
     * sides are lowercased using the default locale.
     */
    boolean containsIgnoreCase(String string, String prefix)
    {
        return string.toLowerCase().contains(prefix.toLowerCase());
    }

    final int indexOfIgnoreCase(String string, String prefix)
    {
        return string.toLowerCase().indexOf(prefix.toLowerCase());
    }

    /**
     * Keeps pinned cards in their existing order; an empty input gives an empty list.
     */
    private ArrayList<Card> favoritesOnly(ArrayList<Card> cards)
    {
        ArrayList<Card> results = new ArrayList<Card>();

        for (Card card : cards)
        {
            if (card.isPinned())
            {
                results.add(card);
            }
        }

        return results;
    }

    /**
     * Keeps cards that have at least one tag whose category id equals the filter id. Cards without
     * tags never match.
     */
    private ArrayList<Card> filterByTag(ArrayList<Card> cards, Category filter)
    {
        ArrayList<Card> results = new ArrayList<Card>();

        for (Card card : cards)
        {
            boolean found = false;
            for (Tag tag : card.getTags())
            {
                if (tag.getCategoryId() == filter.getId())
                {
                    found = true;
                    // Stopping at the first matching tag adds each card at most once.
                    break;
                }
            }

            if (found)
            {
                results.add(card);
            }
        }

        return results;
    }

    /**
     * Attaches a new adapter over cards and remainingCards, and chooses the empty-state text only
     * when both are empty. A non-empty query gives the search message; otherwise no filter or the
     * All filter gives the plain message, and any other filter gives the filter message. For
     * example, the query "x" with no hits shows the search message whatever the filter.
     */
    public ListView buildListView(View view)
    {
        DaggerActivity activity = DaggerActivity.getInstance();
        Category filter = activity.getCurrentFilter();
        String query = activity.getSearchQuery();

        adapter = new CardListAdapter(this, activity, R.layout.card_list_item,
                cards, remainingCards);

        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);

        TextView empty = (TextView) view.findViewById(android.R.id.empty);

        if (((cards == null) || (cards.size() == 0)) &&
            ((remainingCards == null) || (remainingCards.size() == 0)))
        {
            if ((query != null) && (query.length() > 0))
            {
                empty.setText(R.string.list_empty_search);
            }
            else if ((filter == null) || filter.getName().equals(getString(R.string.filter_all)))
            {
                empty.setText(R.string.list_empty);
            }
            else
            {
                empty.setText(R.string.list_empty_filter);
            }
        }

        // The empty view is attached even when there are cards; the ListView shows it only while
        // the adapter is empty.
        listView.setEmptyView(empty);

        return listView;
    }

    /**
     * Rebuilds in place, keeping the current selection and restoring the scroll state that
     * getDialogHost returns, then sets the action bar title to match the filter.
     */
    @Override
    public void refreshView()
    {
        View view = getActivity().findViewById(R.id.main);
        ScrollState loader = getMainActivity().getDialogHost();
        setupList(view, loader, selectedCard);
        getMainActivity().getSupportActionBar().setTitle(getTitle());
    }

    @Override
    public void updateMenu(Menu menu)
    {
        // On tablets, delete and edit are shown only while getCards() is non-empty.
        if (((DaggerActivity) getActivity()).isTablet())
        {
            MenuItem delete = menu.findItem(R.id.menu_delete_card);
            MenuItem edit = menu.findItem(R.id.menu_edit);

            if (delete != null)
            {
                // The counts come from the activity's full card list rather than the filtered
                // cards, so a search with no results still shows both items.
                delete.setVisible((DaggerActivity.getInstance().getCards().size() > 0));
            }

            if (edit != null)
            {
                edit.setVisible((DaggerActivity.getInstance().getCards().size() > 0));
            }
        }
    }

    /**
     * The selection is stored before the activity is notified, so getCurrentCard already returns
     * it during the callback. Nothing is notified while the fragment is detached, and the host
     * activity must implement ModelListener.
     */
    public void selectCard(Guid template)
    {
        // Store the model selected by the user
        selectedCard = template;

        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            ModelListener listener = (ModelListener) activity;
            listener.onCardSelected(template);
        }
    }

    /**
     * Builds a two-group chooser: group 0 holds a "none" entry followed by the pinned templates,
     * and group 1 holds the rest, both in input order. For templates A (pinned), B and C, the
     * groups are [none, A] and [B, C]. The none entry carries Guid.zero(), which the click
     * listener turns into a null template. Only the first group starts expanded.
     */
    public void showTemplateDialog(ArrayList<Card> templates)
    {
        ArrayList<Card> favorites = new ArrayList<Card>();
        Card none = new Card("", Guid.zero(), new ArrayList<Tag>(), new ArrayList<CardField>(), "", false);

        none.setTitle(getString(R.string.add_card_template_none));
        favorites.add(none);

        ArrayList<Card> others = new ArrayList<Card>();

        for (Card card : templates)
        {
            if (card.isPinned())
            {
                favorites.add(card);
            }
            else
            {
                others.add(card);
            }
        }

        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(getMainActivity(), R.style.MaterialDialog_Dark);
        dialogBuilder.setTitle(getString(R.string.template_type_selector_title));
        // The dialog is created before its view is set so that the child click listener can hold
        // it and dismiss it after a choice.
        AlertDialog alertDialog = dialogBuilder.create();

        ArrayList<String> headers = new ArrayList<String>();
        headers.add(getString(R.string.template_favorite));
        headers.add(getString(R.string.template_more));
        ArrayList<List<Card>> children = new ArrayList<List<Card>>();
        children.add(favorites);
        children.add(others);

        ExpandableItemAdapter expandableListAdapter =
                new ExpandableItemAdapter(this, headers, children);

        View view = inflater.inflate(R.layout.template_dialog, null);
        ExpandableListView expandableListView =
                (ExpandableListView) view.findViewById(R.id.template_expandable_list_view);

        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.expandGroup(0);
        expandableListView.setDividerHeight(0);

        ExpandableListView.OnChildClickListener listener =
                new TemplateChildClickListener(this, expandableListAdapter, alertDialog);

        expandableListView.setOnChildClickListener(listener);
        alertDialog.setView(view);

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setDialog(alertDialog);
        dialog.present();
    }

    /**
     * Drops the selection and scroll position by rebuilding through refreshList.
     */
    @Override
    public void clearContent()
    {
        refreshList();
    }

    @Override
    public Integer getMenuId()
    {
        // Tablets get the split-view menu, other devices the plain list menu.
        return ((DaggerActivity) getActivity()).isTablet() ? R.menu.tablet_listview_split : R.menu.list;
    }

    @Override
    public boolean isSearchable()
    {
        return true;
    }

    /**
     * Shows the app name when there is no filter or the All filter is active, and otherwise the
     * filter's own name.
     */
    @Override
    public String getTitle()
    {
        Category filter = getMainActivity().getCurrentFilter();
        return (filter == null) || filter.getName().equals(getActivity().getString(R.string.filter_all)) ?
                getString(R.string.app_name) : filter.getName();
    }

    @Override
    public Guid getCurrentCard()
    {
        return selectedCard;
    }

    /**
     * On tablets only, opens the editor on the first card of the current filtered and searched
     * list; does nothing when that list is empty.
     */
    @Override
    public void refresh()
    {
        DaggerActivity activity = (DaggerActivity) getActivity();

        if (activity.isTablet() && (cards.size() > 0))
        {
            Guid template = cards.get(0).getGuid();
            activity.showCardEditor(template);
        }
    }

    /**
     * Rebuilds with no saved scroll state and no requested selection, so the first matching card
     * becomes selected.
     */
    public void refreshList()
    {
        View parent = getActivity().findViewById(R.id.main);
        setupList(parent, null, null);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        View view = null;

        if (container != null)
        {
            this.inflater =
                    (LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            view =
                    inflater.inflate((AndroidUtils.isTablet() ? R.layout.list_fragment_tablet
                            : R.layout.list_fragment), null, false);
            ListView listView = setupList(view, null, selectedCard);
            listView.setItemsCanFocus(true);

            FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.list_fragment_fab);
            fab.setOnClickListener(new FabClickListener(this));
        }

        return view;
    }

    /**
     * Needs the view from onCreateView, which exists only when a container was given; the keyboard
     * is hidden after a delay, with no completion callback.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Give the list focus when resumed.
        ((ListView) getView().findViewById(R.id.list)).requestFocus();

        hideKeyboardDelayed((DoneCallback) null);
    }
}
