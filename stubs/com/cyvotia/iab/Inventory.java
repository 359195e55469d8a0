// Stand-in for the billing sample's Inventory: the items owned and the store's details of those asked for.
package com.cyvotia.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkuDetails.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}
}
