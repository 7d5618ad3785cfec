/*
 * Picks and shows one banner ad at a time in a caller-supplied container, falling back between two
 * providers and retrying later when both fail. loadBanner shows the loading view, resets the
 * provider order inherited from AdPreference and shows the first provider. The banner reports back
 * through onAdLoaded, which hides the loading view, or through onAdFailed, which advances index to
 * the next provider and schedules a delayed loadBanner after the second failure. Every new banner
 * first goes through destroyBanner, so the previous banner is destroyed and any pending retry is
 * cancelled.
 */
package com.quanetro.pwp.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;

public class AdManager extends AdPreference implements AdManagerListener {

  /**
   * Created lazily by getInstance and then shared by every caller; the constructor is private.
   */
  private static AdManager instance = null;

  /**
   * The banner now on screen, or null after destroyBanner, so a second destroy does nothing.
   */
  private BannerAd currentBanner;

  /**
   * The retry waiting after both providers failed. destroyBanner cancels it, so it can't load into a
   * destroyed screen.
   */
  private Handler retryHandler;

  private Runnable retryTask;

  public static AdManager getInstance() {
    if(instance == null) {
      instance = new AdManager();
    }
    return instance;
  }

  //=====================================================================================================================

  private AdManager() {
  }

  /**
   * Destroys any current banner, then builds the provider at order[index]: 0 is GoogleBannerAd, 1
   * is AmazonBannerAd, and any other value falls back to Google. The banner is stored before show
   * runs, so a failure reported during show can still be destroyed by the next showBanner.
   */
  private void showBanner(int adId, ViewGroup container, Activity activity) {
    this.destroyBanner();
    BannerAd currentBanner = null;

    switch(order[index]) {
    case 0:
      currentBanner = new GoogleBannerAd();
      break;

    case 1:
      currentBanner = new AmazonBannerAd();
      break;

    default:
      currentBanner = new GoogleBannerAd();
      break;
    }
    // When useSmartBanner is set, the simulated SmartBannerAd replaces whichever provider was chosen.
    if(useSmartBanner) {
      currentBanner = new SmartBannerAd();
    }
    this.currentBanner = currentBanner;
    currentBanner.show(activity, this, container, adId);
  }

  /**
   * A container without R.id.loading_ad_image is ignored; INVISIBLE hides the view but keeps its
   * space in the layout.
   */
  private void setLoadingVisible(ViewGroup container, boolean isVisible) {
    View v = container.findViewById(R.id.loading_ad_image);
    if(v != null) {
      v.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Starts a fresh round: reset restores order and sets index to 0, then the first provider shows
   * with Integer.MAX_VALUE as its view id, and fallbacks reuse that id through getAdId. Any
   * exception is printed and swallowed.
   */
  public void loadBanner(ViewGroup container, Activity activity) {
    try {
      this.setLoadingVisible(container, true);

      this.reset();

      this.showBanner(Integer.MAX_VALUE, container, activity);
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void onAdLoaded(BannerAd ad) {
    this.setLoadingVisible(ad.getContainer(), false);
  }

  @Override
  public void onAdFailed(final BannerAd ad, String message) {

    // Example with googleFirst false: reset gives order {1, 0}, so Amazon shows first. Its failure
    // makes index 1, and order[1] is 0, so Google is tried. A Google failure makes index 2, and
    // the retry is scheduled instead.
    index++;

    if(index >= 2) {

      retryHandler = new Handler();
      retryTask = new Runnable() {
        @Override
        public void run() {
          loadBanner(ad.getContainer(), ad.getActivity());
        }
      };
      // After 30000 ms (30 s) the retry calls loadBanner on the creating thread's looper, which
      // resets index to 0 and starts again from the preferred provider.
      retryHandler.postDelayed(retryTask, 30000);
    }
    else {
      this.showBanner(ad.getAdId(), ad.getContainer(), ad.getActivity());
    }
  }

  @Override
  public void togglePreference() {

    super.togglePreference();
  }

  /**
   * Exceptions are printed and swallowed; destroying the banner and removing the retry both run
   * before currentBanner is cleared.
   */
  public void destroyBanner() {
    try {
      BannerAd ad = this.currentBanner;
      if(ad != null) {
        ad.destroy();
      }
      if(retryHandler != null) {
        retryHandler.removeCallbacks(retryTask);
      }
      this.currentBanner = null;
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Banners inflate their views with this inflater, taken from the application context.
   */
  @Override
  public LayoutInflater getLayoutInflater() {
    return (LayoutInflater)DaggerApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
}
