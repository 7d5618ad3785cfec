/*
 * Enables or disables every child of the delete button's parent row, and the state of the first
 * child decides which. A disabled row marks its field for deletion, which
 * DriverEditDialog.saveFields detects by reading the label's enabled state.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

class FieldDeleteListener implements OnClickListener {
    final DriverEditDialog owner;

    FieldDeleteListener(DriverEditDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        LinearLayout parent = (LinearLayout)v.getParent();
        if (parent.getChildAt(0).isEnabled())
        {
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                parent.getChildAt(i).setEnabled(false);
            }
        }
        else
        {
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                parent.getChildAt(i).setEnabled(true);
            }
        }
    }
}
