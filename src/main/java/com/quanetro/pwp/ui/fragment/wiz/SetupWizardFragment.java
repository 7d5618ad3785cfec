/*
 * Runs a multi-page setup wizard. On view creation it hides the action bar, inflates the themed
 * wizard frame, places a WelcomeStepFragment in the child page container and wires the Next and
 * Skip buttons. Next goes to the page held in step, while Skip and back either pop the child back
 * stack or leave the wizard. Pages advance through showStep, and the answers gathered across pages
 * are kept in this fragment's fields. onDestroyView undoes the attach and action-bar hiding done
 * in onCreateView.
 */
package com.quanetro.pwp.ui.fragment.wiz;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;
import com.quanetro.pwp.ui.components.AnchoredRelativeLayout;
import com.quanetro.pwp.ui.fragment.BaseFragment;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.Logger;

public class SetupWizardFragment extends BaseFragment {
    /**
     * Starts at -1 and keeps that value until a page calls setOptIn.
     */
    private int optIn = -1;

    private String email;
    private String syncId;
    private String passphrase;

    /**
     * Page currently shown, which Next clicks and onBackPressed consult; showStep and onCreateView
     * assign it when they place a page.
     */
    WizardPageFragment step;

    private AnchoredRelativeLayout anchorLayout;

    /**
     * Records whether onCreateView hid the action bar, so onDestroyView re-shows only a bar it hid
     * itself.
     */
    private boolean actionBarWasShowing;

    private Logger session;

    /**
     * Static so pages can inflate with the same look. The inflater is cloned into a context themed
     * with WizNewTheme. If that throws anything, the layout is inflated again with the plain
     * inflater, so the caller gets an unthemed view instead of an error.
     */
    static View inflateWizardView(Activity activity, int id, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View ret;
        try {
            ContextThemeWrapper ctw = new ContextThemeWrapper( activity, R.style.WizNewTheme);
            LayoutInflater localInflater = inflater.cloneInContext(ctw);
            ret = localInflater.inflate(id, container, false);
        } catch( Throwable t) {
            ret = inflater.inflate(id, container, false);
        }

        return ret;
    }

    @Override
    public void clearContent() {
    }

    protected void setOptIn(int optIn) {
        this.optIn = optIn;
    }

    protected void setStep(WizardPageFragment step) {
        this.step = step;
    }

    protected void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void adjustLayout() {

        // Only tablets get side padding. Medium tablets use 60 dp in portrait or 120 dp in
        // landscape, larger tablets 100 or 160 dp. Each value is converted to pixels for the left
        // and right edges, with top and bottom set to 0.
        if( AndroidUtils.isTablet() ) {
            int margin;
            if( AndroidUtils.isMediumTablet() ) {
                margin = AndroidUtils.isLandscape() ? 120 : 60;
            } else {
                margin = AndroidUtils.isLandscape() ? 160 : 100;
            }
            getMainActivity().findViewById(R.id.wiznew_scroller_frame).setPadding(
                    AndroidUtils.dpToPx(margin,getMainActivity().getResources()),
                    0,
                    AndroidUtils.dpToPx(margin, getMainActivity().getResources()),
                    0);
        }
    }

