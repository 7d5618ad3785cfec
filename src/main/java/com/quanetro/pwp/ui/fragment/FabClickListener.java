/*
 * Forwards taps on the list's floating add button to the main activity's add action.
 */
package com.quanetro.pwp.ui.fragment;

import android.view.View;

class FabClickListener implements View.OnClickListener
{

    final CardListFragment host;

    FabClickListener(CardListFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick(View v)
    {
        host.getMainActivity().onAddClicked();
    }
}
