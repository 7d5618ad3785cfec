/*
 * Frame around one settings row that reads a label, a detail and a row type from XML attributes.
 * When a SingleSettingItem child is added, it fills that child's texts and sets it up as a plain
 * text, checkbox or button row. Callers then attach behaviour through setCheckListener or
 * setButtonListener, which must match the type. They read or change the row through isChecked,
 * setChecked and setDetail.
 */
package com.quanetro.pwp.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.resources.Styleable;

public class SingleSettingWrapper extends FrameLayout {

    private String label;
    private String detail;
    private Integer type;

    /**
     * Read at click time, so listeners set after inflation still take effect. A null listener
     * makes a click do nothing beyond the checkbox toggle.
     */
    Runnable buttonListener, checkListener;

    /**
     * Values of the type attribute; a missing attribute reads as 0, a text row.
     */
    private final int TYPE_TEXT = 0, TYPE_CHECK = 1, TYPE_BUTTON = 2;

    public SingleSettingWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor no attributes are read, and onViewAdded skips its setup too.
        if (!isInEditMode()) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    Styleable.SingleSettingWrapper,
                    0, 0
            );
            try {
                // Indices 0, 1 and 2 follow the order of the Styleable.SingleSettingWrapper
                // attribute array.
                label = a.getString(0);
                detail = a.getString(1);
                type = a.getInteger(2, 0);
            } finally {
                // The finally block makes sure the TypedArray is recycled even if reading it
                // throws.
                a.recycle();
            }
        }
    }

    boolean isChecked() {
        return ((CheckBox) this.findViewById(R.id.setting_single_check)).isChecked();
    }

    String getDetail() {
        return ((TextView) this.findViewById(R.id.setting_single_detail)).getText().toString();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only SingleSettingItem children are configured; any other child is added untouched.
        // Texts come from the attributes read in the constructor.
        if (!isInEditMode() && (child instanceof SingleSettingItem)) {

            TextView labelText = (TextView) child.findViewById(R.id.setting_single_label);
            labelText.setText(label);

            TextView detailText = (TextView) child.findViewById(R.id.setting_single_detail);
            detailText.setText(detail);

            if (type == TYPE_TEXT) {
                child.findViewById(R.id.setting_single_image).setVisibility(View.INVISIBLE);
                child.findViewById(R.id.setting_single_check).setVisibility(View.INVISIBLE);
                // Text rows hide the image and the checkbox, cannot be clicked, and draw the label
                // in gray.
                child.findViewById(R.id.setting_single_button).setClickable(false);
                ((TextView) child.findViewById(R.id.setting_single_label)).setTextColor(ContextCompat.getColor(DaggerActivity.getInstance(), R.color.material_gray));
            } else if (type == TYPE_CHECK) {
                child.findViewById(R.id.setting_single_image).setVisibility(View.INVISIBLE);
                child.findViewById(R.id.setting_single_check).setVisibility(View.VISIBLE);

                ((RelativeLayout) child.findViewById(R.id.setting_single_button))
                        .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // v is the clicked button row, so the checkbox must sit inside it
                                // to be found. The box flips before checkListener runs, so the
                                // listener sees the new state.
                                CheckBox check = (CheckBox) v.findViewById(R.id.setting_single_check);
                                check.setChecked(!check.isChecked());

                                if (checkListener != null) {
                                    checkListener.run();
                                }
                            }
                        });
            } else if (type == TYPE_BUTTON) {
                child.findViewById(R.id.setting_single_image).setVisibility(View.VISIBLE);
                child.findViewById(R.id.setting_single_check).setVisibility(View.INVISIBLE);
                ((RelativeLayout) child.findViewById(R.id.setting_single_button))
                        .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (buttonListener != null) {
                                    buttonListener.run();
                                }
                            }
                        });
            }
        }
    }

    void setButtonListener(Runnable listener) {
        // A mismatched type throws a PWPException instead of storing a listener that no click
        // would run.
        if (type != TYPE_BUTTON) {
            throw new PWPException("Invalid type in SingleSettingWrapper#setButtonListener()");
        } else {
            buttonListener = listener;
        }
    }

    void setCheckListener(Runnable listener) {
        if (type != TYPE_CHECK) {
            throw new PWPException("Invalid type in SingleSettingWrapper#setCheckListener()");
        } else {
            checkListener = listener;
        }
    }

    /**
     * Changes the box directly without running checkListener, which fires only on row clicks.
     */
    void setChecked(boolean isChecked) {
        ((CheckBox) this.findViewById(R.id.setting_single_check)).setChecked(isChecked);
    }

    void setDetail(String detailText) {
        ((TextView) this.findViewById(R.id.setting_single_detail)).setText(detailText);
    }

}
