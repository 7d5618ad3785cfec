/*
 * Callbacks through which a banner reports load results and gets a LayoutInflater.
 */
package com.quanetro.pwp.ads;

import android.view.LayoutInflater;

interface AdManagerListener {

  void onAdLoaded(BannerAd ad);

  void onAdFailed(BannerAd ad, String error);

  LayoutInflater getLayoutInflater();
}
