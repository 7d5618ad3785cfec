/*
 * Stand-in for Amazon Mobile Ads' AdRegistration (the SDK is not served here): keeps the settings
 * it is given and uses none of them.
 */
package com.amazon.device.ads;

public final class AdRegistration {
    static String appKey;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void enableTesting(boolean enable) {
    }

    public static void enableLogging(boolean enable) {
    }
}
