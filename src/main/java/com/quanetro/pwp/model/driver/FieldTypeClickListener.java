/*
 * Advances a row's type button by parsing its caption, stepping with nextFieldType and writing the
 * next name; for example, "date" becomes "NONE". Only the caption changes until saveFields reads
 * it.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

class FieldTypeClickListener implements OnClickListener {
    final DriverEditDialog owner;

    FieldTypeClickListener(DriverEditDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        int ft = owner.parseFieldType(((Button)v).getText().toString());
        int nextFt = owner.nextFieldType(ft);
        ((Button)v).setText(owner.fieldTypeName(nextFt));
    }
}
