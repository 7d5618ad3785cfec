/*
 * Completion handler for the zip job: a null throwable means success and the cached zip is shared;
 * otherwise the error is printed and shown in a toast.
 */
package com.quanetro.pwp.model.driver;

import android.widget.Toast;

import com.quanetro.pwp.util.ErrorCallback;

import java.io.File;

class ZipResultCallback
	implements ErrorCallback {
private final SendFilesClickListener clickListener;

ZipResultCallback(SendFilesClickListener local)
{
	super();
	clickListener = local;
}

public void onError(Throwable t)
{
	if (t == null)
	{
		// Same cache file name that zipFiles writes.
		clickListener.activity.shareFile(new File(clickListener.activity.getCacheDir(), "pwpTech.zip"));
	}
	else
	{
		t.printStackTrace();
		Toast.makeText(clickListener.activity, "zipAndSend failed w/ " + t.toString(), Toast.LENGTH_LONG).show();
	}
}
}
