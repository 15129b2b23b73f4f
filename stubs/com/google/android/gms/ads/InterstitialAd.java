// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), which is not
// available here. No network: loadAd makes an advert ready at once; show() uses it up and closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen advert: loaded by loadAd, used up by show.
 */
public class InterstitialAd {
	private String adUnitId;
	private boolean loaded;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "loadAd " + adUnitId);
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Shows the loaded advert, which the user closes at once; the listener is told it closed.
	 */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		Log.i("InterstitialAd", "show " + adUnitId);
		if (listener != null)
			listener.onAdClosed();
	}
}
