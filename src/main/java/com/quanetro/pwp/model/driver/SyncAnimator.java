/*
 * Animates the sync caption as "Sync." gaining one dot every 200 ms. It reschedules itself only
 * while the caption contains "Sync.", so any other caption ends the loop.
 */
package com.quanetro.pwp.model.driver;

import android.widget.Button;

class SyncAnimator implements Runnable
{
    final DriverSyncButtonListener owner;
    final Button button;

    SyncAnimator(DriverSyncButtonListener owner, Button button)
    {
        this.owner = owner;
        this.button = button;
    }
    
    @Override
    public void run() 
    {
        if (button.getText().toString().contains("Sync."))
        {
            // Eight characters is "Sync" with four dots, after which the caption wraps back to one
            // dot.
            if (button.getText().length() == 8)
            {
                button.setText("Sync.");
            }
            else
            {
                button.setText(button.getText().toString() + ".");
            }
            button.postDelayed(this, 200);
        }
    }
}
