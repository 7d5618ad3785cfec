/*
 * Closes the edit dialog without copying the widgets back, so saved is left as it was. Tag changes
 * remain only on the dialog's copy of the card.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.view.View.OnClickListener;

class EditCancelListener implements OnClickListener {
    final DriverEditDialog owner;

    EditCancelListener(DriverEditDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
