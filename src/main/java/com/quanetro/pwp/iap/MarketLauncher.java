/*
 * Opens store listings, first through a market: URI and, when no activity can handle that, through
 * the equivalent web URL. The singleton captures the activity returned by
 * DaggerActivity.getInstance() when it is first created and launches every intent from that same
 * activity. Any other failure is passed to reportError instead of being thrown.
 */
package com.quanetro.pwp.iap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.application.DaggerApplication;

public class MarketLauncher {
	private Activity activity;
	private static MarketLauncher instance = null;
	
	private MarketLauncher ()
	{
		activity = DaggerActivity.getInstance();
	}
	
	public static MarketLauncher getInstance() {
		if (instance == null) {
			instance = new MarketLauncher();
		}
		
		return instance;
	}
	
	public void openStoreListing()
	{
		try
		{
			// The listing shown is the one for this app's own package name.
			String pname = DaggerApplication.getAppContext().getPackageName();
			
			Uri uri = Uri.parse("market://details?id="+pname);
			Uri httpUri = Uri.parse("http://play.google.com/store/apps/details?id="+pname);
			
			try
			{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			catch (ActivityNotFoundException e)
			{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, httpUri));
			}
		}
		catch (Throwable e)
		{
			DaggerActivity.getInstance().reportError(e);
		}
	}
	
	public void openDocsToGoStore()
	{
		try
		{
			// Same fallback as openStoreListing, but for a fixed package id instead of this app.
			Uri uri = Uri.parse("market://details?id=com.examplesoft.officeapp");
			Uri httpUri = Uri.parse("http://play.google.com/store/apps/details?id=com.examplesoft.officeapp");
			
			try
			{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			catch (ActivityNotFoundException e)
			{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, httpUri));
			}
		}
		catch (Throwable e)
		{
			DaggerActivity.getInstance().reportError(e);
		}
	}	
 }
