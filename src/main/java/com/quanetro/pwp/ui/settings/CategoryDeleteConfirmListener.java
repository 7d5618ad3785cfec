/*
 * Positive-button handler of the delete confirmation. It removes the category through the main
 * activity, flags the change so the fragment syncs when its view is destroyed, and redisplays the
 * list.
 */
package com.quanetro.pwp.ui.settings;

import android.content.DialogInterface;

class CategoryDeleteConfirmListener implements DialogInterface.OnClickListener {
    final CategoryDeleteListener parentListener;

    CategoryDeleteConfirmListener(CategoryDeleteListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentListener.adapter.owner.getMainActivity().deleteCategory( parentListener.category );
        parentListener.adapter.owner.categoriesChanged = true;
        parentListener.adapter.owner.reloadCategories();
    }
}
