/*
 * Shared holder of one InterstitialAd that reports whether an ad can be shown and shows it to a
 * listener.
 */
package com.quanetro.pwp.ads;

import com.quanetro.pwp.ui.activity.DaggerActivity;

public class InterstitialAdManager extends AdPreference {

  private static InterstitialAdManager instance = null;

  private InterstitialAd ad;

  public static InterstitialAdManager getInstance() {

    if(instance == null) {

      instance = new InterstitialAdManager();
    }

    return instance;
  }

  //=====================================================================================================================

  private InterstitialAdManager() {



  }

  /**
   * If ad is null, the exception is thrown inside the try and only printed, so callers check
   * isAdAvailable first.
   */
  public void showInterstitial(InterstitialAdListener listener) {

    try {

      ad.setListener(listener);

      if (ad.isReady()) {

        ad.show();
      }
    }
    catch(Throwable t) {

      t.printStackTrace();
    }
  }

  /**
   * Returns false when DaggerActivity reports that a purchase is required, when no ad is held, or
   * when any exception occurs; otherwise it returns the ad's own isReady.
   */
  public boolean isAdAvailable() {

    try {

      boolean isAdNeeded = !DaggerActivity.getInstance().isPurchaseRequired();

      if(isAdNeeded && ad != null) {

        return ad.isReady();
      }
    }
    catch(Throwable t) {
      t.printStackTrace();
    }

    return false;
  }
}
