/*
 * Callback that receives a result code and the password the user typed.
 */
package com.quanetro.pwp.model.driver;

public abstract interface PasswordCallback
{
  public abstract void onPasswordEntered(int resultCode, String password);
}
