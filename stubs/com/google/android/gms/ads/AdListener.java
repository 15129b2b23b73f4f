// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which is not available here.
package com.google.android.gms.ads;

/**
 * Told what happens to an advert. Override what is wanted.
 */
public abstract class AdListener {

	/**
	 * The advert was shown and closed.
	 */
	public void onAdClosed() {
	}
}
