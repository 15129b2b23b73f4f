// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), which is not available here.
// No network: loadAd fills the view at once with an empty advert of its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * A banner view. It has no size until an advert is loaded, then it takes the size of its AdSize
 * (in dp).
 */
public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;
	private boolean loaded;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "loadAd " + adUnitId);
		loaded = true;
		requestLayout();
	}

	public void destroy() {
		Log.i("AdView", "destroy " + adUnitId);
		loaded = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0;
		int h = 0;
		if (loaded && adSize != null) {
			float density = getResources().getDisplayMetrics().density;
			w = (int) (adSize.getWidth() * density);
			h = (int) (adSize.getHeight() * density);
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}
}
