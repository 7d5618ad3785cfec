/*
 * Stand-in for Amazon Mobile Ads' AdTargetingOptions (the SDK is not served here): no options.
 */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
