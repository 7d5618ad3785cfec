package com.quanetro.pwp.ui.fragment;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;

/**
 * A one-line text prompt. OK hands the field to the callback and leaves the dialog open, so the
 * callback either dismisses it or shows an error in it.
 */
public class TextInputDialogFragment extends BaseDialogFragment
{
    /** Set once the keyboard reports that it is showing. */
    boolean shown;
    EditText input;
    private TextView errorText;
    TextInputCallback callback;

    public void configure(String title, String hint, String initialText, TextInputCallback callback)
    {
        DaggerActivity activity = DaggerActivity.getInstance();
        View view = LayoutInflater.from(activity).inflate(R.layout.text_input_dialog, null);
        input = (EditText) view.findViewById(R.id.text_input_value);
        errorText = (TextView) view.findViewById(R.id.text_input_error);
        input.setHint(hint);
        if (initialText != null)
        {
            input.setText(initialText);
        }
        this.callback = callback;
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MaterialDialog_Dark)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok_option, null)
                .setNegativeButton(R.string.cancel_option, null)
                .create();
        dialog.setOnShowListener(new InputDialogHolder(this));
        setDialog(dialog);
    }

    /** Masks the typed text. */
    public void setPasswordInput()
    {
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void showError(int resId)
    {
        errorText.setText(resId);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss()
    {
        if (shown)
        {
            AndroidUtils.hideKeyboard();
        }
        super.dismiss();
    }
}
