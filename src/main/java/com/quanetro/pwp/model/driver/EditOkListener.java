/*
 * Commits the edit dialog by copying title, notes, favorite and field rows into the dialog's card
 * copy. It then sets saved before dismissing.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quanetro.pwp.ui.android.R;

class EditOkListener implements OnClickListener {
    final DriverEditDialog owner;

    EditOkListener(DriverEditDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        owner.card.setTitle(((EditText)owner.findViewById(R.id.driver_edit_title)).getText().toString());
        owner.card.setNotes(((EditText)owner.findViewById(R.id.driver_edit_notes)).getText().toString());
        owner.card.setPinned(((CheckBox)owner.findViewById(R.id.driver_edit_favorite)).isChecked());
        // If a type caption reads "ERROR", saveFields throws, saved is not set and the dialog
        // stays open.
        owner.saveFields();
        owner.saved = true;
        owner.dismiss();
    }
}
