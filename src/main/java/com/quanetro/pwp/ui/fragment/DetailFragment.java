/*
 * Builds the card edit screen from the card that the activity finds by id. It keeps one
 * EditFieldView per shown field in rows, mirroring the children of detail_fields, and holds chosen
 * categories in a separate tags list. setCard has to be called before the view is created, because
 * onCreateView looks the card up by that id. save copies the title, notes, tags and each row's
 * label and value back into the card, retypes fields where needed and hands the card to the
 * activity. The fragment is each row's ListCallbacks, so selecting a row deletes its field.
 */
package com.quanetro.pwp.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.card.Tag;
import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.components.EditFieldView;
import com.quanetro.pwp.util.FieldValidator;

import java.util.ArrayList;

/**
 * The card editor: title, one EditFieldView row per field, categories and notes. Save stores the
 * card through the activity and returns to the previous screen.
 */
public class DetailFragment extends BaseFragment implements ListCallbacks {

    /**
     * Must be set through setCard before onCreateView resolves it to card.
     */
    private Guid cardId;
    private Card card;
    private View rootView;
    /**
     * Kept in the same order as the children of detail_fields. addRow and setOnItemSelected change
     * both together, and save walks this list.
     */
    private ArrayList<EditFieldView> rows = new ArrayList<EditFieldView>();
    /**
     * Working copy of the card's tags: the category dialog replaces it, and it is written to the
     * card only in save.
     */
    private ArrayList<Tag> tags;

    /**
     * The field kind a label and value suggest: 1 password, 4 email, 2 phone, 3 url, 6 date,
     * 5 number, else 0 text.
     */
    public static int fieldType(String label, String value) {
        // The checks run in this order and the first match wins. A password-like label therefore
        // beats a value that looks like an email, and the password and date checks look only at
        // the label.
        if (FieldValidator.isPasswordLabel(label)) {
            return 1;
        } else if (FieldValidator.isEmailLabel(label) || FieldValidator.isEmailAddress(value)) {
            return 4;
        } else if (FieldValidator.isPhoneLabel(label) || FieldValidator.isPhoneNumber(value)) {
            return 2;
        } else if (FieldValidator.isUrlLabel(label) || FieldValidator.isWebAddress(value)) {
            return 3;
        } else if (FieldValidator.isDateLabel(label)) {
            return 6;
        } else if (value.length() > 0 && FieldValidator.isNumber(value)) {
            return 5;
        }
        return 0;
    }

    public void setCard(Guid card) {
        this.cardId = card;
    }

    @Override
    public String getTitle() {
        return getString(R.string.edit_card_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built and rootView keeps
        // its earlier value.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.detail_fragment, container, false);
        card = getMainActivity().findCard(cardId);
        // The card's tag list is taken once here and edited apart from the card until save.
        tags = card.getTags();
        rootView.findViewById(R.id.detail_add_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardField field = new CardField();
                // The new field joins the card at once, not only on save. Its row lets save read
                // the label and value typed into it.
                card.addField(field);
                addRow(field);
            }
        });
        rootView.findViewById(R.id.detail_categories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCategories();
            }
        });
        rootView.findViewById(R.id.detail_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Fills the views from card, so card and rootView must already be set, as they are just
        // above.
        clearContent();
        return rootView;
    }

    @Override
    public void clearContent() {
        ((EditText) rootView.findViewById(R.id.detail_title)).setText(card.getTitle());
        ((EditText) rootView.findViewById(R.id.detail_notes)).setText(card.getNotes());
        showTags();
        ((LinearLayout) rootView.findViewById(R.id.detail_fields)).removeAllViews();
        // rows is cleared together with the container's views so the two stay in step. Only
        // visible fields are added back, so fields deleted earlier stay off the screen.
        rows.clear();
        for (CardField field : card.getVisibleFields()) {
            addRow(field);
        }
    }

    private void addRow(CardField field) {
        // The fragment itself is passed as the callbacks, so the row reports back through
        // setOnItemSelected and setDetailView.
        EditFieldView row = EditFieldView.create(getMainActivity(), field, this, 0);
        rows.add(row);
        ((LinearLayout) rootView.findViewById(R.id.detail_fields)).addView(row.getRootView());
    }

    private void showTags() {
        // The working tags go on a copy of the card, so describeTags can show them without
        // changing the card before save.
        Card shown = new Card(card);
        shown.setTags(tags);
        ((TextView) rootView.findViewById(R.id.detail_categories)).setText(Card.describeTags(shown));
    }

    private void chooseCategories() {
        final ArrayList<Category> categories = getMainActivity().getCategories();
        // names and checked are parallel arrays indexed like categories. The dialog updates
        // checked in place, and OK rebuilds tags from it in category order.
        String[] names = new String[categories.size()];
        final boolean[] checked = new boolean[categories.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = categories.get(i).getName();
            // A category counts as chosen when the Tag made from it is in the working list, so
            // this depends on how Tag compares for equality.
            checked[i] = tags.contains(Tag.fromCategory(categories.get(i)));
        }
        new AlertDialog.Builder(getActivity(), R.style.MaterialDialog_Dark)
                .setTitle(R.string.edit_categories)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok_option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is rebuilt only from checked categories, so any tag that does
                        // not come from a listed category is dropped here.
                        tags = new ArrayList<Tag>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                tags.add(Tag.fromCategory(categories.get(i)));
                            }
                        }
                        showTags();
                    }
                })
                .show();
    }

    /** Copies the screen into the card, saves it and closes the editor. */
    void save() {
        card.setTitle(((EditText) rootView.findViewById(R.id.detail_title)).getText().toString());
        card.setNotes(((EditText) rootView.findViewById(R.id.detail_notes)).getText().toString());
        card.setTags(tags);
        for (EditFieldView row : rows) {
            CardField field = row.getField();
            // a new label gives the field the kind the editor already shows for it
            String label = row.getLabelView().getText().toString();
            // Compared before setLabel, while the field still holds the old label. For example,
            // renaming a field's label from Email to Website sets relabelled and retypes the field
            // from the new label.
            boolean relabelled = !label.equals(field.getLabel());
            field.setLabel(label);
            field.setValue(row.getValueInput().getText().toString());
            // Fields of type 0 or 65535 are retyped even with an unchanged label, so a field still
            // at 0 is worked out again on every save.
            if (relabelled || field.getType() == 0 || field.getType() == 65535) {
                field.setType(fieldType(field.getLabel(), field.getValue()));
            }
        }
        DaggerActivity activity = getMainActivity();
        // If saving throws, the error is reported and the method returns before goBack, so the
        // editor stays open with what was entered.
        try {
            activity.saveCard(card);
        } catch (Throwable t) {
            activity.reportError(t);
            return;
        }
        activity.goBack();
    }

    @Override
    public void onRefresh() {
        // A refresh only hides the keyboard; the fields are not reloaded from the card.
        hideKeyboard(null);
    }

    /** Deletes the row's field: it stays in the card, marked deleted, and leaves the screen. */
    @Override
    public void setOnItemSelected(EditFieldView view) {
        // The field is marked deleted in the card at once, before any save. The row and its view
        // leave together so rows still matches the container.
        card.deleteField(view.getField());
        rows.remove(view);
        ((LinearLayout) rootView.findViewById(R.id.detail_fields)).removeView(view.getRootView());
    }

    @Override
    public void setDetailView(View view) {
        // The rectangle is in the view's own coordinates and covers the whole view, so its
        // scrolling parents bring all of it on screen.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()));
    }
}
