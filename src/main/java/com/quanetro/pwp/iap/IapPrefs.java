/*
 * Persists in-app purchase and registration state in the private "KeyPrefs" preferences file
 * behind a lazily created singleton. Writers commit synchronously, and readers fall back to a
 * sentinel: -1 for the purchase state, or the localized unknown string for IDs and times.
 * Timestamps are stored as epoch milliseconds and returned as Date.toString() text in the default
 * time zone. The purchase record, its registered flag and the Az and Gp keys are stored
 * separately, so clearing the purchase leaves the flags as they are.
 */
package com.quanetro.pwp.iap;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;

import java.util.Date;

/**
 * Wrapper for updating shared preferences relating to
 * in-app transactions
 *
 */
public class IapPrefs {
	
	private static IapPrefs instance;

	private Context context;
	private SharedPreferences prefs;

	private IapPrefs ()
	{
		// Uses the application context, which the getters also use to load the unknown string.
		context = DaggerApplication.getAppContext();
		prefs = context.getSharedPreferences("KeyPrefs", Context.MODE_PRIVATE);
	}

	public static IapPrefs getInstance()
	{
		if (instance == null)
		{
			instance = new IapPrefs();
		}
		
		return instance;
	}
	
	/**
	 * All four fields go into one editor commit, so a reader never sees an old and a new purchase
	 * mixed.
	 */
	public void savePurchase(int purchaseState, String purchaseId, String productId, long purchaseTime)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("purchaseState", purchaseState);
		editor.putString("purchaseId", purchaseId);
		editor.putString("productId", productId);
		editor.putLong("purchaseTime", purchaseTime);
		editor.commit();
	}
	
	/**
	 * Returns the stored purchase state, or -1 if none is stored
	 */
	public int getPurchaseState()
	{
		return prefs.getInt("purchaseState", -1);
	}
	
	public String getPurchaseId()
	{
		return prefs.getString("purchaseId", context.getString(R.string.unknown));
	}
	
	public String getPurchaseTime()
	{
		try
		{
			long time = prefs.getLong("purchaseTime", -1);
			// -1 marks an absent value; any other stored value is formatted, so a stored 0 shows
			// as the epoch start.
			return time != -1 ? new Date(time).toString() : context.getString(R.string.unknown);
		}
		catch (Throwable e)
		{
			return context.getString(R.string.unknown);
		}
	}
	
	public void clearPurchase()
	{
		// The file is only touched when a state is stored; the purchaseRegistered flag is not
		// removed here.
		int statusCode = prefs.getInt("purchaseState", -1);
		if (statusCode != -1)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("purchaseState");
			editor.remove("purchaseId");
			editor.remove("productId");
			editor.remove("purchaseTime");
			editor.commit();
		}
	}
	
	public int getAzState()
	{
		return prefs.getInt("_azstate", -1);
	}
	
	public String getAzPurchaseId()
	{
		return prefs.getString("_azpurchid", context.getString(R.string.unknown));
	}
	
	public String getAzTime()
	{
		try
		{
			long time = prefs.getLong("_aztime", -1);
			return time != -1 ? new Date(time).toString() : context.getString(R.string.unknown);
		}
		catch (Throwable e)
		{
			return context.getString(R.string.unknown);
		}
	}
	
	public boolean isPurchaseRegistered()
	{
		boolean result = prefs.getBoolean("purchaseRegistered", false);
		return result;
	}
	
	public void setPurchaseRegistered()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("purchaseRegistered", true);
		editor.commit();
	}
	
	public boolean isAzRegistered()
	{
		return prefs.getBoolean("_azreg", false);
	}
	
	public void setAzRegistered()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("_azreg", true);
		editor.commit();
	}
	
	public boolean isGpChecked()	{
		return prefs.getBoolean("_gpch", false);
	}

	public String getGpCheckedDate()	{
		try	{
			long time = prefs.getLong("_gpchd", -1);
			// _gpchd is written together with _gpch by setGpChecked, so it is present exactly when
			// the check flag was set through that method.
			return time != -1 ? new Date(time).toString() : context.getString(R.string.unknown);
		}
		catch (Throwable e)	{
			return context.getString(R.string.unknown);
		}
	}
	
	public void setGpChecked()	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("_gpch", true);
		// The current time is committed with the flag, which is what getGpCheckedDate later
		// reports.
		editor.putLong("_gpchd", System.currentTimeMillis());
		editor.commit();
	}	
	
	public boolean isGpRegistered()	{
		return prefs.getBoolean("_gpchr", false);
	}	

	public void setGpRegistered()	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("_gpchr", true);
		editor.commit();
	}
}
