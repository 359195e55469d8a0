// Stand-in for the billing sample's Purchase: an item the store has sold.
package com.cyvotia.iab;

public class Purchase {

	String mSku;

	Purchase(String sku) {
		mSku = sku;
	}
}
