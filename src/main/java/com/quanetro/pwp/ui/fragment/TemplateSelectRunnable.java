/*
 * When run, opens the card editor for the chosen template, reaching the activity through the click
 * listener's fragment; a null card is passed on unchanged.
 */
package com.quanetro.pwp.ui.fragment;

import com.quanetro.pwp.model.Guid;

class TemplateSelectRunnable implements Runnable
{

    final TemplateChildClickListener listener;

    final Guid card;

    TemplateSelectRunnable(TemplateChildClickListener listener, Guid card)
    {
        this.listener = listener;
        this.card = card;
    }

    @Override
    public void run()
    {
        listener.host.getMainActivity().openCardEditor(card);
    }
}
