/*
 * Base class for pages hosted by a SetupWizardFragment, which must be the parent fragment. Views
 * are found through the wizard's root view, so pages reach both the shared next and skip buttons
 * and their own content. onCreateView applies the overridable label and visibility hooks to those
 * buttons and returns null, so subclasses call super and inflate their own view. onActivityCreated
 * registers the page as the wizard's current step, and most helpers log failures instead of
 * throwing.
 */
package com.quanetro.pwp.ui.fragment.wiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

public abstract class WizardPageFragment extends Fragment {

    /**
     * Optionally override to set custom text for Next button
     */
    protected int getNextLabel() {
        return R.string.wiznew_string_next;
    }

    /**
     * Optionally override to provide custom option for skip button
     */
    protected int getSkipLabel() {
        return R.string.string_back;
    }

    /**
     * Optionally override to return false to hide skip button
     */
    protected boolean hasSkipButton() {
        return true;
    }

    /**
     * Optionally override to return false if the next button should be hidden.
     */
    protected boolean isNextVisible() {
        return true;
    }

    /**
     * Searches the whole wizard view, so ids must be unique across the wizard and its pages, and
     * the wizard's view must already exist.
     */
    protected View findView(int id) {
        return getWizard().getView().findViewById(id);
    }

    /**
     * Any editor action on the given field, such as the keyboard's done key, acts like Next;
     * returning true consumes it.
     */
    protected void setSubmitAction(int id, View v) {
        try {
            ((EditText)v.findViewById(id)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    onNextPressed();
                    return true;
                }
            });
        } catch (Throwable t) {
            getDaggerActivity().reportError(t);
        }
    }

    protected void showErrorText(int id, String error) {
        try {
            // set error text
            TextView errorTextView = (TextView)findView(id);
            errorTextView.setText(error);
            errorTextView.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            ErrorLog.logException(t);
        }
    }

    protected void pushPage(WizardPageFragment page) {
        getWizard().showStep(page);
    }

    protected void logScreen(String screenName) {
        // Records the screen name in the wizard session's log.
        getWizard().getSession().log(8, screenName);
    }

    protected void hideView(int id) {
        try {
            findView(id).setVisibility(View.GONE);
        } catch (Throwable t) {
            ErrorLog.logException(t);
        }
    }

    /**
     * Subclasses validate and advance here; it runs both from the next button and from the submit
     * action.
     */
    protected abstract void onNextPressed();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Runs once the activity exists, marking this page as the wizard's current step.
            getWizard().setStep(this);
        } catch (Throwable t) {
            ErrorLog.logException(t);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            logScreen("Wizard Screen - " + this.getClass().getName());
            ((Button)findView(R.id.wiznew_next_button)).setText(getNextLabel());
            ((Button)findView(R.id.wiznew_skip_button)).setText(getSkipLabel());
            findView(R.id.wiznew_next_button).setVisibility(isNextVisible()?View.VISIBLE:View.GONE);
            findView(R.id.wiznew_skip_button).setVisibility(hasSkipButton()?View.VISIBLE:View.GONE);
        } catch (Throwable t) {
            ErrorLog.logException(t);
        }
        // Always null: this only configures the shared buttons, and subclasses supply the page's
        // view.
        return v;
    }

    protected SetupWizardFragment getWizard() {
        // A parent of another type throws ClassCastException; with no parent, the null result
        // makes callers fail.
        return (SetupWizardFragment)getParentFragment();
    }

    protected DaggerActivity getDaggerActivity() {
        return (DaggerActivity)getActivity();
    }
}
