// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which is not available here.
package com.google.android.gms.ads;

/**
 * A request for an advert. It carries nothing: no network is asked.
 */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
