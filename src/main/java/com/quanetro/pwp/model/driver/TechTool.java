/*
 * Maintenance screen with four actions: zip chosen data files and share them, replace the database
 * with a file from external storage, replace it with a copy pulled by sync ID, and delete it.
 * onCreate binds each button to a small listener class that holds this activity and calls the
 * package-level methods here. The zip goes to a fixed cache file that ZipResultCallback later
 * shares. The cloud pull runs from showSyncIdDialog through PullCloudOkListener and PullCloudTask
 * to PullCloudResultTask.
 */
package com.quanetro.pwp.model.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.StoragePaths;
import com.quanetro.pwp.provider.PWPContentProvider;
import com.quanetro.pwp.ui.android.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TechTool extends Activity {

	/**
	 * Lists documents/pwp/ on external storage, keeping the names DataFileFilter accepts, and
	 * shows them in a list dialog whose row positions map to the matching files.
	 */
	final void showFileChooser()
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "documents/pwp/");
		
		// A missing folder ends here with a toast and no dialog.
		if (!dir.exists())
		{
			Toast.makeText(TechTool.this, "PWP directory (/sdcard/documents/pwp/) doesn't exist",Toast.LENGTH_LONG).show();
			return;
		}
		
		File[] fileList = dir.listFiles(new DataFileFilter(this));
		
		// null when the folder can't be listed
		if (fileList == null || fileList.length == 0)
		{
			Toast.makeText(TechTool.this, "Empty PWP directory (/sdcard/documents/pwp/)",Toast.LENGTH_LONG).show();
			return;
		}
		
		// The dialog shows only bare names, while ReplaceDataFileListener gets the File objects in
		// the same order.
		String[] fileNames = new String[fileList.length];
		for (int idx = 0; idx< fileList.length; idx++)
		{
			fileNames[idx] = fileList[idx].getName();
		}

		FileListDialogHelper.createFileListDialog(this, fileNames, new ReplaceDataFileListener(this, fileList));
		
	}
	
	/**
	 * Sends the file through a system chooser as an ACTION_SEND stream exposed through the app's
	 * content provider, with a subject that names the file.
	 */
	final void shareFile(File fileToShare){
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		
		    // Stays null when the extension has no known MIME type, which leaves the intent
		    // without a type.
		    String type = null;
		    MimeTypeMap mime = MimeTypeMap.getSingleton();
		    // The lookup is lowercased, so "PWPTECH.ZIP" and "pwpTech.zip" both use the extension
		    // zip.
		    String ext = MimeTypeMap.getFileExtensionFromUrl(fileToShare.getAbsolutePath());
		    if (mime.hasExtension(ext.toLowerCase()))
		    {
		    	type = mime.getMimeTypeFromExtension(ext.toLowerCase());
		    }
		    
		    String fName = fileToShare.getName();
		    shareIntent.setType(type);
		    String uriString = "file://" + Uri.encode(fileToShare.getAbsolutePath(), "/");
		    Uri u = PWPContentProvider.contentUri;
		    u = u.buildUpon().appendPath(uriString).build();
		    shareIntent.putExtra(Intent.EXTRA_STREAM, u);
		    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sending " + fName);
		    
		    try {
				// A failure to start the chooser is only printed, and the user sees no message.
				TechTool.this.startActivity(Intent.createChooser(shareIntent, "Sending " + fName));
	        } catch (Throwable t) {
	        	t.printStackTrace();
	        }
		    		    
	}
	
	/**
	 * Writes the selected files (database, log and the two sync databases) into pwpTech.zip in the
	 * cache, each under its bare file name. Missing files are skipped with a toast. Any failure is
	 * rethrown as PWPException.
	 */
	final void zipFiles(boolean includeMainDb, boolean includeLog,
			boolean includeLocalSync, boolean includeRemoteSync)
	{
		Vector<File> filesToZip = new Vector<File>();
		
		if (includeMainDb)
			filesToZip.add(new File(StoragePaths.databasePath));
		if (includeLog)
			filesToZip.add(new File(StoragePaths.logFilePath));
		if (includeLocalSync)
			filesToZip.add(new File(StoragePaths.localSyncDbPath));
		if (includeRemoteSync)
			filesToZip.add(new File(StoragePaths.remoteSyncDbPath));
		
		try {
			// Opening this stream overwrites any earlier zip at the same path.
			FileOutputStream dest = new FileOutputStream(new File(getCacheDir(), "pwpTech.zip"));
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			try {
			   for (int i = 0; i < filesToZip.size(); i++) 
			   {
				   
				   File fileToZip = filesToZip.elementAt(i);
				   if (!fileToZip.exists())
				   {
					   Toast.makeText(this, "Skipping " + fileToZip.getName() + " - does not exist",Toast.LENGTH_SHORT).show();
					   continue;
				   }
				   String fileName = fileToZip.getName();
				   // Copies in 2048-byte chunks; e.g. a 5000-byte file takes reads of 2048, 2048
				   // and 904 before read returns -1 and the loop stops.
				   byte data[] = new byte[2048];
				   ZipEntry entry = new ZipEntry(fileName);
				   out.putNextEntry(entry);
				   FileInputStream srcFile = new FileInputStream(fileToZip);
				   try {
					   int count;
					   while ((count = srcFile.read(data, 0, data.length)) >= 0) 
					   {
						   out.write(data, 0, count);
					   }
				   } finally {
					   // Each source stream is closed even if copying it fails.
					   srcFile.close();
				   }
				   out.closeEntry();
			   }

			   out.flush();
			   // finish writes the zip's closing directory; the close in the finally block also
			   // runs when an entry fails.
			   out.finish();
			} finally {			   
			   out.close();
			}
		} catch (Throwable t) {
			
			t.printStackTrace();
			
			// Every failure, I/O or otherwise, is wrapped so it reaches the caller as one
			// exception type.
			throw new PWPException(t);
		}
		
	}
	
	/**
	 * Prompts for a sync ID: OK starts the cloud pull with the entered text, and Cancel only
	 * closes the prompt.
	 */
	final void showSyncIdDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Enter Your Sync ID");

		EditText syncIdInput = new EditText(this);
		// Brings up a number keyboard; PullCloudTask still reads the value as text.
		syncIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		syncIdInput.setHint("Type your sync id here");		
		alert.setView(syncIdInput);

		alert.setPositiveButton("OK", new PullCloudOkListener(this, syncIdInput));

		alert.setNegativeButton("Cancel", new PullCloudCancelListener(this));

		alert.show();	    	
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.model_tech_tool);
        
        // The checkbox states are not read here; the views are kept and read when zipping starts,
        // so later toggles count.
        final CheckBox mainDbCheck = (CheckBox)findViewById(R.id.driver_tech_maindb_check);
        final CheckBox logCheck = (CheckBox)findViewById(R.id.driver_tech_log_check);
        final CheckBox localSyncCheck = (CheckBox)findViewById(R.id.driver_tech_local_sync_check);
        final CheckBox remoteSyncCheck = (CheckBox)findViewById(R.id.driver_tech_remote_sync_check);
               
        Button sendFilesButton = (Button)findViewById(R.id.driver_tech_send_files_button);
        Button replaceDataButton = (Button)findViewById(R.id.driver_tech_replace_data_button);
        Button pullCloudButton = (Button)findViewById(R.id.driver_tech_pull_cloud_button);
        Button zapMainDbButton = (Button)findViewById(R.id.driver_tech_delete_data_button);
                        
        // Each listener gets this activity for its toasts and for the package-level helpers above.
        sendFilesButton.setOnClickListener(new SendFilesClickListener(this, mainDbCheck, logCheck, localSyncCheck, remoteSyncCheck));
        
        replaceDataButton.setOnClickListener(new ReplaceDataClickListener(this));
        
        pullCloudButton.setOnClickListener(new PullCloudClickListener(this));
        
        zapMainDbButton.setOnClickListener(new DeleteDataClickListener(this));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	return super.onMenuItemSelected(featureId, item);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	return super.onCreateOptionsMenu(menu);
    }
}
