/*
 * Shows three check settings for auto-linking phone numbers, email addresses and URLs, and keeps
 * them in step with flags held by the main activity. onCreateView inflates the layout, wraps it
 * for tablets when needed, and binds it. Binding first sets each check from the activity's current
 * flag, then attaches a listener that writes the new check state straight back to the activity.
 * clearContent binds the existing view again, so the checks show the activity's flags once more.
 */
package com.quanetro.pwp.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;

public class AutoLinkSettings extends BaseSettingsFragment {

    private View bindSettings(View root) {

        final SingleSettingWrapper phoneWrapper = (SingleSettingWrapper)root.findViewById(R.id.setting_autolink_phone_wrapper);
        final SingleSettingWrapper emailWrapper = (SingleSettingWrapper)root.findViewById(R.id.setting_autolink_email_wrapper);
        final SingleSettingWrapper urlWrapper = (SingleSettingWrapper)root.findViewById(R.id.setting_autolink_url_wrapper);

        // The checks are set from the activity before any listener is attached.
        phoneWrapper.setChecked(getMainActivity().isAutoLinkPhoneEnabled());
        emailWrapper.setChecked(getMainActivity().isAutoLinkEmailEnabled());
        urlWrapper.setChecked(getMainActivity().isAutoLinkUrlEnabled());

        phoneWrapper.setCheckListener(new Runnable() {
            public void run() {
                getMainActivity().setAutoLinkPhoneEnabled(phoneWrapper.isChecked());
            }
        });
        emailWrapper.setCheckListener(new Runnable() {
            public void run() {
                getMainActivity().setAutoLinkEmailEnabled(emailWrapper.isChecked());
            }
        });
        urlWrapper.setCheckListener(new Runnable() {
            public void run() {
                getMainActivity().setAutoLinkUrlEnabled(urlWrapper.isChecked());
            }
        });

        return root;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built.
        if (container == null) { return null; }

        // Inflated without a parent so the root can be wrapped for tablets before it is returned.
        View root = inflater.inflate(R.layout.setting_autolink, null, false);
        if (AndroidUtils.isTablet()) {
            root = wrapForTablet(inflater, root);
        }
        root = bindSettings(root);
        return root;
    }

    @Override
    public Integer getMenuId() {
        return R.menu.none;
    }

    @Override
    public void clearContent() {
        // Binding again reads the activity's flags afresh and replaces all three listeners.
        bindSettings(getView());
    }
}
