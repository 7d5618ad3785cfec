/*
 * Click listener for one settings row. It keeps the row's title and posts an OpenSettingTask,
 * which finds the settings item by that title.
 */
package com.quanetro.pwp.ui.fragment;

import android.view.View;

class SettingRowClickListener implements View.OnClickListener {

	final String itemTitle;
	final SettingsListAdapter adapter;
	
	SettingRowClickListener( SettingsListAdapter adapter, String itemTitle ) {

		this.adapter = adapter;
		this.itemTitle = itemTitle;
	}
	
	@Override
	public void onClick( View v ) {

		// Opening the setting is deferred 50 ms through the activity handler.
		adapter.owner.getMainActivity().getHandler().postDelayed( new OpenSettingTask( this ), 50 );
		
		return;
	}
}
