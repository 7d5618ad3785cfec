/*
 * Copies a card field's value to the system clipboard when its view is tapped, and confirms the
 * copy with a short toast.
 */
package com.quanetro.pwp.ui.fragment;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

class CopyFieldClickListener implements View.OnClickListener {

	final CardFragment owner;
	final CardField    field;
	final DaggerActivity activity;
	
	CopyFieldClickListener( CardFragment owner, CardField field, DaggerActivity activity ) {

		this.owner = owner;
		this.field = field;
		this.activity = activity;
		
		return;
	}

	@Override
	public void onClick( View v ) {

		// Copy value to clipboard

		String value = (field == null) ? "" : field.getValue();
		
		// A null field becomes an empty string, so this test skips both the clipboard and the
		// toast for a missing field and for an empty value alike.
		if( value.length() > 0 ) {
			
			// Uses the older android.text.ClipboardManager, whose setText places the value on the
			// clipboard as plain text.
			ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText( value );

			Toast.makeText( activity, R.string.field_copied_toast, Toast.LENGTH_SHORT ).show();
		}
		
		return;
	}
}