    protected void showStep(WizardPageFragment nextStep) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.wiz_frag_enter, R.anim.wiz_frag_exit, R.anim.wiz_frag_pop_enter, R.anim.wiz_frag_pop_exit);

        // Putting the page on the back stack is what lets onBackPressed and Skip return to the
        // previous page. The entry is named after the page class.
        ft.addToBackStack(nextStep.getClass().getName());

        ft.replace(R.id.wiznew_fragment_container, nextStep);

        ft.commit();
        // step changes at once even though commit runs the transaction later, so a Next click that
        // follows goes to nextStep.
        step = nextStep;
    }

    protected void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    protected void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public void onBackPressed() {
        try {
            // Pops one page only when the child stack has entries and the current page shows Skip.
            // A page whose hasSkipButton is false, such as SignUpFinishedStep, hands back to the
            // activity instead, which closes the app if the parent stack is empty and otherwise
            // navigates back. Errors are logged, not thrown.
            if (getChildFragmentManager().getBackStackEntryCount() > 0 && step.hasSkipButton()) {
                getChildFragmentManager().popBackStack();
            } else if (getFragmentManager().getBackStackEntryCount() == 0) {
                ((DaggerActivity) getActivity()).closeApp();
            } else {
                ((DaggerActivity) getActivity()).goBack();
            }
        } catch( Throwable t ) {
            ErrorLog.logException(t);
        }
    }

    @Override
    public boolean isPhoneLayout() {
        return false;
    }

    @Override
    public boolean shouldShowTitle() {
        return false;
    }

    protected void showCancelDialog() {
        AlertDialog.Builder antiquatedNonMaterialBuilder = new AlertDialog.Builder(getActivity(), R.style.MaterialDialog);
        antiquatedNonMaterialBuilder.setTitle(R.string.wiznew_cancel_wiz_title);
        antiquatedNonMaterialBuilder.setMessage(R.string.wiznew_cancel_wiz);
        antiquatedNonMaterialBuilder.setPositiveButton(R.string.ok_option, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming goes one of two ways. With no database yet, email and sync id are
                // cleared (the passphrase is kept) and the wizard jumps to AssignPasswordFragment.
                // Otherwise setup completes with all three values null.
                if (!getMainActivity().isDatabaseCreated()){

                    setEmail(null);
                    setSyncId(null);
                    showStep(new AssignPasswordFragment());
                } else {
                    getMainActivity().completeSetup(null, null, null);
                }
            }
        });
        // A null listener just lets the button dismiss the dialog, leaving the current page in
        // place.
        antiquatedNonMaterialBuilder.setNegativeButton(R.string.wiznew_goback, null);
        antiquatedNonMaterialBuilder.show();
    }

    protected String getEmail() {
        return this.email;
    }

    protected String getSyncId() {
        return this.syncId;
    }

    protected String getPassphrase() {
        return this.passphrase;
    }

    protected int getOptIn() {
        return this.optIn;
    }

    protected boolean hasEmail() {
        // Only null counts as absent; an empty string still reports an email.
        return getEmail() != null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);


            if (getMainActivity().getSupportActionBar().isShowing()) {
                actionBarWasShowing = true;
                getMainActivity().getSupportActionBar().hide();
            }

            final View frag = inflateWizardView(getActivity(), R.layout.wiznew_main, inflater, container, savedInstanceState);
            if (frag != null) {
                session = DaggerApplication.getInstance().getLogger();

                anchorLayout = (AnchoredRelativeLayout) frag.findViewById(R.id.wiznew_container_layout);
                // Attached here and detached in onDestroyView, using the scroll container, bottom
                // anchor and fill view ids from wiznew_main.
                anchorLayout.attach(this, R.id.wiznew_scroll_container, R.id.wiznew_bottom_anchor, R.id.wiznew_fill_view);


                WizardPageFragment page = new WelcomeStepFragment();

                // The welcome page is not added to the back stack, so the child back-stack count
                // is 0 while it shows. Skip relies on that count to offer the cancel dialog
                // instead of going back.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.wiznew_fragment_container, page);

                ft.commit();
                step = page;

                ((Button) frag.findViewById(R.id.wiznew_next_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            step.onNextPressed();
                        } catch (Throwable t) {
                            ErrorLog.logException(t);
                        }
                    }
                });


                ((Button) frag.findViewById(R.id.wiznew_skip_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Skip goes back when there is a page to return to. onBackPressed may
                            // still decline to pop if the current page has no Skip button.
                            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                                onBackPressed();
                            } else {
                                showCancelDialog();
                            }
                        } catch (Throwable t) {
                            ErrorLog.logException(t);
                        }
                    }
                });
            }

            return frag;
        } catch( Throwable t ) {
            // On any failure the error is logged and no view is returned.
            ErrorLog.logException(t);
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();

            anchorLayout.detach();

            if (actionBarWasShowing) {
                getMainActivity().getSupportActionBar().show();
            }
        } catch( Throwable t ) {
            ErrorLog.logException(t);
        }
    }

    /**
     * Logger taken from the application in onCreateView; it is null before then.
     */
    protected Logger getSession() {
        return session;
    }
}
