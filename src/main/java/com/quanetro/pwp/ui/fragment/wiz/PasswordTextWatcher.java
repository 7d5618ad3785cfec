package com.quanetro.pwp.ui.fragment.wiz;

import android.text.Editable;
import android.text.TextWatcher;

import com.quanetro.pwp.ui.android.R;

/**
 * Watches one of the password entries: typing hides the last error, and the first entry also
 * updates the strength label.
 */
class PasswordTextWatcher implements TextWatcher {
    final AssignPasswordFragment owner;
    final boolean isPassword;

    PasswordTextWatcher(AssignPasswordFragment owner, boolean isPassword) {
        this.owner = owner;
        this.isPassword = isPassword;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isPassword) {
            owner.updateStrength(s.toString());
        }
        owner.hideView(R.id.wiznew_assignpw_errortext);
    }
}
