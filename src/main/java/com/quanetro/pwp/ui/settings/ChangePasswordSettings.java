/*
 * Leads the user through a password change in stages: enter and check the current password, enter
 * a new one while a strength label follows it, confirm it, then see a done screen. The int field
 * step holds the current stage. The Next button's handler branches on it, validates the matching
 * field, and moves on through showStep, which sets visibility, colours and enabled state before it
 * records the new stage. Any failure is caught and its message shown in an error text that
 * showStep hides again. A global layout listener added in onCreateView keeps the form scrolled to
 * its bottom and is removed in onDestroyView.
 */
package com.quanetro.pwp.ui.settings;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;

public class ChangePasswordSettings extends BaseSettingsFragment {

    //////////////////////////////////////////////////////////////////////////////////////
    // MEMBERS

    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    TextView doneSummary;
    /**
     * Kept after binding so the handlers, showStep and the scroll listener can find the error text
     * and the scroll view.
     */
    View rootView;
    private TextView oldPasswordLabel;
    private TextView newPasswordLabel;
    private TextView confirmPasswordLabel;
    private View newPasswordLayout;
    private View confirmPasswordLayout;
    private TextView strengthText;
    private TextView securityMessage;
    private TextView doneTitle;
    private Button nextButton;
    private Button restartButton;

