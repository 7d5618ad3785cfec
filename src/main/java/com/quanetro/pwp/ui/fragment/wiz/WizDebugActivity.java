/*
 * Deletes the file at StoragePaths.databasePath before DaggerActivity's own onCreate runs;
 * File.delete signals failure only by returning false, and any exception is logged and rethrown as
 * PWPException, so super.onCreate is skipped.
 */
package com.quanetro.pwp.ui.fragment.wiz;

import android.os.Bundle;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.StoragePaths;
import com.quanetro.pwp.ui.activity.DaggerActivity;

import java.io.File;

public class WizDebugActivity extends DaggerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            ErrorLog.info("LAUNCHING WIZARD DEBUGGER");

            File dbfile = new File(StoragePaths.databasePath);

            dbfile.delete();

        } catch (Throwable t) {
            ErrorLog.logException(t);
            throw new PWPException(t);
        }
        super.onCreate(savedInstanceState);
    }

}
