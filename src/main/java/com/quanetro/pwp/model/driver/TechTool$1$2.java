package com.quanetro.pwp.model.driver;

import android.widget.Toast;

import com.quanetro.pwp.util.ErrorCallback;

import java.io.File;

class TechTool$1$2
	implements ErrorCallback {
private final TechTool$1 clickListener;

TechTool$1$2(TechTool$1 local)
{
	super();
	clickListener = local;
}

/**
 * A null error means the zip succeeded and the cached archive is shared; otherwise the error is
 * logged and shown.
 */
public void onError(Throwable t)
{
	if (t == null)
	{
		clickListener.activity.shareFile(new File(clickListener.activity.getCacheDir(), "pwpTech.zip"));
	}
	else
	{
		t.printStackTrace();
		Toast.makeText(clickListener.activity, new StringBuilder().append("zipAndSend failed w/ ").append(t.toString()).toString(), Toast.LENGTH_LONG).show();
	}
}
}
