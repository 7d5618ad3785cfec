/*
 * Tapping a category row opens the edit dialog for that row's category, so its positive button
 * renames the category instead of adding a new one.
 */
package com.quanetro.pwp.ui.settings;

import android.view.View;

import com.quanetro.pwp.card.Category;

class CategoryItemClickListener implements View.OnClickListener {
    final CategoryAdapter adapter;
    Category category = null;
    CategoryItemClickListener(CategoryAdapter adapter, Category category) {
        this.adapter = adapter;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        adapter.owner.showCategoryDialog( category );
    }
}
