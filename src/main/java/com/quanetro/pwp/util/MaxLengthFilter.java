/*
 * Limits a text field's length through Android's LengthFilter and shows an alert naming the field
 * and the limit whenever input had to be cut. The shortened result is still returned, so the edit
 * goes through in cut form.
 */
package com.quanetro.pwp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseDialogFragment;

public class MaxLengthFilter extends InputFilter.LengthFilter
{
    Integer maxLength=null;
    CharSequence pendingText=null;
    Activity activity = null;
    String fieldName=null;

    public MaxLengthFilter(int max, String fieldName, Activity activity) {
        super(max);

        this.maxLength=max;
        this.activity = activity;
        this.fieldName=fieldName;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // LengthFilter returns null when the edit fits unchanged, and a shortened or empty
        // replacement otherwise.
        CharSequence stuff=super.filter(source, start, end, dest, dstart, dend);

        // Did the input have to be cut to fit?  If so, show a dialog
        if (stuff!=null) {
            String title=activity.getString(R.string.error_max_field_length_reached_title);
            // Each edit over the limit opens its own dialog, so repeated typing at the limit shows
            // one per keystroke.
            String stuffToSay = fieldName+ " " + activity.getString(R.string.error_max_field_length_reached_message) + " " + maxLength;

            BaseDialogFragment alert=new BaseDialogFragment();
            alert.setDialog(new AlertDialog.Builder(activity,R.style.MaterialDialog_Dark)
                .setTitle(title)
                .setMessage(stuffToSay)
                .setPositiveButton(R.string.ok_option,null)
                .create())
            ;
            alert.present();
        }
        return(stuff);
    }
}
