package com.quanetro.pwp.error;

import android.content.res.Resources;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;

/**
 * Exception class for PWP errors.
 *
 */
public class PWPException extends RuntimeException
{

  private int errorCode;
  /**
   * The cause is kept in this field and never passed to RuntimeException, so read it with
   * getWrapped(), not getCause().
   */
  private Throwable cause;
  private String message;

  /**
   * Constructor for PWPException.
   * 
   * @param errorCode
   *                Error code.
   */
  public PWPException(int errorCode)
  {
    this.errorCode = errorCode;
  }

  /**
   * Constructor for PWPException.
   *
   * @param msg the message to be included in the exception.
   */
  public PWPException(String msg)
  {
    // The text is stored as a wrapped cause, not as message. getMessage() returns it through the
    // cause, and toString() shows "java.lang.RuntimeException: msg".
    this.cause = new RuntimeException(msg);
  }

  /**
   * Constructor for PWPException. Wraps a thrown Exception into a PWPException
   * or copies the contents of a provided PWPException.
   *
   * @param cause
   *                Exception that was the cause of the failure.
   */
  public PWPException(Throwable cause)
  {
    // Copying the fields flattens nesting, so wrapping a PWPException again keeps its code and
    // message, not a second layer.
    if (cause instanceof PWPException) {
      this.errorCode = ((PWPException) cause).errorCode;
      this.cause = ((PWPException) cause).cause;
      this.message = ((PWPException) cause).message;
    } else
      this.cause = cause;
  }

  public void setMessage(String m) {
    this.message = m;
  }

  public boolean hasErrorCode()
  {
    // Code 0 means "no code", so a code of 0 is treated as if none was given.
    return errorCode != 0;
  }

  public boolean hasCause()
  {
    return cause != null;
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  public Throwable getWrapped()
  {
    return cause;
  }

  /**
   * Gets a pretty title for a base PWP error for the user.
   *
   * @return Title of the error.
   */
  public String getErrorTitle()
  {

    String ret = null;
    Resources r = DaggerApplication.getAppContext().getResources();
    if (hasErrorCode()) {
      switch (errorCode) {
        case 1001:
          ret = r.getString(R.string.error_invalid_password_title);
          break;
        case 1002:
          ret = r.getString(R.string.error_already_unlocked_title);
          break;
        case 3001:
          ret = r.getString(R.string.error_db_too_old_title);
          break;
        case 3003:
          ret = r.getString(R.string.error_db_too_new_title);
          break;
        case 4002:
        case 4003:
          ret = r.getString(R.string.error_sync_cancelled_title);
          break;
        case 4004:
          ret = r.getString(R.string.error_sync_model_locked_title);
          break;
        case 4005:
          ret = r.getString(R.string.error_no_cloud_info_title);
          break;
        case 4007:
          ret = r.getString(R.string.error_cloud_password_not_known_title);
          break;
        case 4011:
          ret = r.getString(R.string.error_sync_no_connection_title);
          break;
        case 4012:
          ret = r.getString(R.string.error_access_denied_title);
          break;
        case 8003:
          ret = r.getString(R.string.error_syncid_validation_failed_title);
          break;
        case 8004:
          ret = r.getString(R.string.error_unable_to_rename_title);
          break;
        default:
          ret = null; // Falls back to the class name below.
          break;
      }
    } else if (hasCause()) {
    }
    // With no mapped title, the fallback is the simple class name of the cause, or of this
    // exception. Example: PWPException("x") gives "RuntimeException".
    return (ret == null) ? ((cause != null) ? cause : this).getClass().getSimpleName() : ret;
  }

  /**
   * Gets a pretty message for a base PWP error for the user.
   *
   * @return Message of the error.
   */
  @Override
  public String getMessage()
  {
    try {
      Resources r = DaggerApplication.getAppContext().getResources();
      // An explicit message from setMessage overrides both the code lookup and the cause.
      if (message != null)
        return message;
      if (hasErrorCode()) {
        switch (errorCode) {
          case 1001:
            return r.getString(R.string.error_invalid_password);
          case 1002:
            return r.getString(R.string.error_already_unlocked);
          case 3001:
            return r.getString(R.string.error_db_too_old);
          case 3003:
            return r.getString(R.string.error_db_too_new);
          case 4002:
          case 4003:
            return r.getString(R.string.error_sync_cancelled);
          case 4004:
            return r.getString(R.string.error_sync_model_locked);
          case 4005:
            return r.getString(R.string.error_no_cloud_info);
          case 4007:
            return r.getString(R.string.error_cloud_password_not_known);
          case 4011:
            return r.getString(R.string.error_sync_no_connection);
          case 4012:
            return r.getString(R.string.error_access_denied_message);
          case 8003:
            return r.getString(R.string.error_syncid_validation_failed);
          case 8004:
            return r.getString(R.string.error_unable_to_rename);
          default:
            // An unmapped code is formatted into error_unknown, so that string must take one
            // integer.
            return String.format(r.getString(R.string.error_unknown), errorCode);
        }
      } else if (hasCause()) {
        String t = cause.getMessage();
        if (t != null && t.length() > 0)
          return t;
        return String.format(r.getString(R.string.error_unknown_system),
          (cause.getClass()).getName());
      }
    } catch (Throwable e) {}
    // Any failure above, such as the app context not being available, ends here instead of
    // throwing from getMessage().
    return "Malformed PWPException!";
  }

  /**
   * Returns a string representation of the PWPException.
   *
   * @return String representation of the PWPException.
   */
  @Override
  public String toString()
  {
    try {
      // When a code is present it wins. Otherwise the cause's own toString() is returned
      // unchanged, without this class name.
      if (hasErrorCode())
        return getClass().toString() + ": " + getMessage();
      else if (hasCause())
        return cause.toString();
    } catch (Throwable e) {}
    return getClass().toString() + ": Malformed PWPException!";
  }

}
