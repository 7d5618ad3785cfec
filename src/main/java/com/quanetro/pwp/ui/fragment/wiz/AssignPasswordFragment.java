/*
 * A wizard page where the user accepts the license and sets a passphrase. onNextPressed checks, in
 * order: the license checkbox, a non-blank passphrase, a matching confirmation, and a length of 4
 * to 63; the first failure is thrown as PWPException, caught, and shown in the page's error text.
 * If the wizard has an email, the account is activated through WebServiceClient, and the wizard
 * advances only when the response carries a sync_id. Otherwise the passphrase is stored and the
 * wizard advances at once.
 */
package com.quanetro.pwp.ui.fragment.wiz;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.fragment.TextDialogFragment;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.WebServiceCallback;
import com.quanetro.pwp.util.WebServiceClient;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.ui.android.R;

import org.json.JSONObject;

public class AssignPasswordFragment extends WizardPageFragment {

    /**
     * Looked up through the wizard on the first updateStrength call, then reused.
     */
    private TextView strengthView;

    /**
     * Two watchers, differing only in the flag: true for the passphrase field, false for the
     * confirmation field they are attached to.
     */
    private PasswordTextWatcher passwordWatcher = new PasswordTextWatcher(this, true);
    private PasswordTextWatcher confirmWatcher = new PasswordTextWatcher(this, false);

    /**
     * Parses the label as HTML, then makes everything from the first occurrence of the link text
     * to the end clickable and coloured; a tap shows the license agreement in a text dialog. If
     * the link text is absent, indexOf gives -1 and setSpan throws, and onActivityCreated logs it.
     */
    private void linkifyLicense(TextView textView) {
        // add license link
        String origText = textView.getText().toString();
        String linkText = getString(R.string.wiznew_string_license_link);

        // set link
        Spanned span = Html.fromHtml(origText);
        SpannableStringBuilder ssb = new SpannableStringBuilder(span);
        // Initialize a new color span to display the links
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.wiznew_flat_back));
        // Initialize a new span to display the link
        ClickableSpan linkspan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TextDialogFragment.createMessage(AssignPasswordFragment.this.getString(R.string.license_agreement)).present();
            }
        };
        // Attach the link span to the string builder
        ssb.setSpan(linkspan, origText.indexOf(linkText), origText.length(), 0);
        // Attach the color span to the string builder
        ssb.setSpan(foregroundSpan, origText.indexOf(linkText), origText.length(), 0);
        // Display the links in textview
        textView.setText(ssb);
        // Set LinkMovementMethod for clickable links in TextView
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showError(PWPException error) {
        showErrorText(R.id.wiznew_assignpw_errortext, error.getMessage());
    }

    /**
     * Sends the email and opt-in flag for activation. The passphrase is captured and stored only
     * after the response is accepted.
     */
    private void createAccount(final String passphrase) {

        try {

            String email = getWizard().getEmail();
            int optIn = getWizard().getOptIn();
            WebServiceClient.activate(getActivity(), email, optIn, new WebServiceCallback() {
                @Override public void onResponse(String response) {
                    try  {
                        JSONObject json = new JSONObject(response);
                        // An error flag of true surfaces error_msg to the user. A missing key
                        // throws JSONException and is shown through the same catch.
                        if (json.getBoolean("error")) {
                            throw new PWPException(json.getString("error_msg"));
                        }

                        getWizard().setSyncId(json.getString("sync_id"));

                        getWizard().setPassphrase(passphrase);
                        getWizard().showStep(new SignUpFinishedStep());
                    } catch (Throwable t) {
                        showError(new PWPException(t));
                    }
                }
                // Transport failures are wrapped and shown in the same error text as response
                // errors.
                @Override public void onFailure(PWPException error) {
                    showError(new PWPException(error));
                }
            });

        } catch (Throwable t) {
            showError(new PWPException(t));
        }
    }

    /**
     * A null label hides the view with INVISIBLE rather than GONE, so its space stays reserved and
     * the layout does not shift while typing.
     */
    final void updateStrength(String password) {

        if (strengthView == null) {
            strengthView = (TextView)findView(R.id.wiznew_assignpw_strength);
        }

        String strengthText = AndroidUtils.passwordStrengthLabel(password);
        if (strengthText != null) {
            strengthView.setText(strengthText);
            strengthView.setVisibility(View.VISIBLE);
        } else {
            strengthView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * As the final page, the next button reads Finish and there is no skip button.
     */
    @Override
    protected int getNextLabel() {
        return R.string.string_finish;
    }

    @Override
    protected boolean hasSkipButton() {
        return false;
    }


    @Override
    protected void onNextPressed() {

        try {

            if (!((CheckBox) getActivity().findViewById(R.id.wiznew_check_license_agreement)).isChecked()) {
                throw new PWPException(getString(R.string.wiznew_string_must_accept));
            }

            // Trimmed before checking, so surrounding spaces never count: "  ab  " becomes "ab"
            // and fails the 4-character minimum.
            String passphrase = ((EditText) getActivity().findViewById(R.id.wiznew_assignpw_text)).getText().toString().trim();

            if (passphrase == null || passphrase.length() == 0) {
                throw new PWPException(getString(R.string.wiznew_string_assignpw_blank));
            }

            String confirm = ((EditText) getActivity().findViewById(R.id.wiznew_assign_confirmpw_text)).getText().toString().trim();

            // The confirmation is trimmed the same way, so it must equal the passphrase after
            // trimming.
            if (confirm == null || confirm.length() == 0 || !passphrase.equals(confirm)) {
                throw new PWPException(getString(R.string.wiznew_string_assignpw_nomatch));
            }

            // The two length checks together accept 4 to 63 characters: 4 passes, 64 fails.
            if (passphrase.length() < 4) {
                throw new PWPException(getString(R.string.password_too_short_dialog_message));
            }

            if (passphrase.length() >= 64) {
                throw new PWPException(getString(R.string.password_too_long_dialog_message));
            }

            if( getWizard().hasEmail()) {
                createAccount(passphrase);
            } else {
                getWizard().setPassphrase(passphrase);
                getWizard().showStep(new SignUpFinishedStep());
            }

        } catch (Throwable t) {
            showError(new PWPException(t));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // set up the license agreement callback
            TextView licenseCheckText = (TextView)findView(R.id.wiznew_text_license_agreement);
            linkifyLicense(licenseCheckText);
            ((CheckBox)findView(R.id.wiznew_check_license_agreement)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    hideView(R.id.wiznew_assignpw_errortext);
                }
            });
        } catch (Throwable t) {
            ErrorLog.logException(t);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflated through SetupWizardFragment; a null view skips the listener setup.
            v = SetupWizardFragment.inflateWizardView(getActivity(), R.layout.wiznew_assignpw, inflater, container, savedInstanceState);
            if (v != null) {
                ((EditText) v.findViewById(R.id.wiznew_assignpw_text)).addTextChangedListener(passwordWatcher);
                ((EditText) v.findViewById(R.id.wiznew_assign_confirmpw_text)).addTextChangedListener(confirmWatcher);
                ((EditText) v.findViewById(R.id.wiznew_assignpw_text)).requestFocus();
                // The keyboard action on the confirmation field runs onNextPressed.
                setSubmitAction(R.id.wiznew_assign_confirmpw_text, v);
            }
        } catch (Throwable t) {
            ErrorLog.logException(t);
            // On any failure, the exception is logged and no view is returned.
            v = null;
        }
        return v;
    }
}
