/*
 * Shows an Amazon banner as an AdLayout added to the container and reloads it every 30 seconds
 * while it stays attached. Results go to the AdManagerListener saved by BannerAd.show. show
 * replaces any view with the same id, posts the first load 100 ms later on a Handler and adds the
 * layout. onAdLoaded reports success and schedules refreshTask, and onAdFailedToLoad reports
 * failure. destroy detaches the layout, clears every Handler post and the listener, and then
 * destroys the layout.
 */
package com.quanetro.pwp.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.quanetro.pwp.util.AndroidUtils;

public class AmazonBannerAd extends BannerAd implements AdListener {

  AdLayout adLayout;

  private Handler handler;

  private Runnable refreshTask;

  private long refreshIntervalMs = 30000; // 30 seconds

  //=====================================================================================================================

  public AmazonBannerAd() {

    // The key and the testing and logging switches are static settings on AdRegistration, and they
    // are set again each time an instance is created.
    AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");

    AdRegistration.enableTesting(false);

    AdRegistration.enableLogging(false);
  }

  /**
   * Only phones in landscape get a fixed height, 54 dp converted to pixels; tablets and portrait
   * keep WRAP_CONTENT.
   */
  private void applyHeight(RelativeLayout.LayoutParams layoutParams) {

    if(AndroidUtils.isLandscape() && !AndroidUtils.isTablet()) {

      layoutParams.height = AndroidUtils.dpToPx(54);
    }
  }

  /**
   * show calls this before anything is posted. refreshTask reloads only while adLayout is still
   * attached; a detached layout never reaches onAdLoaded, so the refresh is not rescheduled.
   */
  private void initHandler() {

    handler = new Handler();

    refreshTask = new Runnable() {

      @Override
      public void run() {

        if(adLayout.getParent() != null) {

          adLayout.loadAd(new AdTargetingOptions());
        }
      }
    };
  }

  /**
   * Runs the base hook first and swallows any exception. The listener is cleared before
   * adLayout.destroy, which detaches this object from the layout before teardown.
   */
  @Override
  public void destroy() {

    try {

      super.destroy();

      if(adLayout != null) {

        ViewParent vp = adLayout.getParent();

        if(vp != null && vp instanceof ViewGroup) {

          ViewGroup parent = (ViewGroup) vp;
          parent.removeView(adLayout);
        }

        // Cancel the pending first load and refresh so neither can reload a destroyed layout.
        handler.removeCallbacksAndMessages(null);

        adLayout.setListener(null);
        adLayout.destroy();
      }
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void show(Activity activity, AdManagerListener listener, ViewGroup container, int adId) {

    try {

      super.show(activity, listener, container, adId);

      // Get rid of our existing ad state...
      if(container.findViewById(adId) != null) {

        container.removeView(container.findViewById(adId));
      }

      adLayout = new AdLayout(activity);
      adLayout.setListener(this);
      // The layout takes the id it was shown with, so the next show on this container finds it by
      // that id and removes it.
      adLayout.setId(this.adId);

      initHandler();

      // The first load runs 100 ms later on the Handler, after the layout has been added below,
      // rather than inside show.
      handler.postDelayed(new Runnable() {

        @Override
        public void run() {

          adLayout.loadAd(new AdTargetingOptions());
        }
      }, 100);

      // Full width, wrapped height and centred; applyHeight may replace the height.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      this.applyHeight(layoutParams);

      container.addView(adLayout, layoutParams);
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }

  //=====================================================================================================================

  @Override
  public void onAdCollapsed(Ad ad) {

    this.onAdStateChanged();
  }

  @Override
  public void onAdDismissed(Ad ad) {

    this.onAdStateChanged();
  }

  @Override
  public void onAdExpanded(Ad ad) {

    this.onAdStateChanged();
  }

  /**
   * The failure goes to AdManager.onAdFailed, which may destroy this banner and show the next
   * provider. Exceptions from that chain are printed rather than thrown into the SDK callback.
   */
  @Override
  public void onAdFailedToLoad(Ad ad, AdError error) {

    this.onAdStateChanged();

    try {

      listener.onAdFailed(this, "AmazonAdListener::onAdFailedToLoad w/" + error.getMessage()); //$NON-NLS-1$
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * On success the refresh is rescheduled, and removing it first keeps only one refresh pending.
   * Each successful load therefore leads to one reload 30 s later as long as the layout stays
   * attached.
   */
  @Override
  public void onAdLoaded(Ad ad, AdProperties properties) {

    this.onAdStateChanged();

    try {

      listener.onAdLoaded(this);

      handler.removeCallbacks(refreshTask);
      handler.postDelayed(refreshTask, refreshIntervalMs);
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }
}
