/*
 * An activity that shows an interstitial when InterstitialAdManager has one ready and otherwise
 * closes itself. On each resume it either fills the screen with a black background and a centred
 * spinner and asks the manager to show the ad, passing itself as listener, or it posts finish.
 */
package com.quanetro.pwp.ads;

import android.app.Activity;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class InterstitialActivity extends Activity implements InterstitialAdListener {

  private void showSpinner() {

      RelativeLayout layout = new RelativeLayout(this);
      ProgressBar spinner = new ProgressBar(this);
      RelativeLayout.LayoutParams spinnerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      spinnerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      spinner.setIndeterminate(true);
      layout.addView(spinner, spinnerLayoutParams);
      // 0xFF000000 is opaque black in ARGB.
      layout.setBackgroundColor(0xFF000000);
      setContentView(layout);
  }

  @Override
  protected void onResume() {

    super.onResume();

    if(InterstitialAdManager.getInstance().isAdAvailable()) {

      showSpinner();
      InterstitialAdManager.getInstance().showInterstitial(this);
    }
    else {

      // finish runs from a message posted to this thread's looper, after onResume has returned.
      Handler handler = new Handler();
      handler.post(new Runnable() {
        @Override
        public void run() {
          finish();
        }
      });
    }
  }
}
