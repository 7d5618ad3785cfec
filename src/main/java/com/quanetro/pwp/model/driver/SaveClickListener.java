package com.quanetro.pwp.model.driver;

import android.view.View;
import android.view.View.OnClickListener;

class SaveClickListener implements OnClickListener {
    final DriverSaveAsDialog owner;

    SaveClickListener(DriverSaveAsDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        // Dismisses even when saving failed, because saveFile reports its own errors.
        owner.saveFile();
        owner.dismiss();
    }
}
