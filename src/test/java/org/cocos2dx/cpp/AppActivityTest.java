/*
 * Builds AppActivity under Robolectric with the stub billing helper, calls THEIAPWrapper's static
 * methods and checks what is logged under the tag Game. Billing answers are posted to the main
 * looper, so heard() idles it before reading, then clears the log.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvotia.iab.IabHelper;
import com.cyvotia.iab.THEIAPWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@After
	public void tearDown() {
		// Without this reset, prices and a paid flag would carry over into the next test.
		IabHelper.STORE_PRICES.clear();
		IabHelper.paid = false;
	}

	ActivityController<AppActivity> start() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		// Drops log lines from building the activity, so heard() returns only what later calls
		// cause.
		ShadowLog.clear();
		return controller;
	}

	// what the game hears once the main looper idles
	String heard() {
		shadowOf(Looper.getMainLooper()).idle();
		String text = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game"))
			text += item.msg + ";";
		ShadowLog.clear();
		return text;
	}

	@Test
	public void startTakesTheStorePrices() {
		IabHelper.STORE_PRICES.put("coins1", "1,09 €");
		start();
		assertEquals("1,09 €", THEIAPWrapper.checkLocalizedPrice(1));
		// Index 4 has no price in the stub's store here, so this checks the wrapper's fallback
		// price.
		assertEquals("$3.99", THEIAPWrapper.checkLocalizedPrice(4));
	}

	@Test
	public void buyReportsTheItemOnceConsumed() {
		IabHelper.STORE_PRICES.put("removeads", "$0.99");
		IabHelper.STORE_PRICES.put("coins2", "$1.99");
		start();
		THEIAPWrapper.purchaseItemAtIndex(2);
		// paid is still false, so the stub's purchase flow fails.
		assertEquals("onPurchaseFailed 2;", heard());
		IabHelper.paid = true;
		THEIAPWrapper.purchaseItemAtIndex(2);
		assertEquals("onPurchaseSuccess 2;", heard());
		// Unlike requestRemoveAds in the next test, this path leaves the item unowned, so the
		// restore after it fails.
		THEIAPWrapper.requestPurchase(0);
		assertEquals("onPurchaseSuccess 0;", heard());
		THEIAPWrapper.restoreItemAtIndex(0);	// consumed: no longer owned
		assertEquals("onPurchaseFailed 10;", heard());
	}

	@Test
	public void removeAdsReportsPacket10AndKeepsTheItem() {
		IabHelper.STORE_PRICES.put("removeads", "$0.99");
		start();
		THEIAPWrapper.requestRemoveAds();
		assertEquals("onPurchaseFailed 10;", heard());
		IabHelper.paid = true;
		THEIAPWrapper.requestRemoveAds();
		assertEquals("onPurchaseSuccess 10;", heard());
		THEIAPWrapper.restoreItemAtIndex(0);
		assertEquals("onPurchaseSuccess 10;", heard());
	}

	@Test
	public void onlyARestoreReportsTheInventory() {
		start();
		THEIAPWrapper.getPurchaseList();
		assertEquals("", heard());
		THEIAPWrapper.requestItemInbox();
		THEIAPWrapper.requestAppInstall();
		assertEquals("", heard());
		THEIAPWrapper.restoreItemAtIndex(0);
		assertEquals("onPurchaseFailed 10;", heard());
		THEIAPWrapper.requestItemList();
		assertEquals("onPurchaseFailed 10;", heard());
	}

	@Test
	public void destroyDropsThePendingAnswer() {
		ActivityController<AppActivity> controller = start();
		THEIAPWrapper.purchaseItemAtIndex(1);
		// Runs just one queued task, so anything it queues in turn is still pending when destroy
		// comes.
		shadowOf(Looper.getMainLooper()).runOneTask();
		controller.destroy();
		assertEquals("", heard());
	}
}
