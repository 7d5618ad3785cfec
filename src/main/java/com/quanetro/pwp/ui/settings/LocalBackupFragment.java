/*
 * Settings screen for local backups. A switch mirrors and updates the backups-enabled flag through
 * LocalBackupCheckListener, and a restore button runs LocalRestoreClickListener. bindControls
 * wires both on creation and again from clearContent, reading the current flag each time.
 */
package com.quanetro.pwp.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;

public class LocalBackupFragment extends BaseSettingsFragment {

    private View bindControls(View view) {
        SingleSettingWrapper backupWrapper = (SingleSettingWrapper) view.findViewById(R.id.setting_local_backup_wrapper);
        // The switch starts from the activity's stored value before the change listener is
        // attached.
        backupWrapper.setChecked( getMainActivity().isBackupsEnabled() );
        backupWrapper.setCheckListener(new LocalBackupCheckListener(this, backupWrapper));
        
        SingleSettingWrapper restoreWrapper = (SingleSettingWrapper) view.findViewById(R.id.setting_local_restore_wrapper);
        restoreWrapper.setButtonListener(new LocalRestoreClickListener(this));
            
        return view;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) return null;
        View layout = inflater.inflate(R.layout.setting_local_backup, null, false);
        if (AndroidUtils.isTablet()) layout = wrapForTablet(inflater, layout);
        return bindControls(layout);
    }
    
    @Override
    public void clearContent() {
        // Rebinds only while a view exists; before onCreateView or after teardown, nothing
        // happens.
        if (getView() != null) bindControls( getView());
    }
    
    @Override
    public Integer getMenuId() {
        return R.menu.none;
    }

    
}
