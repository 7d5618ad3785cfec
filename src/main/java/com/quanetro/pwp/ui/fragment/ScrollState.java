package com.quanetro.pwp.ui.fragment;

import android.view.View;
import android.widget.ListView;

/**
 * Simple model to store and restore the scroll state of a given list view.
 */
public class ScrollState {
    /**
     * The hosting fragment reference.
     */
    final CardListFragment fragment;
    /**
     * The saved first visible list position
     */
    private int firstVisiblePosition;
    /**
     * The saved top offset value
     */
    private int topOffset;

    /**
     * Construct with the hosting fragment
     *
     * @param fragment The hosting fragment
     */
    public ScrollState(CardListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Pull the first visible position and the top offset of the scroll
     *
     * @param list The list view to read.
     * @return This instance.
     */
    final ScrollState save(ListView list) {
        firstVisiblePosition = list.getFirstVisiblePosition();
        View topChild = list.getChildAt(0);
        // The top child's offset is negative when it is partly scrolled off. An empty list has no
        // child and saves 0.
        topOffset = topChild != null ? topChild.getTop() : 0;
        return this;
    }

    /**
     * Restore directly to the provided list view.
     *
     * @param list The target list view.
     */
    final void restore(ListView list) {
        // Puts the saved position back at the saved offset, so a row that was partly hidden stays
        // partly hidden.
        list.setSelectionFromTop(firstVisiblePosition, topOffset);
    }
}