    /**
     * Stage codes for step; stepReset is passed through only briefly, because showStep(stepReset)
     * posts a move to stepEnterOld, so step ends on stepEnterOld.
     */
    private final int stepEnterOld = 0;
    private final int stepEnterNew = 1;
    private final int stepConfirm = 2;
    private final int stepDone = 3;
    private final int stepReset = 4;
    int step = stepEnterOld;
    /**
     * Held so removeLayoutListener unregisters the same instance that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    //////////////////////////////////////////////////////////////////////////////////////
    // VIEWS

    private View bindViews(View root) {

        oldPasswordField = (EditText) root.findViewById(R.id.change_password_old_password);
        newPasswordField = (EditText) root.findViewById(R.id.change_password_new_password);
        strengthText = (TextView) root.findViewById(R.id.change_password_new_strength);
        confirmPasswordField = (EditText) root.findViewById(R.id.change_password_confirm_password);
        // The three watchers are field initializers, so they already exist when bindViews runs
        // after construction.
        oldPasswordField.addTextChangedListener(oldPasswordWatcher);
        newPasswordField.addTextChangedListener(newPasswordWatcher);
        confirmPasswordField.addTextChangedListener(confirmPasswordWatcher);

        oldPasswordLabel = (TextView) root.findViewById(R.id.change_password_current_text);
        newPasswordLabel = (TextView) root.findViewById(R.id.change_password_new_text);
        confirmPasswordLabel = (TextView) root.findViewById(R.id.change_password_confirm_text);
        newPasswordLayout = root.findViewById(R.id.change_password_new_password_layout);
        confirmPasswordLayout = root.findViewById(R.id.change_password_confirm_password_layout);
        securityMessage = (TextView) root.findViewById(R.id.change_password_security_message);
        doneTitle = (TextView)root.findViewById(R.id.change_password_done_title);
        doneSummary = (TextView)root.findViewById(R.id.change_password_done_summary);

        nextButton = (Button)root.findViewById(R.id.change_password_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // validateField throws instead of returning false, so an invalid field jumps
                    // to the catch with step unchanged; each branch in effect dispatches on step
                    // alone.
                    if (step == stepEnterOld && validateField(oldPasswordField)) {
                        String oldPassword = oldPasswordField.getText().toString();
                        boolean isValid = getMainActivity().isCurrentPassword(oldPassword);
                        // A wrong current password raises an exception whose message the catch
                        // below shows; the form stays on the first stage.
                        if (!isValid) { throw new PWPException(getString(R.string.invalid_password_dialog_message)); }
                        showStep(stepEnterNew);
                    } else if (step == stepEnterNew && validateField(newPasswordField)) {
                        showStep(stepConfirm);
                    } else if (step == stepConfirm && validateField(confirmPasswordField) && validateField(newPasswordField)) {
                        final String newPassword = newPasswordField.getText().toString();
                        String confirmPassword = confirmPasswordField.getText().toString();
                        if (!newPassword.equals(confirmPassword)) {
                            throw new PWPException(getString(R.string.passwords_dont_match_dialog_message));
                        }
                        // step stays at stepConfirm for now; the move to stepDone happens inside
                        // the delayed runnable, and only if the change succeeds.
                        submitPassword(newPassword);
                    } else if (step == stepDone) {
                        // On the done screen the same button closes the setting.
                        getMainActivity().closeSetting();
                    }
                }
                catch (Throwable t) {
                    TextView errorText = (TextView)rootView.findViewById(R.id.change_password_errortext);
                    errorText.setText(t.getMessage());
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });

        restartButton = (Button)root.findViewById(R.id.change_password_restart);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(stepReset);
            }
        });

        // Must be set before showStep, which looks up the error text through rootView.
        rootView = root;
        showStep(stepEnterOld);

        return root;
    }

    private void showStep(int toStep) {

        // An error shown for an earlier entry goes once the form moves on or restarts.
        rootView.findViewById(R.id.change_password_errortext).setVisibility(View.GONE);
        // First stage: only the current-password field and its label show, with focus and the
        // keyboard on that field.
        if (toStep == stepEnterOld) {
            oldPasswordField.setVisibility(View.VISIBLE);
            oldPasswordLabel.setVisibility(View.VISIBLE);
            newPasswordLayout.setVisibility(View.GONE);
            newPasswordLabel.setVisibility(View.GONE);
            confirmPasswordLayout.setVisibility(View.GONE);
            confirmPasswordLabel.setVisibility(View.GONE);
            restartButton.setVisibility(View.GONE);
            oldPasswordField.requestFocus();
            AndroidUtils.showKeyboard(oldPasswordField, null);
        } else if (toStep == stepEnterNew) {
            newPasswordLabel.setVisibility(View.VISIBLE);
            newPasswordLayout.setVisibility(View.VISIBLE);
            // The finished entry is greyed out and disabled, so it cannot be edited once checked;
            // the restart button is the way back.
            oldPasswordLabel.setTextColor(0xffcccccc);
            oldPasswordField.setTextColor(0xffcccccc);
            restartButton.setVisibility(View.VISIBLE);
            newPasswordField.requestFocus();
            oldPasswordField.setEnabled(false);
        } else if (toStep == stepConfirm) {
            confirmPasswordLabel.setVisibility(View.VISIBLE);
            confirmPasswordLayout.setVisibility(View.VISIBLE);
            // On the last entry stage the button reads done, since the next press submits.
            nextButton.setText(getString(R.string.string_done));
            newPasswordLabel.setTextColor(0xffcccccc);
            newPasswordField.setTextColor(0xffcccccc);
            strengthText.setTextColor(0xffcccccc);
            confirmPasswordField.requestFocus();
            newPasswordField.setEnabled(false);
        } else if (toStep == stepDone) {
            // The done screen hides every entry field and the security message and shows the done
            // title and summary.
            oldPasswordField.setVisibility(View.GONE);
            oldPasswordLabel.setVisibility(View.GONE);
            newPasswordLabel.setVisibility(View.GONE);
            newPasswordLayout.setVisibility(View.GONE);
            confirmPasswordLabel.setVisibility(View.GONE);
            confirmPasswordLayout.setVisibility(View.GONE);
            securityMessage.setVisibility(View.GONE);
            doneTitle.setVisibility(View.VISIBLE);
            doneSummary.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.string_done);
        } else if (toStep == stepReset) {
            // Reset puts colours back, clears all three fields, enables them and resets the
            // button; the posted call then applies the first-stage layout after this call has
            // recorded stepReset.
            oldPasswordLabel.setTextColor(Color.BLACK);
            oldPasswordField.setTextColor(Color.BLACK);
            newPasswordLabel.setTextColor(Color.BLACK);
            newPasswordField.setTextColor(Color.BLACK);
            confirmPasswordLabel.setTextColor(Color.BLACK);
            confirmPasswordField.setTextColor(Color.BLACK);
            strengthText.setTextColor(Color.BLACK);
            securityMessage.setTextColor(Color.BLACK);
            doneTitle.setVisibility(View.GONE);
            doneSummary.setVisibility(View.GONE);
            oldPasswordField.setText("");
            newPasswordField.setText("");
            confirmPasswordField.setText("");
            oldPasswordField.setEnabled(true);
            newPasswordField.setEnabled(true);
            confirmPasswordField.setEnabled(true);
            nextButton.setText(R.string.string_next);
            nextButton.setEnabled(true);
            nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.wiznew_flat_back));
            rootView.post(new Runnable() { public void run() { showStep(stepEnterOld);}});
        }

        // Recorded after the UI changes; for a reset, the posted showStep later overwrites it with
        // stepEnterOld.
        step = toStep;
    }

    private void submitPassword(final String newPassword) {

        // Runs the change 100 ms later through the view's queue, so the click handler returns
        // first.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the change throws, the error text shows the message and the form stays on
                    // the confirm stage.
                    getMainActivity().changePassword(newPassword);
                    // The done summary's text depends on whether sync is enabled at the moment of
                    // the change.
                    if (getMainActivity().isSyncEnabled()) {
                        doneSummary.setText(R.string.change_password_info_sync);
                    } else {
                        doneSummary.setText(R.string.change_password_info_nosync);
                    }
                    showStep(stepDone);
                }
                catch (Throwable t) {
                    TextView errorText = (TextView)rootView.findViewById(R.id.change_password_errortext);
                    errorText.setText(t.getMessage());
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        }, 100);
    }

    /**
     * Returns true or throws a PWPException carrying a user-facing message: empty text, fewer than
     * 4 characters, or 64 or more. For example, "abc" (3) is too short, 63 characters pass and 64
     * are rejected.
     */
    private boolean validateField(View field) {

        String passwordText = ((EditText)field).getText().toString();
        int length = passwordText.length();

        if (passwordText == null || passwordText.length() == 0) {
            throw new PWPException(getString(R.string.wiznew_string_assignpw_blank));
        } else if (length < 4) {
            throw new PWPException(getString(R.string.password_too_short_dialog_message));
        }
        else if (length >= 64) {
            throw new PWPException(getString(R.string.password_too_long_dialog_message));
        }

        return true;
    }

