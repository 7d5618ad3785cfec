/*
 * Adapter for ListPopupDialog entries. It inflates label_popup_item rows with the dialog's
 * inflater and writes each entry string into the row's text view.
 */
package com.quanetro.pwp.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanetro.pwp.ui.android.R;

/**
 * Rows of a ListPopupDialog, one label_popup_item per entry.
 */
class ListPopupAdapter extends ArrayAdapter<String>
{
    final ListPopupDialog owner;

    ListPopupAdapter(ListPopupDialog owner, String[] entries)
    {
        super(owner.inflater.getContext(), R.layout.label_popup_item, entries);
        this.owner = owner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is and only its text is reset, so scrolling does not
        // inflate a new row for each entry.
        View row = convertView != null ? convertView : owner.inflater.inflate(R.layout.label_popup_item, parent, false);
        ((TextView) row.findViewById(R.id.label_popup_item_text)).setText(getItem(position));
        return row;
    }
}
