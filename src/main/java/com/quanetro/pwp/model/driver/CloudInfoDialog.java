/*
 * Untitled dialog that collects an email and a sync ID, prefilling each field from the constructor
 * value when that value is non-null. Its single button hands the typed text to the
 * CloudInfoCallback through CloudInfoOkListener, which then closes the dialog.
 */
package com.quanetro.pwp.model.driver;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.quanetro.pwp.ui.android.R;

public class CloudInfoDialog extends Dialog
{
  private String email;
  private String syncId;
  /**
   * Package-visible so CloudInfoOkListener can read it; when null, the button only closes the
   * dialog.
   */
  CloudInfoCallback listener;
  
  public CloudInfoDialog(Context context, String aEmail, String aSyncId, CloudInfoCallback aListener)
  {
    super(context);
    email = aEmail;
    syncId = aSyncId;
    listener = aListener;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The no-title feature must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.model_driver_cloud_info);
    EditText emailTextArea = (EditText)findViewById(R.id.driver_sync_email_id);
    emailTextArea.setHint("Enter Email");
    if (email != null) {
      emailTextArea.setText(email);
    }
    EditText syncIdTextArea = (EditText)findViewById(R.id.driver_sync_id_id);
    syncIdTextArea.setHint("Enter Sync ID");
    if (syncId != null) {
      syncIdTextArea.setText(syncId);
    }
    Button infoButton = (Button)findViewById(R.id.driver_sync_info_button_id);
    infoButton.setOnClickListener(new CloudInfoOkListener(this, emailTextArea, syncIdTextArea));
  } 
}
