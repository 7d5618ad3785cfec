/*
 * Builds either a scrollable message dialog with a close button or a yes/no confirmation with a
 * don't-ask-again checkbox, and stores it through setDialog so that present can show it. The
 * factory picks the kind from an id. On a confirmation, yes reports 1 and no reports 2, each with
 * the checkbox state, to the given ChoiceListener. Views are created from the activity singleton
 * as the fragment is built, so creation needs a live activity.
 */
package com.quanetro.pwp.ui.fragment;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;

public class TextDialogFragment extends BaseDialogFragment
{

    public static final int UI_MESSAGE = 1;

    public static final int UI_CONFIRM = 2;

    /**
     * Set only on the confirm path, before showConfirm builds views with it.
     */
    private DaggerActivity activity;

    /**
     * Returns null for any id other than UI_MESSAGE or UI_CONFIRM, and ignores the listener for
     * messages. For UI_CONFIRM, activity must be assigned before showConfirm, which creates every
     * view from it.
     */
    public static TextDialogFragment create(int id, String text, ChoiceListener listener)
    {
        TextDialogFragment frag = null;

        if (id == UI_MESSAGE)
        {
            frag = createMessage(text);
        }
        else if (id == UI_CONFIRM)
        {
            frag = new TextDialogFragment();
            frag.activity = DaggerActivity.getInstance();
            frag.showConfirm(text, listener);
        }

        return frag;
    }

    public static TextDialogFragment createMessage(String message)
    {
        TextDialogFragment frag = new TextDialogFragment();
        frag.showText(message);
        return frag;
    }

    /**
     * Places the message above the checkbox in a vertical layout padded 20dp on the left, top and
     * right. The message is 16sp, at least 260dp wide, with 10dp of bottom padding. Both button
     * listeners share the checkbox and read its state when clicked.
     */
    private void showConfirm(String message, ChoiceListener listener)
    {
        TextView view = new TextView(activity);
        view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setMinimumWidth(AndroidUtils.dpToPx(260));
        view.setTextColor(ContextCompat.getColor(activity, R.color.material_almost_black));
        view.setText(message);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                AndroidUtils.dpToPx(10));

        CheckBox checkBox = new CheckBox(activity);
        checkBox.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        checkBox.setTextColor(ContextCompat.getColor(activity, R.color.material_gray));
        checkBox.setText(R.string.string_dont_ask_again);
        int padding = AndroidUtils.dpToPx(20, activity.getResources());

        LinearLayout layout = new LinearLayout(activity);

        LayoutTransition layoutTransition = new LayoutTransition();
        layout.setLayoutTransition(layoutTransition);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(view);
        layout.addView(checkBox);

        setDialog(new AlertDialog.Builder(activity, R.style.MaterialDialog_Dark)
                .setView(layout)
                .setPositiveButton(R.string.yes_option, new PositiveClickListener(this, listener, checkBox))
                .setNegativeButton(R.string.no_option, new NegativeClickListener(this, listener, checkBox)).create());
        // The dialog field is assigned only by setDialog, so this must follow it. A tap outside
        // the dialog then cancels it without reporting any choice.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Wraps the message in a ScrollView so long text scrolls, with 10dp padding except at the
     * bottom; the close button only dismisses.
     */
    private void showText(String message)
    {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(DaggerActivity.getInstance(), R.style.MaterialDialog_Dark);

        TextView view = new TextView(DaggerActivity.getInstance());
        view.setText(message);
        view.setBackgroundColor(Color.WHITE);

        int padding = AndroidUtils.dpToPx(10, DaggerActivity.getInstance().getResources());
        view.setPadding(padding, padding, padding, 0);

        ScrollView scroll = new ScrollView(DaggerActivity.getInstance());
        scroll.addView(view);
        builder.setView(scroll);

        builder.setNegativeButton(R.string.str_close, new DismissClickListener(this));

        setDialog(builder.create());
    }
}
