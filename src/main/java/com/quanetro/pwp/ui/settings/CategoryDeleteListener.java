/*
 * Click handler for a row's delete control, holding that row's adapter and category. It asks for
 * confirmation in a dialog before anything is removed.
 */
package com.quanetro.pwp.ui.settings;

import android.app.AlertDialog;
import android.view.View;

import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseDialogFragment;

class CategoryDeleteListener implements View.OnClickListener {
    final CategoryAdapter adapter;
    Category category = null;
    CategoryDeleteListener(CategoryAdapter adapter, Category category) {
        this.adapter = adapter;
        this.category = category;
    }
    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.owner.getActivity(), R.style.MaterialDialog_Dark);
        builder.setMessage(R.string.delete_category_confirm_message);
        builder.setPositiveButton(R.string.string_delete, new CategoryDeleteConfirmListener(this) );
        // Cancel has no listener, so it only closes the dialog; deletion happens only through
        // CategoryDeleteConfirmListener on the positive button.
        builder.setNegativeButton(R.string.cancel_option, null);
        AlertDialog alert = builder.create();
        
        // The dialog is shown through BaseDialogFragment rather than by calling show on the alert
        // directly.
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setDialog(alert);
        dialog.present();
    }
}
