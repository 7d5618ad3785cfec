/*
 * Holds product details and purchases in two maps keyed by SKU, so adding a second entry for the
 * same SKU replaces the first. Lookups return null for unknown SKUs.
 */
package com.quanetro.pwp.iap.play;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds product details and purchases, keyed by SKU.
 *
 */
public class Inventory
{
	Map<String,ProductInfo> skuDetails = new HashMap<String,ProductInfo>();
	Map<String,Purchase> purchases = new HashMap<String,Purchase>();

	Inventory() { }

	public ProductInfo getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	void addSkuDetails(ProductInfo d) {
		skuDetails.put(d.getSku(), d);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	List<String> getAllOwnedSkus(String itemType) {
		List<String> result = new ArrayList<String>();
	
		// Filters purchases by exact item type; the order follows HashMap iteration and is
		// unspecified.
		for (Purchase p : purchases.values()) {
			if (p.getItemType().equals(itemType)) {
				result.add(p.getSku());
			}
		}
	
		return result;
	}
}
