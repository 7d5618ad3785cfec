package com.quanetro.pwp.error;

/**
 * Exception class for sync error messages.
 *
 */
public class SyncMessageException extends PWPException
{
  public SyncMessageException(String msg)
  {
    // The text becomes the cause, so getMessage() returns msg itself.
    super(new RuntimeException(msg));
  }
}
