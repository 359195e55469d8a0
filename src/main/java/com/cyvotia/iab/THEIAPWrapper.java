/*
 * Connects a cocos2d-x game to Google Play in-app billing through IabHelper. The static request
 * methods post message codes to a Handler built in the constructor, and that handler starts
 * inventory queries or purchase flows. Results arrive in the listener fields, which pass them to
 * the native onPurchaseSuccess/onPurchaseFailed, mostly through runOnGLThread. The static fields
 * mHelper, mHandler, itemToPurchase, currentIndex and fromGame are shared between the static entry
 * points and the instance, so the constructor must run before any request method. Setup also
 * queries store prices into ITEM_ID_PRICES.
 */
package com.cyvotia.iab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.cocos2dx.cpp.AppActivity;

public class THEIAPWrapper {

	public static final String BASE_64_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	static IabHelper mHelper;
	Activity mContext;

	public static final String TEST_ID = "android.test.purchased";
	
	/**
	 * Index 0 is the remove-ads item that the restore check and HANDLER_ADS use. The other indices
	 * are what purchaseItemAtIndex and checkLocalizedPrice take, and they must stay aligned with
	 * ITEM_ID_PRICES.
	 */
	public static final String ITEM_ID[] = {"removeads", "coins1", "coins2", "coins3", "coins4"};

	/**
	 * These are the defaults that checkLocalizedPrice returns until mGotPricesListener overwrites
	 * entries with store prices. An entry with no store details keeps its default.
	 */
	public static String ITEM_ID_PRICES[] = {"$0.99", "$0.99", "$1.99", "$2.99", "$3.99"};
	public static int itemToPurchase = 0;
	/**
	 * Set to 1 only by restoreItemAtIndex. mGotInventoryListener reports to the game only while it
	 * is 1.
	 */
	static int fromGame = 0;
	
	public static final int RC_REQUEST = 10001;	// request code for the purchase flow
	
	private static final int ksmiIAP_GOOGLEPLAY = 2;
	private static final int M_TEST = 0;
	private static final int M_REAL = 1;
	int miIapType = ksmiIAP_GOOGLEPLAY;
	/**
	 * With these values the constructor takes the Google Play branch and purchases use the real
	 * item IDs. M_TEST would switch the purchase flows to TEST_ID.
	 */
	int mTestORReal = M_REAL; 

	public boolean listOrInbox;

	private static final int HANDLER_PURCHASE = 3;
	private static final int HANDLER_LIST  = 4;
	private static final int HANDLER_INBOX = 5;
	private static final int HANDLER_INSTALL = 6;
	private static final int HANDLER_ADS = 7;
	static Handler mHandler;

	private ProgressDialog  mProgressDialog    = null;

	int miReqType;

