/*
 * Base for every banner provider. show records the activity, listener, container and id, which
 * later callbacks and AdManager's fallback read back through the getters. destroy and
 * onAdStateChanged are empty hooks. Subclasses call super.show first so these fields are set
 * before they load.
 */
package com.quanetro.pwp.ads;

import android.app.Activity;
import android.view.ViewGroup;

abstract class BannerAd {

  private static String logTag = "PWP Banner Ad";

  protected int adId;
  protected AdManagerListener listener;
  protected ViewGroup container;
  protected Activity activity;

  //=====================================================================================================================

  public void destroy() {

    // methods that subclasses can extend
  }

  /**
   * Only stores references; nothing is added to the container here.
   */
  public void show(Activity activity, AdManagerListener listener, ViewGroup container, int adId) {

    this.activity = activity;
    this.container = container;
    this.adId = adId;
    this.listener = listener;

    // methods that subclasses can extend
  }

  //=====================================================================================================================

  public int getAdId() {

    return adId;
  }

  public ViewGroup getContainer() {

    return container;
  }

  public Activity getActivity() {

    return activity;
  }

  //=====================================================================================================================

  protected void onAdStateChanged() {

    // methods that subclasses can extend
  }
}
