package com.quanetro.pwp.model.driver;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.PasswordHolder;
import com.quanetro.pwp.model.SyncListener;
import com.quanetro.pwp.ui.android.R;

class SyncCallback implements SyncListener {
    final DriverSyncButtonListener owner;
    final Button button;

    SyncCallback(DriverSyncButtonListener owner, Button button)
    {
        this.owner = owner;
        this.button = button;
    }
    /**
     * Called when the Sync has finished.
     * 
     * @param err May be null.
     * @param reopen Reopens the card editor when set.
     */
    @Override
    public void onSyncError(PWPException err, boolean reopen, String newPassword) {
        if (err != null) {
            Toast.makeText(owner.driver, "SYNC FAILED w/ " + err.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(owner.driver, "Sync Complete", Toast.LENGTH_SHORT).show();
        }
        // Resetting the label to "Sync" ends SyncAnimator, which reschedules only while the text
        // contains "Sync.".
        owner.syncing = false;
        button.setText("Sync");
        
        // newPassword replaces the stored one even when err is set.
        owner.driver.password = newPassword;
        owner.driver.selectedFileView.setText(owner.driver.fileName + " [password = ********]");
        
        if (reopen) {
            // Refreshes and reselects the card at cardIndex if it is still in range after the sync;
            // otherwise no card is reselected.
            if (owner.driver.cardIndex >= 0 && owner.driver.cardIndex < owner.driver.cards.size()) {
                owner.driver.validateAndRefresh(owner.driver.cards.get(owner.driver.cardIndex).getGuid());
            } else {
                owner.driver.validateAndRefresh(null);
            }
        }
    }
    @Override
    public void onPasswordRequested(PasswordHolder passwordListener) {
        // The dialog's result reaches passwordListener through PasswordResultHandler.
        PasswordDialog dlg = new PasswordDialog(owner.driver, new PasswordResultHandler(passwordListener));
        dlg.show();
        
        ((EditText)dlg.findViewById(R.id.driver_password_input_id)).setText("aaaa");
    }
}
