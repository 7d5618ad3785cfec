/*
 * Restore button action that asks the main activity to let the user choose a backup, passing any
 * failure to reportError instead of letting it escape the click.
 */
package com.quanetro.pwp.ui.settings;

class LocalRestoreClickListener implements Runnable {
    final LocalBackupFragment owner;
    LocalRestoreClickListener(LocalBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.getMainActivity().chooseBackup();
        }
        catch (Throwable t) {
            owner.getMainActivity().reportError( t );
        }
    }
}
