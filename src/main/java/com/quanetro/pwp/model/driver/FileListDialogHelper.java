/*
 * Builds and shows an untitled dialog with a black background that lists the given names. The
 * listener is wired in twice, as the list's item click handler and as the holder of the dialog it
 * must dismiss.
 */
package com.quanetro.pwp.model.driver;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ListView;

import com.quanetro.pwp.ui.android.R;

class FileListDialogHelper
{
  public static Dialog createFileListDialog(Context context, String[] items, FileItemClickListener listener)
  {
    Dialog dialog = null;
    try
    {
      dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.model_driver_file_list);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
      
      ListView list = (ListView)dialog.findViewById(R.id.driver_file_list_dialog_list_id);
      list.setAdapter(new FileListAdapter(context, items, listener));
      list.setOnItemClickListener(listener);
      // The listener dismisses this dialog after a selection, so the link is set before the dialog
      // is shown.
      listener.dialog = dialog;
      dialog.show();
    }
    catch (Throwable t)
    {
      // Any failure while building or showing the dialog is printed, and the caller gets null
      // instead of a dialog.
      t.printStackTrace();
      dialog = null;
    }
    return dialog;
  }
}
