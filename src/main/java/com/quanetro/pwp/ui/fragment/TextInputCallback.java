/*
 * Single-method callback whose onInput is handed an EditText.
 */
package com.quanetro.pwp.ui.fragment;

import android.widget.EditText;

public interface TextInputCallback {

	public void onInput( EditText text );

}
