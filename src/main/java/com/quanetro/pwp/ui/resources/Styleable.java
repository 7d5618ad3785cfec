package com.quanetro.pwp.ui.resources;

import com.quanetro.pwp.ui.android.R;

/**
 * The custom attribute sets the app's views read, in the order they read them.
 */
public final class Styleable {
    /** label, detail, type. */
    public static final int[] SingleSettingWrapper = R.styleable.SingleSettingWrapper;

    private Styleable() {
    }
}
