/*
 * Runnable that opens the settings screen for a tapped row. It finds the item by the row's title,
 * opens the item's fragment in the activity and records the item's guid as selected. On tablets it
 * then redraws the list so the selection marker moves.
 */
package com.quanetro.pwp.ui.fragment;

import android.widget.ListView;

import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.SettingsItem;

class OpenSettingTask implements Runnable {

	final SettingRowClickListener clickHandler;

	OpenSettingTask( SettingRowClickListener clickHandler ) {

		this.clickHandler = clickHandler;
	}

	@Override
	public void run() {

		SettingsItem item = clickHandler.adapter.findItemByName(clickHandler.itemTitle);
		clickHandler.adapter.owner.getMainActivity().openPreferences( item.createFragment() );
		clickHandler.adapter.owner.selected = item.guid;
		
		if( ((DaggerActivity) clickHandler.adapter.owner.getActivity()).isTablet() ) {

			ListView list = (ListView) clickHandler.adapter.owner.rootView.findViewById(R.id.list);
			list.invalidateViews();
		}
		
		return;
	}
}