    private void updateStrength(String password) {

        // Looks the label up from the fragment's view if it has not been bound yet.
        if (strengthText == null) { strengthText = (TextView)getView().findViewById(R.id.change_password_new_strength); }

        String strengthStr = AndroidUtils.passwordStrengthLabel(password);
        if (strengthStr == null) {
            // INVISIBLE rather than GONE, so the label keeps its space and the layout does not
            // shift while typing.
            strengthText.setVisibility(View.INVISIBLE);
        }
        else {
            strengthText.setText(strengthStr);
            strengthText.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Only the new-password watcher, created with true, updates the strength label; the other two
     * react to nothing.
     */
    private PasswordWatcher oldPasswordWatcher = new PasswordWatcher(this, false);
    private PasswordWatcher newPasswordWatcher = new PasswordWatcher(this, true);
    private PasswordWatcher confirmPasswordWatcher = new PasswordWatcher(this, false);

    // Scrolls the form to its bottom shortly after each layout pass.
    private void scrollToBottomOnLayout() {

        // Each layout pass posts a scroll 500 ms later; smoothScrollTo with the view's height as y
        // scrolls as far down as the content allows.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // rootView and the scroll view are checked again when the delayed runnable
                    // runs.
                    rootView.postDelayed(new Runnable() {@Override public void run() {if (rootView != null) {ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.change_password_scrollview); if (scrollView != null) { scrollView.smoothScrollTo(scrollView.getLeft(), scrollView.getHeight()); } } }}, 500);
                }
                catch (Throwable t) {
                    ErrorLog.logException(t);
                }
            }
        };
        // Added on every onCreateView and removed in onDestroyView through removeLayoutListener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private class PasswordWatcher implements TextWatcher {

        private ChangePasswordSettings parent;
        private boolean isNewPassword;

        private PasswordWatcher(ChangePasswordSettings parent, boolean isNewPassword) {
            this.parent = parent;
            this.isNewPassword = isNewPassword;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // afterTextChanged runs after every edit, including the clearing done by a reset.
            if (isNewPassword) {
                updateStrength(s.toString());
            }
        }
    }

    private void removeLayoutListener() {
        // Below API 16 only the older removal method exists; from 16 on the renamed one is used.
        if (Build.VERSION.SDK_INT < 16) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        else {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // LIFE CYCLE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) { return null; }

        View root = inflater.inflate(R.layout.setting_change_password, null, false);
        if (AndroidUtils.isTablet()) {
            root = wrapForTablet(inflater, root);
        }
        root = bindViews(root);
        // Called after bindViews, which is what sets rootView, the view the listener is attached
        // to.
        scrollToBottomOnLayout();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Failures while tearing down the view are logged rather than passed on.
        try {
            super.onDestroyView();
            removeLayoutListener();
        }
        catch(Throwable t) {
            ErrorLog.logException(t);
        }
    }

    @Override
    public Integer getMenuId() {
        return R.menu.none;
    }

    @Override
    public void clearContent() {
        // Clearing the content restarts the form from the first stage with empty fields.
        showStep(stepReset);
    }
}
