/*
 * Handles OK in the sync password dialog. It reads the typed text, stores it in the activity's
 * pendingPasswordChange field and passes that same string to the waiting PasswordHolder.
 */
package com.quanetro.pwp.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.quanetro.pwp.model.PasswordHolder;

class SyncPasswordOkListener implements DialogInterface.OnClickListener {

    /**
     * Read only when OK is pressed, so every edit made up to that moment is included.
     */
    final EditText input;
    final PasswordHolder request;
    final DaggerActivity activity;

    SyncPasswordOkListener(final DaggerActivity activity, final EditText input, final PasswordHolder request) {
        this.activity = activity;
        this.input = input;
        this.request = request;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Saved on the activity before submit() so the entered text is held there as well.
        this.activity.pendingPasswordChange = this.input.getText().toString();
        this.request.setPassword(this.activity.pendingPasswordChange);
    }
}
