/*
 * Wraps a ProgressDialog that is built on the DaggerActivity singleton, with the please-wait
 * message and no title bar. newInstance hands the dialog to the base class and turns off
 * cancelling. setMessage can swap the text later.
 */
package com.quanetro.pwp.ui.fragment;

import android.app.ProgressDialog;
import android.view.Window;

import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

/**
 * Fragment holding a modal, non-cancelable progress dialog.
 */
public class ProgressDialogFragment extends BaseDialogFragment {

	public static ProgressDialogFragment newInstance() {
		
	    ProgressDialog pdlg = new ProgressDialog(DaggerActivity.getInstance());
	    pdlg.setMessage( DaggerActivity.getInstance().getString(R.string.please_wait) );
	    pdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ProgressDialogFragment frag = new ProgressDialogFragment();

        frag.setDialog(pdlg);
        frag.setCancelable(false);

        return frag;
	}
	
	public void setMessage( int resId ) {

		// A resId of -1 keeps the current message.
		if( resId != -1 )
			((ProgressDialog)dialog).setMessage( DaggerActivity.getInstance().getString( resId ) );
	}
	
}
