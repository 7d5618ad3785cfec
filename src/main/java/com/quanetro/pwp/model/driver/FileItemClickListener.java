/*
 * Base class for list item handlers: a tap calls onFileChosen with the row position, then
 * dismisses the owning dialog.
 */
package com.quanetro.pwp.model.driver;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public abstract class FileItemClickListener
  implements AdapterView.OnItemClickListener
{
  /**
   * Has to be set before any click arrives; FileListDialogHelper assigns it.
   */
  Dialog dialog;
  
  public abstract void onFileChosen(int position);
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    onFileChosen(position);
    dialog.dismiss();
  }
}
