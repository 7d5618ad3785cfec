/*
 * Asks the current DaggerActivity's input method manager to show the soft keyboard for the target
 * view, as an implicit rather than forced request.
 */
package com.quanetro.pwp.util;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanetro.pwp.ui.activity.DaggerActivity;

final class ShowKeyboardTask implements Runnable {
	final ResultReceiver resultReceiver;
	final View targetView;

	ShowKeyboardTask(ResultReceiver resultReceiver, View targetView) {
		this.resultReceiver = resultReceiver;
		this.targetView = targetView;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) DaggerActivity.getInstance().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// The ResultReceiver overload is used only when a receiver was supplied; the receiver then
		// gets the input method's result code.
		if (resultReceiver == null) {
			imm.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT, resultReceiver);
		}
	}
}
