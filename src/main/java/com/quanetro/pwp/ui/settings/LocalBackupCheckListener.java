package com.quanetro.pwp.ui.settings;

/**
 * Runs when the backup switch toggles and passes its new checked state to setBackupsEnabled.
 */
class LocalBackupCheckListener implements Runnable {
    final LocalBackupFragment owner;
    final SingleSettingWrapper backupWrapper;
    LocalBackupCheckListener(LocalBackupFragment owner,SingleSettingWrapper backupWrapper) {
        this.owner = owner;
        this.backupWrapper = backupWrapper;
    }
    @Override
    public void run() {
        owner.getMainActivity().setBackupsEnabled( backupWrapper.isChecked() );
    }
}
