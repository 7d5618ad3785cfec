package com.quanetro.pwp.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

/**
 * Receives the keyboard request result and stores it on the holder's owner.
 */
class KeyboardResultReceiver extends ResultReceiver {

	final InputDialogHolder holder;

	KeyboardResultReceiver(InputDialogHolder holder, Handler handler) {
		
		super(handler);

		this.holder = holder;
		
		return;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle bundle) {

		// The keyboard is up after RESULT_SHOWN or RESULT_UNCHANGED_SHOWN; the codes are not bits.
		holder.owner.shown = resultCode == InputMethodManager.RESULT_SHOWN
				|| resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN;

		return;
	}
}
