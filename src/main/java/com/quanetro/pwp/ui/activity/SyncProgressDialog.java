/*
 * Shows an indeterminate progress dialog while a CardStore sync runs, and lets the user ask for
 * cancellation without closing it. configure must run before the dialog is shown. It creates the
 * ProgressDialog and keeps the operation and completion callback in fields. On newer platforms it
 * also adds a cancel button, and when the dialog shows it gives that button a listener that calls
 * cancelSync and switches the text to a cancelling state.
 */
package com.quanetro.pwp.ui.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.quanetro.pwp.card.CardStore;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseDialogFragment;

public class SyncProgressDialog extends BaseDialogFragment {
	
	CardStore syncOperation;	
	Runnable completion;
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void configure(final Context context, Runnable onComplete, CardStore operation) {
            
		// Set content
		setDialog(new ProgressDialog(context));
		syncOperation = operation;
		((ProgressDialog)dialog).setTitle(context.getString(R.string.sync_dialog_title));
		((ProgressDialog)dialog).setMessage(context.getString(R.string.sync_dialog_message));
		((ProgressDialog)dialog).setIndeterminate(true);
		
		// Older platforms skip this block, so their dialog has no cancel button at all.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			// Add cancel button (handler will be reset later)
			((ProgressDialog)dialog).setButton(DialogInterface.BUTTON_NEGATIVE, 
						  context.getString(R.string.sync_dialog_cancel), 
						  new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) { }
						  });
			
			// Replace the button's click handler so the dialog is not dismissed automatically
			((ProgressDialog)dialog).setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					((ProgressDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).
					setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The dialog stays open after this click, and only its title and
							// message change to the cancelling strings.
							syncOperation.cancelSync();
							((ProgressDialog)dialog).setTitle(context.getString(R.string.sync_dialog_cancelling_title));
							((ProgressDialog)dialog).setMessage(context.getString(R.string.sync_dialog_cancelling_message));
						}
					});					
				}
			});
		}
		
		// Back press cannot dismiss the dialog, so cancelling goes through the button.
		setCancelable(false);
		completion = onComplete;
	}

}
