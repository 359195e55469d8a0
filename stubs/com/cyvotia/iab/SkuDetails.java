// Stand-in for the billing sample's SkuDetails: the store's price of an item.
package com.cyvotia.iab;

public class SkuDetails {

	String mPrice;

	SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
