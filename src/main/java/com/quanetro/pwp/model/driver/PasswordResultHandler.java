/*
 * Passes the password dialog's outcome to the waiting PasswordHolder. Result code 1 hands over the
 * entered password, and any other code cancels the request.
 */
package com.quanetro.pwp.model.driver;

import com.quanetro.pwp.model.PasswordHolder;

class PasswordResultHandler implements PasswordCallback
{
    final PasswordHolder passwordListener;

    PasswordResultHandler(PasswordHolder passwordListener)
    {
        this.passwordListener = passwordListener;
    }
    
    @Override
    public void onPasswordEntered(int result, String newPassword) {
        if (result == 1)
        {
            passwordListener.setPassword(newPassword);
        }
        else
        {
            passwordListener.cancel();
        }
    }
}
