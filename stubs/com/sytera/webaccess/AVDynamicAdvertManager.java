// Stand-in for the advert server client, which is not available here. No server: it holds no
// adverts, so the screens take their own fallback paths.
package com.sytera.webaccess;

import android.content.Context;

import java.util.ArrayList;

public class AVDynamicAdvertManager {
	private final ArrayList<DynamicAdData> ads = new ArrayList<DynamicAdData>();

	public AVDynamicAdvertManager(Context context) {
	}

	/**
	 * The adverts held (none here).
	 */
	public ArrayList<DynamicAdData> getAds() {
		return ads;
	}
}
