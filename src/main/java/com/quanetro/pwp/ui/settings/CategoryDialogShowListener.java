/*
 * Runs when the add or rename dialog appears: it focuses the name field, opens the keyboard, and
 * replaces the positive button's click handling with CategorySaveClickListener. Its fields carry
 * the dialog's views and the edited category (null when adding) on to that save handler.
 */
package com.quanetro.pwp.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.pwp.card.Category;
import com.quanetro.pwp.util.AndroidUtils;

class CategoryDialogShowListener implements DialogInterface.OnShowListener {
    final CategoryManageFragment owner;
    final EditText nameField;
    final AlertDialog dialog;
    final TextView errorView;
    final Category category;
    CategoryDialogShowListener(CategoryManageFragment owner, EditText nameField, AlertDialog dialog, TextView errorView, Category category) {
        this.owner = owner;
        this.nameField = nameField;
        this.dialog = dialog;
        this.errorView = errorView;
        this.category = category;
    }
    @Override
    public void onShow(DialogInterface dialogXX) {
        nameField.requestFocus();
        AndroidUtils.showKeyboard(nameField, null);
        //dismiss dialog only after successful validation                   
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // AlertDialog returns its buttons only once shown, so the handler is swapped here rather
        // than when the dialog is built.
        b.setOnClickListener(new CategorySaveClickListener(this, dialogXX));
    }
}
