/*
 * Stand-in for Amazon Mobile Ads' AdLayout (the SDK is not served here). It holds no ad: every
 * load reports a failure to the listener, so the app's own fallback and retry run.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;

    public AdLayout(Activity activity) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError("No ad available"));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
