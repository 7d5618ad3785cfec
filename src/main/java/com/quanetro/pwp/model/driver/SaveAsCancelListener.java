/*
 * Closes the save-as dialog without copying the database or sending anything.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.view.View.OnClickListener;

class SaveAsCancelListener implements OnClickListener {
    final DriverSaveAsDialog owner;

    SaveAsCancelListener(DriverSaveAsDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
