package com.quanetro.pwp.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.quanetro.pwp.ui.android.R;

/**
 * The main activity: the launcher.
 */
public class DaggerActivity extends AppCompatActivity {

    private static DaggerActivity instance;

    public static DaggerActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
