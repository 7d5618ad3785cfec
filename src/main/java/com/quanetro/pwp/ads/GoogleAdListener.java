/*
 * Adapts Google's AdListener callbacks for one GoogleBannerAd. Every callback first calls the
 * owner's onAdStateChanged hook. Load success or failure is then forwarded to the owner's
 * AdManagerListener, with the owner as the banner.
 */
package com.quanetro.pwp.ads;

import com.google.android.gms.ads.AdListener;

class GoogleAdListener extends AdListener {

  final GoogleBannerAd owner;

  GoogleAdListener(GoogleBannerAd owner) {

    this.owner = owner;
  }

  @Override
  public void onAdClosed() {

    this.owner.onAdStateChanged();

    super.onAdClosed();
  }

  @Override
  public void onAdFailedToLoad(int code) {

    this.owner.onAdStateChanged();

    super.onAdFailedToLoad(code);

    try {

      this.owner.listener.onAdFailed(this.owner, "GoogleAdListener::onAdFailedToLoad w/" + code); //$NON-NLS-1$
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void onAdLeftApplication() {

    this.owner.onAdStateChanged();

    super.onAdLeftApplication();
  }

  @Override
  public void onAdLoaded() {

    this.owner.onAdStateChanged();

    super.onAdLoaded();

    try {

      // AdManager hides the loading view on this call.
      this.owner.listener.onAdLoaded(this.owner);
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void onAdOpened() {

    this.owner.onAdStateChanged();

    super.onAdOpened();
  }

}
