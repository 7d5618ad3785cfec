package com.quanetro.pwp.ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Checks the category name as it is typed: an unusable name shows why, a usable one clears the
 * message.
 */
class CategoryNameTextWatcher implements TextWatcher {
    final CategoryManageFragment owner;
    final TextView errorView;

    CategoryNameTextWatcher(CategoryManageFragment owner, TextView errorView) {
        this.owner = owner;
        this.errorView = errorView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (owner.validateCategoryName(s.toString().trim(), errorView)) {
            errorView.setVisibility(View.GONE);
        }
    }
}
