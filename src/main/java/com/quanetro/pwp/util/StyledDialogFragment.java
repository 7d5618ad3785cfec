/*
 * BaseDialogFragment subclass whose setDialog override only passes the dialog on to the parent.
 */
package com.quanetro.pwp.util;

import android.app.Dialog;

import com.quanetro.pwp.ui.fragment.BaseDialogFragment;

public class StyledDialogFragment extends BaseDialogFragment {
    int style=1;

    @Override
    public void setDialog(Dialog dialogToShow) {
        super.setDialog(dialogToShow);
    }
}
