/*
 * Stand-in for the Amazon In-App Purchasing product (the SDK is not served here).
 */
package com.amazon.device.iap.model;

public class Product {
    private Product() {
    }
}
