/*
 * Validating handler for the category dialog's positive button. A trimmed name that passes
 * validateCategoryName is applied as a rename of the dialog's category or as a new category, then
 * the list reloads and the dialog closes. When validation fails, the dialog stays open showing the
 * error.
 */
package com.quanetro.pwp.ui.settings;

import android.content.DialogInterface;
import android.view.View;

class CategorySaveClickListener implements View.OnClickListener {
    final CategoryDialogShowListener parentListener;
    final DialogInterface dialogInterface;
    CategorySaveClickListener(CategoryDialogShowListener parentListener, DialogInterface dialogInterface) {
        this.parentListener = parentListener;
        this.dialogInterface = dialogInterface;
    }
    
    @Override
    public void onClick(View v) {
        String name = parentListener.nameField.getText().toString().trim();
        if (parentListener.owner.validateCategoryName( name, parentListener.errorView )) {
            if (parentListener.category!=null) {
                // The category object is renamed in place before renameCategory receives it.
                parentListener.category.setName( name);
                parentListener.owner.getMainActivity().renameCategory( parentListener.category );
            }
            else parentListener.owner.getMainActivity().addCategory( name );

            parentListener.owner.categoriesChanged = true;
            parentListener.owner.reloadCategories();
            dialogInterface.dismiss();
        }
    }
}
