/*
 * Stand-in for Amazon Mobile Ads' AdError (the SDK is not served here): why a load failed.
 */
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
