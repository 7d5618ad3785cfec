/*
 * Edits the password generator's options: three check settings for mixed case, alphanumeric and
 * symbols, a minimum and maximum length, and a strength label. Each control is filled from the
 * main activity's generator settings; each toggle writes back to them and reads the strength label
 * again, since it depends on the options. A length is chosen from a fixed list in a single-choice
 * dialog, which writes the choice into the wrapper's detail text. A callback then parses that text
 * into the settings and shows the value the settings report back.
 */
package com.quanetro.pwp.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseDialogFragment;
import com.quanetro.pwp.util.AndroidUtils;

public class GeneratePasswordSettings extends BaseSettingsFragment {

    private View bindSettings(View root) {

        final SingleSettingWrapper strengthWrapper = (SingleSettingWrapper)root.findViewById(R.id.generate_pw_strength_wrapper);
        final SingleSettingWrapper mixedCaseWrapper = (SingleSettingWrapper)root.findViewById(R.id.generate_pw_mixedcase_wrapper);
        final SingleSettingWrapper alphaNumWrapper = (SingleSettingWrapper)root.findViewById(R.id.generate_pw_alphanum_wrapper);
        final SingleSettingWrapper symbolWrapper = (SingleSettingWrapper)root.findViewById(R.id.generate_pw_symbol_wrapper);
        final SingleSettingWrapper minLengthWrapper = (SingleSettingWrapper)root.findViewById(R.id.generate_pw_min_length_wrapper);
        final SingleSettingWrapper maxLengthWrapper = (SingleSettingWrapper) root.findViewById(R.id.generate_pw_max_length_wrapper);

        mixedCaseWrapper.setChecked(getMainActivity().getGeneratorSettings().isGeneratePwMixed());
        alphaNumWrapper.setChecked(getMainActivity().getGeneratorSettings().isGeneratePwAlphanum());
        symbolWrapper.setChecked(getMainActivity().getGeneratorSettings().isGeneratePwSymbols());
        // Lengths are shown as text in the detail; the dialog and the callbacks parse them back
        // with Integer.parseInt.
        minLengthWrapper.setDetail("" + getMainActivity().getGeneratorSettings().getGeneratePwMin());
        maxLengthWrapper.setDetail("" + getMainActivity().getGeneratorSettings().getGeneratePwMax());
        // The strength label comes from the generator settings, not from this fragment.
        strengthWrapper.setDetail(getMainActivity().getGeneratorSettings().getPasswordStrengthLabel());

        mixedCaseWrapper.setCheckListener(new Runnable() {
            public void run() {
                getMainActivity().getGeneratorSettings().setGeneratePwMixed(mixedCaseWrapper.isChecked());
                // Read again after each change so the label follows the new options.
                strengthWrapper.setDetail(getMainActivity().getGeneratorSettings().getPasswordStrengthLabel());
            }
        });
        alphaNumWrapper.setCheckListener(new Runnable() {
            public void run() {
                getMainActivity().getGeneratorSettings().setGeneratePwAlphanum(alphaNumWrapper.isChecked());
                strengthWrapper.setDetail(getMainActivity().getGeneratorSettings().getPasswordStrengthLabel());
            }
        });
        symbolWrapper.setCheckListener(new Runnable() {
            public void run() {
                getMainActivity().getGeneratorSettings().setGeneratePwSymbols(symbolWrapper.isChecked());
                strengthWrapper.setDetail(getMainActivity().getGeneratorSettings().getPasswordStrengthLabel());
            }
        });
        minLengthWrapper.setButtonListener(new Runnable() {
           public void run() {
               // The dialog writes the chosen length into the detail first; this runnable then
               // parses the detail into the generator settings and shows the length they kept
               // (a minimum above the maximum, or the reverse, is not taken).
               showLengthDialog(minLengthWrapper, new Runnable() {@Override public void run() { getMainActivity().getGeneratorSettings().setGeneratePwMin(Integer.parseInt(minLengthWrapper.getDetail().toString())); minLengthWrapper.setDetail("" + getMainActivity().getGeneratorSettings().getGeneratePwMin());}});
           }
        });

        maxLengthWrapper.setButtonListener(new Runnable() {
           public void run() {
               // Same round trip as the minimum, through the maximum's setter and getter.
               showLengthDialog(maxLengthWrapper, new Runnable() {@Override public void run() { getMainActivity().getGeneratorSettings().setGeneratePwMax(Integer.parseInt(maxLengthWrapper.getDetail().toString())); maxLengthWrapper.setDetail("" + getMainActivity().getGeneratorSettings().getGeneratePwMax());}});
           }
        });

        return root;
    }

    /**
     * Serves both length settings, whatever its parameter name; onSelect runs after the chosen
     * value is already in the wrapper's detail.
     */
    private void showLengthDialog(SingleSettingWrapper maxLengthWrapper, final Runnable onSelect) {

        final SingleSettingWrapper wrapper = maxLengthWrapper;
        // The current value is read from the detail, so the detail must hold a whole number, as
        // bindSettings writes it.
        int selectedValue = Integer.parseInt(wrapper.getDetail().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MaterialDialog);
        // The only lengths offered; a stored length outside this list can be shown but not chosen
        // again.
        final int[] lengths = {8, 10, 12, 14, 18, 22, 26, 30, 36, 42, 48, 54};
        String[] items = new String[lengths.length];
        int checkedIndex = -1;

        for (int i = 0; i < lengths.length; i++) {
            items[i] = Integer.toString(lengths[i]);
            // checkedIndex stays -1 when the current length is not in the list, so nothing is
            // pre-selected; a current value of 12 checks index 2, while 16 checks nothing.
            if (lengths[i] == selectedValue) { checkedIndex = i; }
        }

        final String[] choices = items;
        builder.setSingleChoiceItems(choices, checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                // The detail is set before onSelect, because onSelect reads the choice back from
                // the detail.
                wrapper.setDetail(choices[which]);
                onSelect.run();
                dlg.dismiss();
            }
        });

        AlertDialog dlg = builder.create();
        // Touching outside cancels the dialog, leaving the detail and the settings as they were.
        dlg.setCanceledOnTouchOutside(true);

        // The dialog is shown through a BaseDialogFragment rather than directly.
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setDialog(dlg);
        dialog.present();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) { return null; }

        View root = inflater.inflate(R.layout.setting_generate_password, null, false);
        if (AndroidUtils.isTablet()) {
            root = wrapForTablet(inflater, root);
        }
        root = bindSettings(root);
        return root;
    }

    @Override
    public Integer getMenuId() {
        return R.menu.none;
    }

    @Override
    public String getTitle() {
        return getString(R.string.setting_generate_pw);
    }

    @Override
    public void clearContent() {
        // Binding needs the view, so nothing is done before it exists or after it is gone.
        if (getView() != null) {
            bindSettings(getView());
        }
    }
}
