package com.quanetro.pwp.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AppSettings;

/**
 * The main activity: the launcher.
 */
public class DaggerActivity extends AppCompatActivity {

    private static DaggerActivity instance;

    AppSettings preferences;

    public static DaggerActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        preferences = new AppSettings(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    public boolean isBackupsEnabled() {
        return preferences.isAutobackup();
    }
}
