/*
 * Handles a tap in the template chooser: it reads the tapped card from the adapter and maps the
 * none entry to a null template. It then asks the activity to open the editor for that template
 * while showing progress, and dismisses the chooser.
 */
package com.quanetro.pwp.ui.fragment;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.model.Guid;

class TemplateChildClickListener implements ExpandableListView.OnChildClickListener
{

    final CardListFragment host;

    final ExpandableItemAdapter adapter;

    final AlertDialog dialog;

    TemplateChildClickListener(CardListFragment host, ExpandableItemAdapter adapter, AlertDialog dialog)
    {
        this.host = host;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id)
    {
        Card model = (Card) adapter.getChild(groupPosition, childPosition);

        Guid template = null;

        // The none entry is built with Guid.zero(), so a zero guid means starting without a
        // template.
        if (Guid.isZero(model.getGuid()))
        {
            // User selected none.
            template = null;
        }
        else
        {
            template = model.getGuid();
        }

        host.getMainActivity().runWithProgress(new TemplateSelectRunnable(this, template));
        dialog.dismiss();

        // Returning false reports the click to the list as not handled.
        return false;
    }
}
