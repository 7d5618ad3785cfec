package com.quanetro.pwp.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;

public abstract class BaseFragment extends Fragment {

	/**
	 * Modes passed to postKeyboardAction. The runnable acts only on show and hide, so modeToggle
	 * just runs the callback.
	 */
	protected final int  modeShow   = 1;
	protected final int  modeHide   = 2;
	protected final int  modeToggle = 3;

	public BaseFragment() {

		return;
	}
	
	/**
	 * With no view yet, the callback runs at once on the caller's thread. Otherwise the action is
	 * posted to the view's queue, 100 ms later when postDelay is set, and the callback runs after
	 * the keyboard call.
	 */
	private void postKeyboardAction(View anchor, int mode, boolean postDelay, DoneCallback callback ) {

		if( anchor == null ) {
			
			if( callback != null ) {
				
				callback.onDone();
			}
			
		} 
		else {

			anchor.postDelayed( new KeyboardActionTask( this, mode, anchor, callback ), postDelay ? 100: 0 );
		}

		return;
	}


	/*
	 * Hook for child classes to clear content
	 */
	public abstract void clearContent();

	/*
	 * Hooks for the card list: redraw keeping the scroll position, adjust the menu, allow search
	 */
	public void refreshView() {
	}

	public void updateMenu(Menu menu) {
	}

	public boolean isSearchable() {
		return false;
	}

	/**
	 * Updates the visibility of the store menu item.
	 * 
	 * @param menu
	 *            The menu to be updated
	 */
	public void updateStoreMenu(Menu menu) {
		MenuItem storeItem = menu.findItem(R.id.menu_store);
		if (storeItem != null) {
			// The menu item is left alone when the menu has no store entry.
			boolean enabled = !DaggerActivity.getInstance().isPurchaseRequired();
			storeItem.setVisible(enabled);
		}
	}
	
	public void hideKeyboard( DoneCallback callback ) {
		
		// Hiding is posted with no delay. Showing is delayed so focus can settle first.
		postKeyboardAction( getView(), modeHide, false, callback );
		
		return;
	}

	/**
	 * Hook for child classes to adjust layout during startup on tablets
	 */
	public void adjustLayout() {

		return;
	}

	public void hideKeyboardDelayed( DoneCallback callback ) {
		
		postKeyboardAction( getView(), modeHide, true, callback );

		return;
	}
	
	/**
	 * Base menu management
	 */
	public Integer getMenuId() {

		// Default is an empty menu; subclasses override to supply their own.
		return R.menu.none;
	}

	public void showKeyboard( DoneCallback callback ) {
		
		postKeyboardAction( getView(), modeShow, true, callback );

		return;
	}

	public void onBackPressed() {

		return;
	}

	public boolean isPhoneLayout() {

		return !((DaggerActivity) getActivity()).isTablet();
	}

	public boolean shouldShowTitle() {

		return true;
	}

	public boolean isFullScreen() {

		return false;
	}

	/**
	 * Determines the text to be shown in the title bar
	 * 
	 * @return Title to display in the title bar
	 */
	public String getTitle() {

		return null;
	}

	public DaggerActivity getMainActivity() {

		return DaggerActivity.getInstance();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any failure in a subclass layout adjustment is logged rather than allowed to break the
		// lifecycle callback.
		try {
			if (AndroidUtils.isTablet()) {
				adjustLayout();
			}
		} catch (Throwable ex) {
			ErrorLog.logException(ex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tablets re-run adjustLayout after rotation and other configuration changes.
		try {
			if (AndroidUtils.isTablet()) {
				adjustLayout();
			}
		} catch (Throwable ex) {
			ErrorLog.logException(ex);
		}
	}
}
