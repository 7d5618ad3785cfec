/*
 * Marker type with no methods; InterstitialActivity implements it and is handed to the ad as its
 * listener.
 */
package com.quanetro.pwp.ads;

public interface InterstitialAdListener {
}
