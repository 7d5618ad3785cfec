/*
 * Shows an editing dialog for one card and works on the copy made in the constructor; the caller
 * reads it through getCard once isSaved is true. onCreate fills the title, notes and favorite
 * widgets, adds one checkbox per category and one row per field, and wires the listener classes to
 * them. CategoryCheckListener changes tags at once, but field rows reach their CardField objects
 * only through saveFields. Every call to populateFields rebuilds all rows from the card, so
 * saveFields must run first whenever rows hold unsaved text.
 */
package com.quanetro.pwp.model.driver;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.card.Tag;
import com.quanetro.pwp.ui.android.R;

import java.util.ArrayList;
import java.util.Vector;

/*
 * Edits a copy of a card: title, notes, favorite flag, categories and fields.
 */

class DriverEditDialog extends Dialog 
{
    /**
     * Built from the caller's card with the Card copy constructor; all edits go to this object,
     * which the caller reads through getCard().
     */
    Card card;
    /**
     * Every category offered as a checkbox, in display order.
     */
    private Category categories[];
    /**
     * One inflated row per field, in the order of card.getFields() at the last populateFields()
     * call; saveFields reads the rows back from here.
     */
    private Vector<View> fieldViews = new Vector<View>(0);
    private Context context;
    /**
     * Set only by EditOkListener, so it stays false after Cancel or any other way of closing the
     * dialog.
     */
    boolean saved;
    
    public DriverEditDialog(Context context, Card card, Category categories[]) 
    {
        super(context);
        this.card = new Card(card);
        this.categories = categories;
        this.context = context;
    }
    
    /**
     * Matches on category id, not object identity, and returns the first match. Example: tags with
     * category ids 4 and 7 and a category with id 7 give 1.
     */
    final int indexOfCategory(Category c, ArrayList<Tag> tags)
    {
        for (int i = 0; i < tags.size(); i++)
        {
            if (tags.get(i).getCategoryId() == c.getId()) 
                return i;
        }
        
        // Not found
        return -1;
    }

    // Field type labels map to 0..6; 65535 stands for "NONE".
    int parseFieldType(String s)
    {
        if (s.equals("text")) return 0;
        else if (s.equals("password")) return 1;
        else if (s.equals("phone")) return 2;
        else if (s.equals("url")) return 3;
        else if (s.equals("email")) return 4;
        else if (s.equals("number")) return 5;
        else if (s.equals("date")) return 6;
        else if (s.equals("NONE")) return 65535;
        else throw new RuntimeException("Unsupported field type string!");
    }
    
    /**
     * Inverse of parseFieldType for the eight known codes. Any other code shows as "ERROR", which
     * parseFieldType rejects with a RuntimeException when the row is saved or its type button is
     * clicked.
     */
    String fieldTypeName(int type)
    {
        switch (type)
        {
        case 0: return "text";
        case 1: return "password";
        case 2: return "phone";
        case 3: return "url";
        case 4: return "email";
        case 5: return "number";
        case 6: return "date";
        case 65535: return "NONE";
        default: return "ERROR";
        }
    }
    
    /**
     * Cycles text, password, phone, url, email, number, date, NONE and back to text. For example,
     * 6 gives 65535 and 65535 gives 0, so eight clicks return to the starting type.
     */
    final int nextFieldType(int type)
    {
        switch (type)
        {
        case 0: return 1;
        case 1: return 2;
        case 2: return 3;
        case 3: return 4;
        case 4: return 5;
        case 5: return 6;
        case 6: return 65535;
        case 65535: return 0;
        default: throw new RuntimeException("Unsupported field type value!");
        }
    }
    
    private void populateCategories()
    {
        LinearLayout layout = (LinearLayout)findViewById(R.id.driver_edit_catlist_layout);
        // The list is cleared first, so calling this again does not stack duplicate checkboxes.
        layout.removeAllViews();
        
        final int N = categories.length;
        for (int i = 0; i < N; i++)
        {
            Category c = categories[i];
            ArrayList<Tag> tags = card.getTags();
            CheckBox cb = new CheckBox(context);
            cb.setTextColor(Color.WHITE);
            cb.setText(c.getName());
            // The initial state is set before the listener is attached below, so this setChecked
            // does not fire CategoryCheckListener.
            cb.setChecked(indexOfCategory(c, tags) >= 0);
            cb.setEnabled(true);
            cb.setId(c.getId());
            cb.setTag(c);
            
            layout.addView(cb);
            
            cb.setOnCheckedChangeListener(new CategoryCheckListener(this));
        }
    }
    
