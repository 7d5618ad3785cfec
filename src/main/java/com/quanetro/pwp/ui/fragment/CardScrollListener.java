/*
 * Keeps the card list's sticky section header in step while the list scrolls. Each time scrolling
 * stops, it saves the list position into the activity through a ScrollState bound to the fragment.
 */
package com.quanetro.pwp.ui.fragment;

import android.widget.AbsListView;
import android.widget.ListView;

import com.quanetro.pwp.ui.activity.DaggerActivity;

/**
 * Listens for scrolling to set the new ScrollState in the activity
 */
class CardScrollListener implements AbsListView.OnScrollListener
{

    final CardListFragment host;

    private ScrollState cardLoader;

    CardScrollListener(CardListFragment host)
    {
        this.host = host;
        cardLoader = new ScrollState(host);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount)
    {
        // Skips lists with no items or none visible; any failure from the adapter cast or the
        // header update is swallowed, so scrolling carries on.
        if ((totalItemCount != 0) && (visibleItemCount != 0))
        {
            try
            {
                CardListAdapter adapter = (CardListAdapter) view.getAdapter();
                adapter.updateStickyHeader(firstVisibleItem, view);
            }
            catch (Throwable e)
            {
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Saving only on idle avoids a save on every scroll frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            ListView listView = (ListView) view;
            DaggerActivity activity = DaggerActivity.getInstance();
            activity.setListScrollState(cardLoader.save(listView));
        }
    }
}
