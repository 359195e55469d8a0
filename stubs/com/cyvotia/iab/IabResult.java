// Stand-in for the billing sample's IabResult: whether an operation of IabHelper's succeeded.
package com.cyvotia.iab;

public class IabResult {

	boolean mSuccess;

	/**
	 * No response code or message, unlike the sample's.
	 */
	IabResult(boolean success) {
		mSuccess = success;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public boolean isFailure() {
		return !mSuccess;
	}
}
