/*
 * Holder that pairs a Card with an int index for one activity. The card and index can be
 * reassigned, while the activity stays fixed.
 */
package com.quanetro.pwp.ui.activity;

import com.quanetro.pwp.card.Card;

class FragmentEntry {

    final DaggerActivity activity;
    Card fragment;
    int index;

    FragmentEntry(final DaggerActivity activity, final Card fragment, final int index) {
        this.activity = activity;
        this.fragment = fragment;
        this.index = index;
    }
}
