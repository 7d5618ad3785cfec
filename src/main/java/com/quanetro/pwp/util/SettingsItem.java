/*
 * One settings entry: its title and summary are resolved from the current DaggerActivity at
 * construction, it gets a fresh Guid, and it keeps a class name from which createFragment builds
 * the fragment by reflection.
 */
package com.quanetro.pwp.util;

import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.settings.BaseSettingsFragment;

public class SettingsItem {
	public Guid guid;
	public String title;
	public String summary;
	public String className;
	public SettingsItem(int titleId, int summaryId, String className) {
		this.title = DaggerActivity.getInstance().getString(titleId);
		this.summary = DaggerActivity.getInstance().getString(summaryId);
		this.className = className;
		guid = Guid.newGuid();
	}
	
	public BaseSettingsFragment createFragment() {
		BaseSettingsFragment fragment = null;
		try {
			// The class needs a public no-argument constructor. Any exception, including a class
			// that is not a BaseSettingsFragment, is printed and null is returned.
			fragment = (BaseSettingsFragment)(Class.forName(className).newInstance());
		}
	    catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}
}
