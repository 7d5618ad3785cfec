/*
 * Callback that receives a result code plus the email and sync ID the user typed.
 */
package com.quanetro.pwp.model.driver;

public abstract interface CloudInfoCallback
{
  public abstract void onCloudInfoEntered(int resultCode, String email, String syncId);
}
