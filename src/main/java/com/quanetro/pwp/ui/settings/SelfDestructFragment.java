/*
 * Settings screen for the retry limit held by the main activity, where -1 means off.
 * bindSelfDestructViews sets the switch and detail label from the stored value and attaches the
 * switch and button handlers. The button opens a single-choice dialog of 5, 10, 15 or 20, and
 * SelfDestructChoiceListener saves the choice.
 */
package com.quanetro.pwp.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseDialogFragment;
import com.quanetro.pwp.util.AndroidUtils;

import java.util.Arrays;

public class SelfDestructFragment  extends BaseSettingsFragment {
    
    private View bindSelfDestructViews(View view) {
        Integer retryLimit = getMainActivity().getRetryLimit();
        SingleSettingWrapper checkWrapper = (SingleSettingWrapper)view.findViewById(R.id.self_destruct_check_wrapper);
        SingleSettingWrapper maxWrapper = (SingleSettingWrapper)view.findViewById(R.id.self_destruct_max_wrapper);
        // Any stored value other than -1 counts as on.
        checkWrapper.setChecked( retryLimit != -1 );
        setMaxDetail(view, retryLimit);
        
        checkWrapper.setCheckListener(new SelfDestructCheckListener(this, checkWrapper));
        maxWrapper.setButtonListener( new SelfDestructMaxClickListener(this) );
        
        return view;
    }

    /**
     * Maps a limit to its label: -1 shows never, and 5, 10, 15 or 20 show their own strings. Any
     * other value leaves the current detail text as it was.
     */
    void setMaxDetail(View view, Integer retryLimit) {
        SingleSettingWrapper maxWrapper = (SingleSettingWrapper)view.findViewById(R.id.self_destruct_max_wrapper);
        if (retryLimit==-1) maxWrapper.setDetail( getString(R.string.self_destruct_never) );
        else if (retryLimit==5) maxWrapper.setDetail( getString(R.string.self_destruct_5) );
        else if (retryLimit==10) maxWrapper.setDetail( getString(R.string.self_destruct_10) );
        else if (retryLimit==15) maxWrapper.setDetail( getString(R.string.self_destruct_15) );
        else if (retryLimit==20) maxWrapper.setDetail( getString(R.string.self_destruct_20) );
    }
    
    final void showRetryLimitDialog() {
        Integer retryLimit = getMainActivity().getRetryLimit();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MaterialDialog);
        String[] labels = new String[] {
                getString(R.string.self_destruct_5),
                getString(R.string.self_destruct_10),
                getString(R.string.self_destruct_15),
                getString(R.string.self_destruct_20),
        };
        
        // Must stay index-aligned with labels, since the choice listener reads integers[which].
        final Integer[] integers = new Integer[] { 5, 10, 15, 20 };
        // indexOf picks the preselected row, so a limit of 15 gives 2. A limit of -1, or any
        // unlisted one, gives -1, which leaves no row checked.
        int selectedItem = Arrays.asList(integers).indexOf(retryLimit);
        builder.setSingleChoiceItems(labels,selectedItem,  new SelfDestructChoiceListener(this, integers) );
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setDialog(alert);
        dialog.present();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment is given no view.
        if (container == null) return null;
        View layout = inflater.inflate(R.layout.setting_self_destruct, null, false);
        if (AndroidUtils.isTablet()) layout = wrapForTablet(inflater, layout);
        return bindSelfDestructViews(layout);
    }
    

    @Override
    public void clearContent() {
        // Rebinds from the stored limit only while a view exists.
        if (getView() != null) bindSelfDestructViews( getView());
    }
    
    @Override
    public Integer getMenuId() {
        return R.menu.none;
    }

}
