/*
 * Simulates a banner without any provider. It writes BANNER into the container's
 * R.id.loading_ad_image TextView and changes its text size every 5 seconds. It never calls the
 * listener, so AdManager gets neither a loaded nor a failed report, and the view that loadBanner
 * made visible stays visible.
 */
package com.quanetro.pwp.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.ui.android.R;

import java.util.Random;

public class SmartBannerAd extends BannerAd {

  // The self-reposting resize cycle, kept so destroy can stop it.
  private Runnable resizeTask;

  @Override
  public void destroy() {

    // Stopping the cycle needs the same TextView the task was posted on. Exceptions, such as a
    // missing view, are printed.
    try {

      super.destroy();
      ((TextView) this.container.findViewById(R.id.loading_ad_image)).removeCallbacks(resizeTask);
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void show(Activity activity, AdManagerListener listener, ViewGroup container, int adId) {

    try {

      super.show(activity, listener, container, adId);

      final TextView view = (TextView) container.findViewById(R.id.loading_ad_image);

      view.setText("BANNER");
      // Removes a cycle left by an earlier show on this object before the reference is replaced.
      view.removeCallbacks(resizeTask);

      // simulates banners of varying size by changing the text size every 5 seconds
      resizeTask = new Runnable() {

        @Override
        public void run() {

          float[] values = new float[] {10,20,30,40,50,60,70,80};
          // Picks one of eight sizes from 10 to 80 sp; for example, nextInt returning 3 gives 40.
          // The task then reposts itself, so it runs until it is removed.
          float f = values[new Random().nextInt(values.length)];
          
          view.setTextSize(f);
          view.postDelayed(this, 5000);
        } 
      };
      view.post(resizeTask);
    }
    catch(Throwable t) {
      t.printStackTrace();
      // Unlike the other banners, this one also logs its failure through ErrorLog.
      ErrorLog.logException(new PWPException("Could not simulate smart banners (unexpected exception)")); //$NON-NLS-1$
    }
  }
  
  @Override
  public int getAdId() {
    return adId;
  }
  
  @Override
  public ViewGroup getContainer() {
    return container;
  }
  
  @Override
  public Activity getActivity() {
    return activity;
  }
}
