/*
 * Base for interstitial providers: the manager sets a listener, checks isReady and only then calls
 * show.
 */
package com.quanetro.pwp.ads;

abstract class InterstitialAd {

  private static String logTag = "DTG Interstitial Ad"; //$NON-NLS-1$

  protected InterstitialAdListener listener;

  //=====================================================================================================================

  public void setListener(InterstitialAdListener listener) {

    this.listener = listener;
  }

  //=====================================================================================================================

  public abstract void show();

  /**
   * InterstitialAdManager checks this both before show and when reporting whether an ad is
   * available.
   */
  public abstract boolean isReady();
}
