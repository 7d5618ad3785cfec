/*
 * Drives the sync button. A tap with no valid cloud account opens the cloud-info dialog, a tap
 * while idle starts a model sync and a caption animation, and a tap during a sync asks the model
 * to cancel. A long press opens the dialog, prefilled with the current account. The syncing flag
 * is cleared by SyncCallback when the sync ends.
 */
package com.quanetro.pwp.model.driver;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;

import com.quanetro.pwp.card.AccountInfo;

class DriverSyncButtonListener implements OnClickListener, OnLongClickListener 
{
    /**
     * True from startSync until SyncCallback resets it, and decides between starting and
     * cancelling.
     */
    boolean syncing;
    final ModelDriver driver;
    
    DriverSyncButtonListener(ModelDriver driver)
    {
        this.driver = driver;
    }

    private void showLoginDialog(Button button)
    {
        AccountInfo loggedInAccount = driver.model.getCloudInfo();
        String email = null;
        String cloudId = null;
        // An invalid account is treated as none, so the dialog opens empty.
        if (loggedInAccount != null && loggedInAccount.isValid()) 
        {
            email = loggedInAccount.getEmail();
            cloudId = loggedInAccount.getSyncId();
        }
        
        CloudInfoDialog d = new CloudInfoDialog(driver, email, cloudId, new CloudSetupHandler(this, button));
        d.show();
    }
    
    @Override
    public void onClick(View v) {
        Button button = (Button)v;
        AccountInfo loggedInAccount = driver.model.getCloudInfo();
        boolean cloudReady = loggedInAccount != null && loggedInAccount.isValid();
        if (!cloudReady) 
        {
            showLoginDialog(button);
        }
        else
        {
            if (!syncing)
            {
                // SyncAnimator keeps running only while the caption contains "Sync.", and
                // SyncCallback's reset to "Sync" stops it.
                button.setText("Sync.");
                driver.model.startSync(new SyncCallback(this, button));
                syncing = true;
                button.postDelayed(new SyncAnimator(this, button), 100);
            }
            else
            {
                driver.model.cancelSync();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        showLoginDialog((Button)v);
        // Returning true consumes the long press, so the click handler does not also fire.
        return true;
    }
}
