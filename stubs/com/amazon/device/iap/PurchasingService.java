/*
 * Stand-in for the Amazon In-App Purchasing service (the SDK is not served here). The app never
 * turns its Amazon store on; these requests do nothing.
 */
package com.amazon.device.iap;

import java.util.Set;

public final class PurchasingService {
    private PurchasingService() {
    }

    public static void getUserData() {
    }

    public static void getPurchaseUpdates(boolean reset) {
    }

    public static void getProductData(Set<String> skus) {
    }
}
