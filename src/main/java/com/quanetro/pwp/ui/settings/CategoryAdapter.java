/*
 * List adapter for the category management screen, backed by the owner fragment's categories list.
 * Each row shows a category name with a delete control and opens the edit dialog on tap.
 * Section-header entries are shown as plain, non-clickable letter labels instead.
 */
package com.quanetro.pwp.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.ui.android.R;

class CategoryAdapter extends ArrayAdapter<Category> {
    final CategoryManageFragment owner;
    public CategoryAdapter(CategoryManageFragment owner, Context context, int textViewResourceId) {
        // The list handed to ArrayAdapter is the one owner.categories holds at construction time.
        super(context, textViewResourceId, owner.categories);
        this.owner = owner;
    }
    
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    /**
     * Reads owner.categories rather than the adapter's own store, so the count follows whichever
     * list the fragment last assigned.
     */
    @Override
    public int getCount() {
        return owner.categories.size();
    }
    
    /**
     * The inflated layout's root is cast to TextView, so that layout must have a TextView as its
     * root.
     */
    private View createSectionHeader(String label) {
        LayoutInflater inflater = (LayoutInflater) owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.card_list_section_header, null);
        v.setClickable(false);
        v.setFocusable(false);
        TextView titleHeader = (TextView) v;
        titleHeader.setText(label);
        return v;
    }
    
    
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View v = owner.inflater.inflate( R.layout.category_list_item, null);
        
        TextView categoryTitle = (TextView) v.findViewById(R.id.category_listitem_title);
        final Category category = owner.categories.get(position);
        
        categoryTitle.setText( category.getName() );
        
        View delete = v.findViewById(R.id.category_listitem_delete);
        delete.setOnClickListener(new CategoryDeleteListener(this, category));
        
        v.setOnClickListener(new CategoryItemClickListener(this, category));
        
        // Headers get their own view in place of the row built above. For example, the entry "B"
        // becomes a label reading B with no listeners.
        if (category instanceof CategorySectionHeader) return createSectionHeader( category.getName() );
        
        return v;
    }
}
