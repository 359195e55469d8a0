// Stand-in for Google Play in-app billing (the IabHelper of Google's billing sample and the Play Store behind it).
// Its store lists STORE_PRICES and is unpaid unless a test sets paid; it takes the key and checks no signature.
// Answers come later on this thread's Handler, one operation at a time.
package com.cyvotia.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {

	public static Map<String, String> STORE_PRICES = new HashMap<String, String>();	// sku to price
	public static boolean paid = false;

	Handler mHandler = new Handler();
	Set<String> mOwned = new HashSet<String>();
	boolean mDebugLog;
	String mAsyncOperation;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answerLater("setup", new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true));
			}});
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		answerLater("refresh inventory", new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				for (String sku : mOwned)
					inv.mPurchases.put(sku, new Purchase(sku));
				if (querySkuDetails && moreSkus != null) {
					for (String sku : moreSkus) {
						if (STORE_PRICES.containsKey(sku))
							inv.mSkuDetails.put(sku, new SkuDetails(STORE_PRICES.get(sku)));
					}
				}
				listener.onQueryInventoryFinished(new IabResult(true), inv);
			}});
	}

	/**
	 * Unlike the sample's IabHelper, which opens the Play purchase screen and answers through
	 * handleActivityResult, this answers by itself, with success only when paid and the sku has a
	 * price.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		answerLater("launchPurchaseFlow", new Runnable() {
			public void run() {
				if (paid && STORE_PRICES.containsKey(sku)) {
					mOwned.add(sku);
					listener.onIabPurchaseFinished(new IabResult(true), new Purchase(sku));
				}
				else
					listener.onIabPurchaseFinished(new IabResult(false), null);
			}});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		answerLater("consume", new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(mOwned.remove(purchase.mSku)));
			}});
	}

	public void flagEndAsync() {
		mAsyncOperation = null;
	}

	// drops the answers still pending
	public void dispose() {
		// Unlike the sample's dispose, which unbinds from the billing service and makes later
		// calls throw, this leaves the helper usable.
		mHandler.removeCallbacksAndMessages(null);
	}

	void answerLater(final String operation, final Runnable answer) {
		if (mAsyncOperation != null)
			throw new IllegalStateException(operation + " while " + mAsyncOperation + " is in progress");
		mAsyncOperation = operation;
		log("Starting " + operation);
		mHandler.post(new Runnable() {
			public void run() {
				flagEndAsync();
				log("Ending " + operation);
				answer.run();
			}});
	}

	void log(String msg) {
		if (mDebugLog)
			Log.d("IabHelper", msg);
	}
}
