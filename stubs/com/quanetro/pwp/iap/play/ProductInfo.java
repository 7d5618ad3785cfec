/*
 * Part of the stand-in for the in-app billing v3 helper (see IabHelper): a product and its price.
 */
package com.quanetro.pwp.iap.play;

public class ProductInfo {
    private final String sku;
    private final String price;

    public ProductInfo(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