	/*
	 * Reports to the game whether the remove-ads item is owned (only when restoring from the game)
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Every report uses packet ID 10. For example, restoreItemAtIndex(3) sets fromGame to 1
		// and sends HANDLER_LIST. If "removeads" is owned the game gets onPurchaseSuccess(10),
		// otherwise onPurchaseFailed(10), and the 3 is never used.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				System.out.println("Error in inventory");
				if (fromGame == 1)
				{
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onPurchaseFailed(10);
						}});
				}
			} else {
				Purchase removeAdsPurchase = inventory.getPurchase(ITEM_ID[0]);
				if (removeAdsPurchase != null) {
					if (fromGame == 1)
					{
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								onPurchaseSuccess(10);
							}});
					}
				}
				else
				{
					if (fromGame == 1)
					{
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								onPurchaseFailed(10);
							}});
					}
				}
			}

		}
	};

	/*
	 * Stores the localized prices of the items
	 */
	IabHelper.QueryInventoryFinishedListener mGotPricesListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("LOCAL PRICE","Reached");	
			if (result.isFailure()) {
				Log.d("LOCAL PRICE","FAILED");	
			}
			else
			{
				// Each item is copied only if the store returned details for it. An exception
				// leaves the remaining entries at their earlier values.
				try {
					Log.d("LOCAL PRICE","Success");
					if(inventory.hasDetails(ITEM_ID[0])) {        		
						ITEM_ID_PRICES[0] = inventory.getSkuDetails(ITEM_ID[0]).getPrice();        		
					} 
					if(inventory.hasDetails(ITEM_ID[1])) {        		
						ITEM_ID_PRICES[1] = inventory.getSkuDetails(ITEM_ID[1]).getPrice();        		
					}       
					if(inventory.hasDetails(ITEM_ID[2])) {        		
						ITEM_ID_PRICES[2] = inventory.getSkuDetails(ITEM_ID[2]).getPrice();        		
					}
					if(inventory.hasDetails(ITEM_ID[3])) {        		
						ITEM_ID_PRICES[3] = inventory.getSkuDetails(ITEM_ID[3]).getPrice();        		
					}
					if(inventory.hasDetails(ITEM_ID[4])) {        		
						ITEM_ID_PRICES[4] = inventory.getSkuDetails(ITEM_ID[4]).getPrice();        		
					}

				}
				catch(Exception ex)
				{

				}
			}
		}
	};

	/**
	 * Resets fromGame and replaces the static helper and handler. If billing setup succeeds, it
	 * requests details for all five item IDs so that the prices can be filled in.
	 */
	public THEIAPWrapper(Activity context)	{
		mContext = context;
		fromGame = 0;

		if(miIapType == ksmiIAP_GOOGLEPLAY) {

			mHelper = new IabHelper(mContext, BASE_64_KEY);		
			if(mTestORReal == M_TEST)
				mHelper.enableDebugLogging(true);			// DEBUG MODE ON
			else
				mHelper.enableDebugLogging(true);	

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {             
					if (result.isSuccess()) { 
						if(mTestORReal == M_REAL)
						{
							ArrayList<String> skuList = new ArrayList<String> ();
							skuList.add(ITEM_ID[0]); 
							skuList.add(ITEM_ID[1]); 
							skuList.add(ITEM_ID[2]); 
							skuList.add(ITEM_ID[3]); 
							skuList.add(ITEM_ID[4]); 
							mHelper.queryInventoryAsync(true, skuList, mGotPricesListener);
						}
					}
				}
			});


			// A Handler made with no Looper handles messages on the thread that constructs this
			// object.
			mHandler = new Handler()
			{
				public void handleMessage(Message msg) {        		
					super.handleMessage(msg);
					// Requests that arrive after the activity has started finishing are dropped.
					if (mContext.isFinishing())
						return;
					switch (msg.what)
					{
					case HANDLER_INBOX:
					{
						listOrInbox = false;
						mHelper.queryInventoryAsync(true, mGotInventoryListener);
						miReqType = HANDLER_INBOX;
					}
					break; 
					case HANDLER_LIST:
					{
						listOrInbox = true;
						mHelper.queryInventoryAsync(true, mGotInventoryListener);
						miReqType = HANDLER_LIST;
					}
					break;

					case HANDLER_PURCHASE:	// clears any pending async operation before starting the purchase
					{	    		     	    			
						if(mHelper != null)
						{				
							mHelper.flagEndAsync();
						}

						if(mTestORReal == M_TEST)
						{
							currentIndex = itemToPurchase;
							mHelper.launchPurchaseFlow(mContext, TEST_ID, RC_REQUEST, mPurchaseFinishedListener);	
						}
						else
						{
							// currentIndex is copied here so the purchase and consume listeners
							// report the index this flow was launched with. itemToPurchase must be
							// 0 to 4, or ITEM_ID throws.
							currentIndex = itemToPurchase;
							mHelper.launchPurchaseFlow(mContext, ITEM_ID[itemToPurchase], RC_REQUEST, mPurchaseFinishedListener);
						}
						miReqType = HANDLER_PURCHASE;
					}	    			        		

					break;    			
					case HANDLER_ADS:
					{	    		     	    			
						// The value 10 marks the remove-ads purchase. The purchase listener skips
						// consuming it, so it stays in the inventory that the restore check reads.
						currentIndex = 10;

						if(mTestORReal == M_TEST)
						{
							mHelper.launchPurchaseFlow(mContext, TEST_ID, RC_REQUEST, mPurchaseFinishedListener);	
						}
						else
						{
							mHelper.launchPurchaseFlow(mContext, ITEM_ID[0], RC_REQUEST, mPurchaseFinishedListener);
						}
						miReqType = HANDLER_ADS;	    		    
					}	    			        		

					break;   
					case HANDLER_INSTALL:
						break;
					}            
				}
			};	

		}		
	}

	// Method to call when you want to buy a package
	static public void requestPurchase(int aiPacketIndex) {	
		itemToPurchase = aiPacketIndex;
		// arg1 carries the index, but the handler reads itemToPurchase instead.
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_PURCHASE, aiPacketIndex, 0));
	}

	// Requests the item list
	public static void requestItemList() {
		mHandler.sendEmptyMessage(HANDLER_LIST);
	}

	// Requests the item inbox
	public static void requestItemInbox() {
		mHandler.sendEmptyMessage(HANDLER_INBOX);
	}

	// Sends the install message; the handler ignores it
	public static void requestAppInstall() {
		mHandler.sendEmptyMessage(HANDLER_INSTALL);
	}

	// Starts the remove-ads purchase flow
	public static void requestRemoveAds() {
		mHandler.sendEmptyMessage(HANDLER_ADS);	
	}

	public static void getPurchaseList() {
		// Clearing fromGame makes mGotInventoryListener run silently for this query.
		fromGame = 0;
		mHandler.sendEmptyMessage(HANDLER_LIST);
	}

	public static void purchaseItemAtIndex(int aiIndex) {
		itemToPurchase = aiIndex;
		// An index outside 0 to 4 throws here, before any message is sent.
		Log.d("Price Request: ",String.valueOf(aiIndex) + "   =   " + ITEM_ID_PRICES[aiIndex]);
		mHandler.sendEmptyMessage(HANDLER_PURCHASE);
	}

	public static void restoreItemAtIndex(int aiIndex) {
		// aiIndex is not used. A restore always checks the remove-ads item.
		fromGame = 1;
		mHandler.sendEmptyMessage(HANDLER_LIST);
	}

	public static String checkLocalizedPrice(int aiIndex) {
		Log.d("Price Request: ",String.valueOf(aiIndex) + "   =   " + ITEM_ID_PRICES[aiIndex]);
		return ITEM_ID_PRICES[aiIndex];
	}

	/**
	 * The constructor's Activity must be an AppActivity, or this cast throws.
	 */
	private void runOnGLThread(final Runnable pRunnable) {
		((AppActivity)mContext).runOnGLThread(pRunnable);
	}

	/**
	 * Disposes and nulls the static helper, which is shared with the handler and the listeners.
	 */
	public void disposeIabHelper() {
		System.out.println("helper dispose");
		if(mHelper != null)
		{				
			mHelper.dispose();
		}
		mHelper = null;
	}

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Consuming returns the item to unowned, so it can be bought again. Results are reported
		// with the currentIndex set when the flow was launched.
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (result.isSuccess()) {
				// provision the in-app purchase to the user
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						onPurchaseSuccess(currentIndex);
					}});
			}
			else {
				onPurchaseFailed(currentIndex);
			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure reports currentIndex, which is the requested item index or 10 for remove-ads.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						onPurchaseFailed(currentIndex);
					}});
				return;
			}
			else {
				// index 10 is not consumed; every other item is consumed before success is reported
				if(currentIndex == 10)
					onPurchaseSuccess(currentIndex);
				else
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);	
			}
		}
	};	


	/**
	 * Written by the handler just before a purchase flow starts, and read later by the purchase
	 * and consume listeners.
	 */
	public static int currentIndex;
	/**
	 * Implemented in native code. It receives an item index from 0 to 4, or 10 for remove-ads and
	 * restore results.
	 */
	public static native void onPurchaseSuccess(int aiPacketID);
	public static native void onPurchaseFailed(int aiPacketID);
}
