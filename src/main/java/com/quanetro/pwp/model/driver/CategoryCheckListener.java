/*
 * Keeps the edited card's tags in step with one category checkbox: checking adds a tag built from
 * the box's Category, and unchecking removes one. Both branches first look the category id up with
 * indexOfCategory, so checking never adds a second tag for an id that is already there.
 */
package com.quanetro.pwp.model.driver;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.card.Tag;

import java.util.ArrayList;

class CategoryCheckListener implements OnCheckedChangeListener {
    final DriverEditDialog owner;

    CategoryCheckListener(DriverEditDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Category c = (Category)buttonView.getTag();
        
        ArrayList<Tag> tags = owner.card.getTags();
        if (isChecked)
        {
            if (owner.indexOfCategory(c, tags) == -1)
                tags.add(Tag.fromCategory(c));
        }
        else
        {
            if (owner.indexOfCategory(c, tags) >= 0)
                tags.remove(Tag.fromCategory(c));
        }
        // The list is handed back through setTags, so the change reaches the card even if getTags
        // gave a separate list.
        owner.card.setTags(tags);
        
    }
}
