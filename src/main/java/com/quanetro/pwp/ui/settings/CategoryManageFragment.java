/*
 * Settings screen for adding, renaming and deleting categories. It loads categories from the
 * activity, inserts letter headers and hands the list to CategoryAdapter. The row, dialog and save
 * listeners call back into showCategoryDialog, validateCategoryName and reloadCategories. Any add,
 * rename or delete sets categoriesChanged, and a forced sync runs once the view is destroyed.
 */
package com.quanetro.pwp.ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseDialogFragment;
import com.quanetro.pwp.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryManageFragment extends BaseSettingsFragment {
    
    /**
     * Shared with CategoryAdapter, which reads its count and rows from it; replaced on every load.
     */
    ArrayList<Category> categories = null;
    DaggerActivity activity;
    /**
     * Kept from onCreateView for the adapter's rows and the edit dialog, so both need onCreateView
     * to have run first.
     */
    LayoutInflater inflater;
    private CategoryAdapter adapter = null;
    /**
     * Set by the delete-confirm and save listeners, and read in onDestroyView.
     */
    boolean categoriesChanged;

    private View bindCategoryList(View view) {
        categories = activity.getCategories();
        categories = sortWithSectionHeaders(categories);
        adapter = new CategoryAdapter(this, activity, android.R.layout.simple_list_item_1);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        return view;
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment is given no view.
        if (container == null) return null;
        activity = (DaggerActivity) getActivity();
        this.inflater = inflater;
        View layout = inflater.inflate(R.layout.setting_manage_categories, null, false);
        if (AndroidUtils.isTablet()) layout = wrapForTablet(inflater, layout);
        return bindCategoryList(layout);
    }
    
    // Adds one header entry per initial letter and sorts the headers in among the categories.
    private ArrayList<Category> sortWithSectionHeaders(ArrayList<Category> categories) {
        ArrayList<Category> allSections = new ArrayList<Category>();
        Collections.sort(categories);
        // A header is added whenever a name's upper-cased first character differs from the
        // previous name's. For example, sorted "apple", "avocado", "banana" yield headers A and B.
        char lastLetter = '\0';
        for (int i=0; i<categories.size(); i++) {
            Category c = categories.get(i);
            char ch = c.getName().toUpperCase().charAt(0);
            if (ch != lastLetter) {
                lastLetter = ch;
                allSections.add(new CategorySectionHeader(this, ""+lastLetter));
            }
        }
        // Headers are merged into the same list and sorted with the categories, so where each
        // lands follows Category's ordering; the list passed in is modified and returned.
        categories.addAll(allSections);
        Collections.sort(categories);
        return categories;
    }

    
    void showCategoryDialog(final Category category) {
        // One dialog serves both add (category null) and rename. The positive button gets no
        // listener here because CategoryDialogShowListener attaches the validating one.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MaterialDialog);
        View content = inflater.inflate(R.layout.category_edit_screen, null);
        final EditText nameField = (EditText) content.findViewById(R.id.edit_category_name);
        final TextView errorView = (TextView) content.findViewById(R.id.edit_category_errortext);
        builder.setView(content);
        
        if (category==null) builder.setPositiveButton(R.string.menu_add_category, null);
        else builder.setPositiveButton(R.string.string_rename, null);
        if (category!=null) nameField.setText( category.getName() );
        
        nameField.addTextChangedListener(new CategoryNameTextWatcher(this, errorView));
        
        AlertDialog alert = builder.create();
        // Touching outside closes the dialog without saving.
        alert.setCanceledOnTouchOutside(true);
        
        alert.setOnShowListener(new CategoryDialogShowListener(this, nameField, alert, errorView, category));
        
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setDialog(alert);
        dialog.present();
        
    }
    
    /**
     * Returns true for an acceptable name; otherwise it shows the reason in errorTextView and
     * returns false. Accepted lengths run from 1 to 63, so 63 characters pass and 64 fail.
     */
    boolean validateCategoryName(String name, TextView errorTextView) {
        try {
            if (name.length() == 0) 
                throw new PWPException(getString(R.string.error_empty_category_name_message));
            if (name.length() >= 64) 
                throw new PWPException(getString(R.string.error_long_category_name_message));

            DaggerActivity activity = (DaggerActivity) getActivity();
            // Both sides are trimmed and lower-cased and every existing category is checked,
            // including one being renamed. So "Work " is rejected when "work" exists, and a rename
            // to the current name is rejected too.
            for (Category c : activity.getCategories()) {
                if ( c.getName().trim().toLowerCase().compareTo( name.trim().toLowerCase() ) == 0) {
                    throw new PWPException( getString(R.string.error_duplicate_category_name_message) );
                }
            }
            return true;
        }
        catch (Throwable t) {
            errorTextView.setText( t.getMessage() );
            errorTextView.setVisibility( View.VISIBLE );
            return false;
        }
    }

    /**
     * Fetches and sorts a fresh list, then refills the adapter and notifies it so the ListView
     * redraws.
     */
    final void reloadCategories() {
        categories = activity.getCategories();
        categories = sortWithSectionHeaders(categories);
        adapter.clear();
        adapter.addAll(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearContent() {
        // Rebuilds with a new adapter on the current view; findViewById also reaches the list
        // inside the tablet frame.
        bindCategoryList( getView());
    }

    public void showAddCategoryDialog() {
        showCategoryDialog( null );
    }

    @Override
    public Integer getMenuId() {
        return R.menu.manage_categories;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Exceptions from the sync are printed and swallowed so the view teardown still
            // completes.
            if (categoriesChanged) getMainActivity().syncForced();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
