/*
 * Saves the database copy, offers it for sending, then closes the dialog. shareFile does nothing
 * when saveFile failed and left savePath null.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.view.View.OnClickListener;

class SaveAndSendClickListener implements OnClickListener {
    final DriverSaveAsDialog owner;

    SaveAndSendClickListener(DriverSaveAsDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        owner.saveFile();
        owner.shareFile();
        owner.dismiss();
    }
}
