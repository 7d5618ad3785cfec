/*
 * Settings screen for the auto-lock timeout, which is stored on the activity in milliseconds, with
 * -1 meaning never. A check row turns locking on (one minute) or off, and a button row opens a
 * picker of six timeouts. Both paths save through setInactivityTimeout and refresh the row's
 * detail text through updateTimeoutDetail.
 */
package com.quanetro.pwp.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseDialogFragment;
import com.quanetro.pwp.util.AndroidUtils;

import java.util.Arrays;

public class AutoLockFragment extends BaseSettingsFragment {

    /**
     * Timeouts are in milliseconds: -1 disables locking and 0 locks at once.
     */
    final Long NEVER = -1L;
    private final Long IMMEDIATE = 0L,
    THIRTY_SECONDS = 30 * 1000L;
    final Long ONE_MINUTE = 60 * 1000L;
    /**
     * Derived from ONE_MINUTE: 120000, 300000 and 900000 ms.
     */
    private final Long TWO_MINUTES = ONE_MINUTE * 2,
    FIVE_MINUTES = ONE_MINUTE * 5,
    FIFTEEN_MINUTES = ONE_MINUTE * 15;

    private View setupAutoLockViews(View frag) {

        Long timeout = getMainActivity().getInactivityTimeout();

        final SingleSettingWrapper checkWrapper = (SingleSettingWrapper) frag.findViewById(R.id.auto_lock_check_wrapper);
        final SingleSettingWrapper timeoutWrapper = (SingleSettingWrapper) frag.findViewById(R.id.auto_lock_timeout_wrapper);

        // Any stored value other than -1 counts as locking enabled.
        checkWrapper.setChecked(timeout.longValue() != -1L);
        updateTimeoutDetail(frag, timeout);

        // Runs after the row click has already toggled the box, so isChecked gives the new state.
        // Turning it on resets the timeout to one minute; turning it off stores NEVER.
        checkWrapper.setCheckListener(new Runnable() {
            @Override
            public void run() {
                //onCheckedChanged
                if (checkWrapper.isChecked()) {
                    ((DaggerActivity) getActivity()).setInactivityTimeout(ONE_MINUTE);
                    updateTimeoutDetail(getView(), ONE_MINUTE);
                } else {
                    ((DaggerActivity) getActivity()).setInactivityTimeout(NEVER);
                    updateTimeoutDetail(getView(), NEVER);
                }
            }
        });

        timeoutWrapper.setButtonListener(new Runnable() {
            @Override
            public void run() {
                showTimeoutPicker();
            }
        });

        return frag;
    }

    private void updateTimeoutDetail(View frag, Long currentTimeout) {
        SingleSettingWrapper timeoutWrapper = (SingleSettingWrapper) frag.findViewById(R.id.auto_lock_timeout_wrapper);

        // The boxed Longs are compared by value through longValue, since == on two Long objects
        // compares references. A value that matches none of the seven constants leaves the detail
        // text unchanged.
        if (currentTimeout.longValue() == IMMEDIATE.longValue()) {
            timeoutWrapper.setDetail(getString(R.string.auto_lock_immediate));
        } else if (currentTimeout.longValue() == NEVER.longValue()) {
            timeoutWrapper.setDetail(getString(R.string.auto_lock_never));
        } else if (currentTimeout.longValue() == THIRTY_SECONDS.longValue()) {
            timeoutWrapper.setDetail(getString(R.string.auto_lock_30s));
        } else if (currentTimeout.longValue() == ONE_MINUTE.longValue()) {
            timeoutWrapper.setDetail(getString(R.string.auto_lock_1m));
        } else if (currentTimeout.longValue() == TWO_MINUTES.longValue()) {
            timeoutWrapper.setDetail(getString(R.string.auto_lock_2m));
        } else if (currentTimeout.longValue() == FIVE_MINUTES.longValue()) {
            timeoutWrapper.setDetail(getString(R.string.auto_lock_5m));
        } else if (currentTimeout.longValue() == FIFTEEN_MINUTES.longValue()) {
            timeoutWrapper.setDetail(getString(R.string.auto_lock_15m));
        }
    }

    // Shows the picker for the auto-lock timeout.
    final void showTimeoutPicker() {
        final Long currentValue = getMainActivity().getInactivityTimeout();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MaterialDialog);

        String[] labels = new String[]{
                getString(R.string.auto_lock_immediate),
                getString(R.string.auto_lock_30s),
                getString(R.string.auto_lock_1m),
                getString(R.string.auto_lock_2m),
                getString(R.string.auto_lock_5m),
                getString(R.string.auto_lock_15m)
        };
        // Must stay index-aligned with labels, since the clicked index picks both the label shown
        // and the value stored.
        final Long[] values = new Long[] {
                IMMEDIATE,
                THIRTY_SECONDS,
                ONE_MINUTE,
                TWO_MINUTES,
                FIVE_MINUTES,
                FIFTEEN_MINUTES
        };
        // NEVER is not a picker choice, so when locking is off indexOf returns -1 and the dialog
        // opens with nothing preselected.
        int currentIndex = Arrays.asList(values).indexOf(currentValue);

        builder.setSingleChoiceItems(labels, currentIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                getMainActivity().setInactivityTimeout(values[item]);

                updateTimeoutDetail(getView(), values[item]);

                ((SingleSettingWrapper) getView().findViewById(R.id.auto_lock_check_wrapper)).setChecked(true);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The built dialog is shown through a BaseDialogFragment rather than directly.
        BaseDialogFragment d = new BaseDialogFragment();
        d.setDialog(dialog);
        d.present();
    }

    @Override
    public void clearContent() {
        View frag = getView();
        // Re-binds only when the view exists, reading the timeout again from the activity.
        if (frag!=null) setupAutoLockViews(frag);
    }

    @Override
    public Integer getMenuId() {
        return R.menu.none;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        } else {
            // Inflated without a parent; container is checked only to decide whether to build a
            // view at all.
            View frag = inflater.inflate(R.layout.setting_auto_lock, null, false);

            if( AndroidUtils.isTablet() ) {
                frag = wrapForTablet(inflater, frag);
            }

            return setupAutoLockViews(frag);
        }
    }

}
