/*
 * Final wizard page. Its Next button uses the wiznew_letsgo label and hands the collected email,
 * sync id and passphrase to the activity's completeSetup. Its view shows a sync-id message only
 * when an email was entered.
 */
package com.quanetro.pwp.ui.fragment.wiz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.android.R;

public class SignUpFinishedStep extends WizardPageFragment {

   @Override
   protected int getNextLabel() {
       return R.string.wiznew_letsgo;
   }

    @Override
    protected boolean hasSkipButton() {
        // Without a Skip button, onBackPressed does not pop this page and defers to the activity's
        // navigation.
        return false;
    }

    @Override
    protected void onNextPressed() {
        try {
            // The values are read from the host wizard at click time, so any of them is null if
            // earlier pages never set it. Failures are logged rather than thrown.
            getDaggerActivity().completeSetup(getWizard().getEmail(), getWizard().getSyncId(), getWizard().getPassphrase());
        } catch( Throwable t ) {
            ErrorLog.logException(t);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            View frag = SetupWizardFragment.inflateWizardView(getActivity(), R.layout.wiznew_signup_finished, inflater, container, savedInstanceState );

            if (frag != null) {

            // With an email, the message is formatted with the sync id. Without one, the message
            // view is removed from the layout with GONE.
            if (getWizard().hasEmail()){
                ((TextView) frag.findViewById(R.id.wiznew_signup_finished_id_message)).setText(getString(R.string.wiznew_string_signup_done_syncid, getWizard().getSyncId()));
            } else {
                frag.findViewById(R.id.wiznew_signup_finished_id_message).setVisibility(View.GONE);
            }

            // Move focus to a placeholder field, then hide the soft keyboard it may bring up.
            ((EditText)frag.findViewById(R.id.wiznew_signup_finished_focus)).requestFocus();
            final View root = frag;
            // Hiding is posted to the activity's handler with zero delay, so it runs only after
            // the current work, including this method's return, has finished.
            getDaggerActivity().getHandler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(root.findViewById(R.id.wiznew_signup_finished_focus).getWindowToken(), 0);
                }

            }, 0);

            }
            return frag;
        } catch( Throwable t ) {
            ErrorLog.logException(t);
            return null;
        }
    }
}
