/*
 * Shows a Google AdView, inflated from R.layout.ad_view_google, in the container and tears it down
 * on destroy. show does nothing when the container already holds an R.id.google_adview. Otherwise
 * it inflates the view, attaches a GoogleAdListener, starts the load and adds the view unless the
 * device is excluded.
 */
package com.quanetro.pwp.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.ui.android.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GoogleBannerAd extends BannerAd {

  private AdView adView;

  //=====================================================================================================================

  public GoogleBannerAd() {
    
  }

  private void configureRequest(AdRequest.Builder builder) {
    // no additional request options are set
  }

  /**
   * Landscape Amazon devices are excluded. The failure is reported to the listener at once, which
   * lets AdManager fall back to the next provider, and the method returns true.
   */
  private boolean isExcludedDevice() {
    if ( AndroidUtils.isLandscape() && AndroidUtils.isAmazonDevice()) {     
      if(listener != null) {
        listener.onAdFailed(this, "Excluded Device");
      }
      return true;
    }
    return false;
  }
  
  /**
   * Removes the view from its parent, clears its listener, pauses it and destroys it. Any
   * exception is printed and swallowed.
   */
  @Override
  public void destroy() {
    try {
      super.destroy();
      
      if(adView != null) {
        
        ViewParent vp = adView.getParent();
        
        if(vp != null && vp instanceof ViewGroup) {
          
          ViewGroup parent = (ViewGroup) vp;
          parent.removeView(adView);
        }

        adView.setAdListener(null);
        adView.pause();
        adView.destroy();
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
      
      // The check uses R.id.google_adview, not the passed id. A show on a container that still
      // holds a Google view therefore adds nothing and leaves this banner's adView null.
      if (container.findViewById(R.id.google_adview) == null) {
        
        adView = (AdView) listener.getLayoutInflater().inflate(R.layout.ad_view_google, container, false);
        
        AdRequest.Builder builder = new AdRequest.Builder();
        
        this.configureRequest(builder);
        
        adView.setAdListener(new GoogleAdListener(this));
        adView.loadAd(builder.build());
        // isExcludedDevice reports the failure synchronously, so AdManager may destroy this banner
        // and show the next provider before this call returns.
        if ( !isExcludedDevice() ) {
          container.addView(adView);
        }
        
      }
    }
    catch (Throwable e) {e.printStackTrace();}
  }
}
