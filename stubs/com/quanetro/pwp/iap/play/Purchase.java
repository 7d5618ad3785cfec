/*
 * Part of the stand-in for the in-app billing v3 helper (see IabHelper): one purchase of a product.
 * The stand-in makes none itself; only a test builds one and hands it to IabHelper.reportPurchase.
 */
package com.quanetro.pwp.iap.play;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String token;
    private final long purchaseTime;

    public Purchase(String sku, String orderId, String token, long purchaseTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.purchaseTime = purchaseTime;
    }

    public String getItemType() {
        return "inapp";
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        return 0;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String getSignature() {
        return "";
    }
}
