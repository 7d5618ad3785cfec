/*
 * Plain LinearLayout type that SingleSettingWrapper.onViewAdded recognises as the row it fills and
 * wires.
 */
package com.quanetro.pwp.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SingleSettingItem extends LinearLayout {

    public SingleSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {

        }
    }

}
