/*
 * Stand-in for Amazon Mobile Ads' AdProperties (the SDK is not served here): never handed out,
 * since the stand-in loads no ad.
 */
package com.amazon.device.ads;

public class AdProperties {
    private AdProperties() {
    }
}
