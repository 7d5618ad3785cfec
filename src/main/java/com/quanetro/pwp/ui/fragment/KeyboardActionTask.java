/*
 * Runnable, posted on an anchor view, that shows or hides the soft keyboard and then runs the
 * optional callback.
 */
package com.quanetro.pwp.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class KeyboardActionTask implements Runnable {

	final BaseFragment owner;
	final int          mode;
	final View         anchor;
	final DoneCallback callback;

	KeyboardActionTask( BaseFragment owner, int mode, View anchor, DoneCallback callback ) {

		this.owner = owner;
		this.mode   = mode;
		this.anchor = anchor;
		this.callback = callback;
	}

	@Override
	public void run() {

		try {
			InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE );

			// The mode is compared with the owner's constants. Toggle mode matches neither branch
			// and only runs the callback.
			if( mode == owner.modeHide ) {

				imm.hideSoftInputFromWindow( anchor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
				
			} else if( mode == owner.modeShow ) {

				imm.showSoftInput( anchor.findFocus(), InputMethodManager.SHOW_IMPLICIT );
			}
			
			if( callback != null ) {
				
				callback.onDone();
			}
			
		} catch( Throwable x ) {
			
			// Any failure, such as getActivity returning null, is printed, and then the callback
			// does not run.
			x.printStackTrace();
		}
		
		return;
	}
}
