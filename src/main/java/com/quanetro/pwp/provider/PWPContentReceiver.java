package com.quanetro.pwp.provider;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.Toast;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.model.driver.ModelDriver;
import com.quanetro.pwp.util.AndroidUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PWPContentReceiver extends Activity {
    /**
     * Every import writes to this same target, so each new import replaces the copy from the one
     * before.
     */
    private static String pdbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/documents/pwp/DroidPWP.pdb";
    /**
     * Streams the content in 4 KB chunks until read reports the end of the stream. The output
     * stream is closed before the input, each in its own finally, so both are closed even when a
     * read or write throws. Any failure is wrapped in a RuntimeException, which onCreate's catch
     * turns into the invalid-PDB toast.
     */
    private void copyContentToPdb(Uri contentUri) {
        int read = 0;
        byte buf[] = new byte[1024*4];

        try {
            ContentResolver resolver = getContentResolver();
            InputStream is = resolver.openInputStream(contentUri);
            try {
                OutputStream os = new FileOutputStream(pdbPath);
                try {
                    while ((read = is.read(buf, 0, buf.length)) > 0) {
                        os.write(buf, 0, read);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 512) {
                ErrorLog.info("FINISHING!!");
                finish();
            }
        }catch(Throwable e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            Intent intent = getIntent();
            String action = null;

            if (intent != null)
                action = intent.getAction();

            // A missing intent or any action other than VIEW goes to the else branch below and
            // fails the import.
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                Uri pdbUri = intent.getData();
                // A VIEW intent without data throws here and lands in the catch below.
                String scheme = pdbUri.getScheme();
                String path = pdbUri.getPath();

                // The target directory is created before either copy path writes to it.
                AndroidUtils.ensureParentDirectory(pdbPath);
                if (scheme.equals("file")) {
                    String ext = AndroidUtils.getFileExtension(path);
                    // The extension test ignores case, so a file ending in PDB passes as well;
                    // content uris get no extension check.
                    if (ext.equalsIgnoreCase("pdb")) {
                        AndroidUtils.copyFile(path, pdbPath);
                    } else {
                        throw new RuntimeException("Invalid PDB Extension!");
                    }
                } else if (scheme.equals("content")) {
                    copyContentToPdb(pdbUri);
                }

                Intent modelDriver = new Intent();

                modelDriver.setAction(Intent.ACTION_VIEW);
                modelDriver.setClass(this, ModelDriver.class);

                Toast.makeText(this, "Imported DB - Starting PWP", Toast.LENGTH_LONG).show();
                // 512 must match the request code checked in onActivityResult, or this activity
                // would stay open after the model screen returns.
                startActivityForResult(modelDriver, 512);
            } else {
                throw new RuntimeException("Failed to copy PDB");
            }
        } catch(Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, "Received invalid PDB!", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
