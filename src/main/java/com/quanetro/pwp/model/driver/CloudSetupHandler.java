/*
 * Receives the account details typed into the cloud-info dialog and stores them through the
 * driver's model. When the stored info is valid, it marks the driver validated and clicks the sync
 * button again, so the sync starts without another tap.
 */
package com.quanetro.pwp.model.driver;

import android.widget.Button;
import android.widget.Toast;

class CloudSetupHandler implements CloudInfoCallback 
{
    final DriverSyncButtonListener owner;
    final Button button;

    CloudSetupHandler(DriverSyncButtonListener owner, Button button)
    {
        this.owner = owner;
        this.button = button;
    }
    
    @Override
    public void onCloudInfoEntered(int result, String email, String cloudId) {
        // The result code is not consulted, and any failure from storing the info ends in a toast.
        try {
            owner.driver.cloudInfo = owner.driver.model.setCloudInfo(email, cloudId);
            boolean cloudReady = owner.driver.cloudInfo != null && owner.driver.cloudInfo.isValid();
            if (cloudReady) 
            {
                owner.driver.validated = true;
                // Re-runs the button's click listener, which now takes its sync path instead of
                // reopening the dialog.
                button.performClick();
            }
        } catch (Throwable tr) {
            Toast.makeText(owner.driver, "Unable to set cloud info", Toast.LENGTH_LONG).show();
        }
    }
}
