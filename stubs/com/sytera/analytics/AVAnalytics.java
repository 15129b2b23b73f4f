// Stand-in for the analytics tracker, which is not available here. Each call is written to the log.
package com.sytera.analytics;

import android.content.Context;
import android.util.Log;

public class AVAnalytics {
	private static final String TAG = "AVAnalytics";

	public AVAnalytics(Context context) {
	}

	public void sendScreenView(String screen) {
		Log.i(TAG, "screen " + screen);
	}

	public void trackEvent(String category, String action, String label, long value) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}
}
