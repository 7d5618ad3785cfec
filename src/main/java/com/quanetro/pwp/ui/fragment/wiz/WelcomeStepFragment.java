/*
 * First wizard page. It reads the optional email and the news checkbox, checks the email and
 * stores both on the wizard before pushing the password page. An empty email is allowed and stored
 * as null. A non-empty one that fails the email check shows an error and keeps the user on this
 * page.
 */
package com.quanetro.pwp.ui.fragment.wiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.FieldValidator;

/**
 * First wizard page: the optional email that signs up for sync, and the choice of news by email.
 */
public class WelcomeStepFragment extends WizardPageFragment {

    @Override
    protected int getSkipLabel() {
        return R.string.wiznew_skip;
    }

    @Override
    protected void onNextPressed() {
        // Trimmed first, so an entry of only spaces counts as empty and skips the email check.
        String email = ((EditText) findView(R.id.wiznew_welcome_email)).getText().toString().trim();
        if (email.length() > 0 && !FieldValidator.isEmailAddress(email)) {
            showErrorText(R.id.wiznew_welcome_errortext, getString(R.string.wiznew_string_bad_email));
            return;
        }
        getWizard().setEmail(email.length() > 0 ? email : null);
        // The checkbox is stored as 1 or 0, not as a boolean.
        getWizard().setOptIn(((CheckBox) findView(R.id.wiznew_welcome_optin)).isChecked() ? 1 : 0);
        pushPage(new AssignPasswordFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Any failure while building the view is logged and null is returned, so the exception
            // does not leave onCreateView.
            super.onCreateView(inflater, container, savedInstanceState);
            View v = SetupWizardFragment.inflateWizardView(getActivity(), R.layout.wiznew_welcome, inflater, container, savedInstanceState);
            setSubmitAction(R.id.wiznew_welcome_email, v);
            return v;
        } catch (Throwable t) {
            ErrorLog.logException(t);
            return null;
        }
    }
}
