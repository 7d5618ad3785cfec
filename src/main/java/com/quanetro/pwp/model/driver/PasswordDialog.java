/*
 * Untitled dialog with one password field. OK passes the text to the PasswordCallback through
 * PasswordOkListener and closes the dialog. A cancel goes to a PasswordCancelListener built with
 * the same dialog and field.
 */
package com.quanetro.pwp.model.driver;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.quanetro.pwp.ui.android.R;

public class PasswordDialog extends Dialog
{
	  /**
	   * Package-visible so the OK listener can reach it; may be null.
	   */
	  PasswordCallback listener;
	  
	  public PasswordDialog(Context context, PasswordCallback aListener)
	  {
	    super(context);
	    listener = aListener;
	  }

	  protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    // No title; it must be requested before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.model_driver_password);
	    final EditText passwordTextArea = (EditText)findViewById(R.id.driver_password_input_id);
	    passwordTextArea.setHint("Enter Password");
	  
	    Button okButton = (Button)findViewById(R.id.driver_password_ok_button_id);
	    okButton.setOnClickListener(new PasswordOkListener(this, passwordTextArea));
	    // Covers closing by back press or outside tap, which never reach the OK button's listener.
	    setOnCancelListener(new PasswordCancelListener(this, passwordTextArea));
	  }
}
