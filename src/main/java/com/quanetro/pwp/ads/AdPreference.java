/*
 * Holds the provider order shared by the banner and interstitial managers. reset fills order with
 * provider codes, 1 then 0, or 0 then 1 when googleFirst is set, and rewinds index.
 * togglePreference flips googleFirst and shows a toast naming the new preference; the change
 * applies at the next reset.
 */
package com.quanetro.pwp.ads;

import android.widget.Toast;

import com.quanetro.pwp.ui.activity.DaggerActivity;

abstract class AdPreference {

  /**
   * Provider codes as AdManager reads them: 0 is Google and 1 is Amazon. They are only meaningful
   * after reset.
   */
  protected int[] order = new int[2];

  protected int index = 0;

  protected boolean useSmartBanner = false;

  protected boolean googleFirst = false;

  protected void reset() {

    order[0] = 1;
    order[1] = 0;

    if (this.googleFirst) {

      order[0] = 0;
      order[1] = 1;
    }

    index = 0;
  }

  protected void togglePreference() {

    this.googleFirst = !this.googleFirst;

    if (this.googleFirst) {

      Toast.makeText(DaggerActivity.getInstance(), "Ad Pref is Google First", Toast.LENGTH_SHORT).show(); //$NON-NLS-1$
    }
    else {

      Toast.makeText(DaggerActivity.getInstance(), "Ad Pref is Amazon First", Toast.LENGTH_SHORT).show(); //$NON-NLS-1$
    }
  }
}
