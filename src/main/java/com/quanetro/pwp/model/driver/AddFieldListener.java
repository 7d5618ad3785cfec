package com.quanetro.pwp.model.driver;

import android.view.View;
import android.view.View.OnClickListener;

import com.quanetro.pwp.card.CardField;

class AddFieldListener implements OnClickListener {
    final DriverEditDialog owner;

    AddFieldListener(DriverEditDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        // The rows are written back first, so typed text stays and rows marked for deletion stay marked.
        owner.saveFields();
        CardField nf = new CardField();
        owner.card.addField(nf);
        // Rebuilds every row so the new empty field gets a row of its own.
        owner.populateFields();
    }
}
