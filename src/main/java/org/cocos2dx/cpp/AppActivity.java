/*
 * Sets up the billing wrapper after the engine activity is created and disposes its helper before
 * the activity itself is destroyed.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.cyvotia.iab.THEIAPWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	THEIAPWrapper mIAPWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIAPWrapper = new THEIAPWrapper(this);
	}

	@Override
	protected void onDestroy() {
		mIAPWrapper.disposeIabHelper();
		super.onDestroy();
	}
}
