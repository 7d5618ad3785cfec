package com.quanetro.pwp.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the keyboard request result and stores it on the holder's owner.
 */
class DialogInputFragment$1$2 extends ResultReceiver {

	final InputDialogHolder holder;

	DialogInputFragment$1$2(InputDialogHolder this0, Handler handler) {
		
		super(handler);

		holder = this0;
		
		return;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle bundle) {

		// Only the bit with value 2 counts; all other result bits are ignored.
		holder.owner.shown = (resultCode & 2) != 0;

		return;
	}
}
