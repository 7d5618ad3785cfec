package com.quanetro.pwp.ui.fragment;

import com.quanetro.pwp.model.Guid;

/**
 * Implemented by fragments that track a selected card and can be asked to refresh.
 */
public interface CardHost
{

    // Get the current selected card Guid
    public Guid getCurrentCard();

    /** Refresh the fragment */
    public void refresh();
}