    /**
     * Discards all rows and fieldViews, then inflates one row per card field. Text typed into the
     * old rows is lost unless saveFields ran first, as AddFieldListener does.
     */
    final void populateFields()
    {
        LinearLayout layout = (LinearLayout)findViewById(R.id.driver_edit_fieldlist_layout);
        layout.removeAllViews();
        fieldViews.removeAllElements();
        
        ArrayList<CardField> fields = card.getFields();
        for (int i = 0; i < fields.size(); i++)
        {
            CardField f = fields.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.model_driver_field_item, null);
            ((EditText)view.findViewById(R.id.model_edit_fieldlabel)).setText(f.getLabel());
            ((EditText)view.findViewById(R.id.model_edit_fieldvalue)).setText(f.getValue());
            ((Button)view.findViewById(R.id.model_edit_fieldtype)).setText(fieldTypeName(f.getType()));
            ((Button)view.findViewById(R.id.model_edit_fieldtype)).setOnClickListener(new FieldTypeClickListener(this));
            ((Button)view.findViewById(R.id.model_edit_fielddelete)).setOnClickListener(new FieldDeleteListener(this));
            // A field saveFields already deleted keeps its row disabled, as FieldDeleteListener
            // left it.
            if (f.isDeleted())
            {
                // The row root is treated as a LinearLayout whose direct children include the
                // label. saveFields reads the label's enabled state to detect deletion.
                for (int c = 0; c < ((LinearLayout)view).getChildCount(); c++)
                    ((LinearLayout)view).getChildAt(c).setEnabled(false);
            }
            
            layout.addView(view);
            
            // The tag ties the row to its CardField, which is how saveFields knows which field to
            // update.
            view.setTag(f);
            fieldViews.add(view);
        }
    }
    
    /**
     * Writes each row's label, value and type back into its CardField, including rows marked for
     * deletion, and then deletes the field from the card if its row is disabled.
     */
    final void saveFields()
    {
        for (int i = 0; i < fieldViews.size(); i++)
        {
            View view = fieldViews.elementAt(i);
            CardField f = (CardField) view.getTag();
            f.setLabel(((EditText)view.findViewById(R.id.model_edit_fieldlabel)).getText().toString());
            f.setValue(((EditText)view.findViewById(R.id.model_edit_fieldvalue)).getText().toString());
            // The type comes from the button caption, so an "ERROR" caption throws here.
            f.setType(parseFieldType(((Button)view.findViewById(R.id.model_edit_fieldtype)).getText().toString()));
            // A disabled row has been marked for deletion
            if (!view.findViewById(R.id.model_edit_fieldlabel).isEnabled()) {
                // A row that stays disabled reaches deleteField again on every later save.
                card.deleteField(f);
            }
        }
    }
    
    public boolean isSaved() { return saved; }
    /**
     * Returns the working copy, not the card passed to the constructor.
     */
    public Card getCard() { return card; }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        try {
            super.onCreate(savedInstanceState);
            
            // Must come before setContentView, as Android requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.model_driver_edit_card);
            
            ((EditText)findViewById(R.id.driver_edit_title)).setText(card.getTitle());
            ((EditText)findViewById(R.id.driver_edit_notes)).setText(card.getNotes());
            ((CheckBox)findViewById(R.id.driver_edit_favorite)).setChecked(card.isPinned());
            
            ((Button)findViewById(R.id.driver_edit_ok)).setOnClickListener(new EditOkListener(this));
            ((Button)findViewById(R.id.driver_edit_cancel)).setOnClickListener(new EditCancelListener(this));
            
            // Both are built after setContentView, because each looks up its container layout by
            // id.
            populateCategories();
            populateFields();
            
            ((Button)findViewById(R.id.driver_edit_addfield)).setOnClickListener(new AddFieldListener(this));
        }
        catch (Throwable tr)
        {
            // A failure while building is only printed, so the dialog can show partly filled.
            tr.printStackTrace();
        }
    }
}
