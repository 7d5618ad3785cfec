/*
 * Placeholder Category holding a single letter, built with -1 as its second constructor value and
 * used only as a list section header.
 */
package com.quanetro.pwp.ui.settings;

import com.quanetro.pwp.card.Category;

class CategorySectionHeader extends Category {
    final CategoryManageFragment owner;
    CategorySectionHeader(CategoryManageFragment owner, String letter) {
        super(letter, -1);
        this.owner = owner;
    }
}
