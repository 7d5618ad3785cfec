/*
 * Callback that receives the Guid named table when a card is selected.
 */
package com.quanetro.pwp.ui.activity;

import com.quanetro.pwp.model.Guid;

public interface ModelListener
{
    void onCardSelected(Guid table);
}
