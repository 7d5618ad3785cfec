/*
 * Hides the soft keyboard for the focused view of the current DaggerActivity. Without a focused
 * view it does nothing, since there is no window token to pass.
 */
package com.quanetro.pwp.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanetro.pwp.ui.activity.DaggerActivity;

final class HideKeyboardTask implements Runnable {
	@Override
	public void run() {
		Activity activity = DaggerActivity.getInstance();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
