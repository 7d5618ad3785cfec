package com.quanetro.pwp.model.driver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quanetro.pwp.provider.PWPContentProvider;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;

import java.io.File;

/*
 * Prompts for a file name and saves a copy of the open database next to the
 * current file, optionally sending it afterwards.
 */

class DriverSaveAsDialog extends Dialog 
{
    /**
     * Set by saveFile. It is null if saveFile failed, and shareFile then sends nothing.
     */
    private String savePath;
    ModelDriver host;
    
    public DriverSaveAsDialog(Context context) 
    {
        super(context);
        // host stays null for any other context; saveFile and onCreate then fail and only log.
        if (context instanceof ModelDriver) {
            host = (ModelDriver)context;
        }
    }

    
    final void saveFile()
    {
        // A failure is shown in a toast, and the database may already be closed.
        try {
            String fname = ((EditText)findViewById(R.id.driver_saveas_input_id)).getText().toString();
            File currentFileDir = new File(host.filePath).getParentFile();
            // The copy goes in the same folder as the open file, under the name exactly as typed.
            savePath = currentFileDir.getAbsolutePath() + "/" + fname;
            
            // Closed before copying; nothing in this dialog reopens it.
            host.closeDatabase();
            // The source is workPath, not filePath.
            AndroidUtils.copyFile(host.workPath, savePath);
            
            Toast.makeText(host, "File saved as " + savePath, Toast.LENGTH_SHORT).show();
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
            savePath = null;
            Toast.makeText(getContext(), "SAVE FAILED w/ " + tr.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers the saved copy through PWPContentProvider; call it only after saveFile has set
     * savePath.
     */
    final void shareFile()
    {
        if (savePath == null) return;
        Intent share = new Intent();
        
        share.setAction(Intent.ACTION_SEND);
        
        String fileName = AndroidUtils.getFileName(savePath);
        share.setType("application/*");
        String effectiveId = "file://" + Uri.encode(savePath, "/");
        Uri effectiveUri = PWPContentProvider.contentUri.buildUpon().appendPath(effectiveId).build();

        // add the attachment by specifying a reference to our custom ContentProvider
        // and the specific file of interest
        share.putExtra(Intent.EXTRA_STREAM, effectiveUri);
        share.putExtra(Intent.EXTRA_SUBJECT, "Sending " + fileName);
        
        try {
            host.startActivity(Intent.createChooser(share, "Sending " + fileName));
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        try {
            super.onCreate(savedInstanceState);
            
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.model_driver_saveas);
            
            String fname = host.fileName;
            // Replaces every ".pdb", so "wallet.pdb" becomes "wallet.save.pdb"; a name without it
            // is offered unchanged.
            fname = fname.replace(".pdb", ".save.pdb");
            ((EditText)findViewById(R.id.driver_saveas_input_id)).setText(fname);
            
            ((Button)findViewById(R.id.driver_saveas_save_button_id))
                .setOnClickListener(new SaveClickListener(this));
            ((Button)findViewById(R.id.driver_saveas_send_button_id))
                .setOnClickListener(new SaveAndSendClickListener(this));
            ((Button)findViewById(R.id.driver_saveas_cancel_button_id))
                .setOnClickListener(new SaveAsCancelListener(this));
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }
    }
}
