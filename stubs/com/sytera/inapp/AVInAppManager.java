// Stand-in for the in-app billing client, which is not available here. It answers unpaid: a
// purchase request buys nothing and every amount is 0. Only a test's own call to
// setAmountPurchased may set an amount.
package com.sytera.inapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

/**
 * The screen's billing connection.
 */
public class AVInAppManager {
	private static final String TAG = "AVInAppManager";
	private static final HashMap<String, Integer> amounts = new HashMap<String, Integer>();

	public AVInAppManager(Activity activity, PriceReciever reciever) {
	}

	/**
	 * Only a test's own call may set it; nothing in the program does.
	 */
	public static void setAmountPurchased(String sku, int n) {
		amounts.put(sku, n);
	}

	/**
	 * Starts nothing and buys nothing.
	 */
	public void requestPurchase(String sku) {
		Log.i(TAG, "requestPurchase " + sku + ": not bought");
	}

	public int getAmountPurchased(String sku) {
		Integer n = amounts.get(sku);
		return n == null ? 0 : n;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void onDestroy() {
	}
}
