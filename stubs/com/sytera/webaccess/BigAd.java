// Stand-in for the advert server client's big advert view, which is not available here.
package com.sytera.webaccess;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytera.games.MoreGames;

import java.util.ArrayList;

/**
 * The image of the active BIGAD1 (even index) or BIGAD2 (odd index) advert, sized by heightRatio,
 * for the screen's big-advert holder. Tapping it opens the advert's store page and takes it away.
 * Throws IllegalStateException when that slot has no active advert.
 */
public class BigAd extends ImageView {

	public BigAd(Context context, final LinearLayout holder, float heightRatio,
			ArrayList<DynamicAdData> ads, int index) {
		super(context);
		String slot = "BIGAD" + (index % 2 + 1);
		DynamicAdData ad = null;
		for (int i = 0; i < ads.size(); i++) {
			if (ads.get(i).slotid.equals(slot) && ads.get(i).getActive()) {
				ad = ads.get(i);
				break;
			}
		}
		if (ad == null)
			throw new IllegalStateException("no active " + slot);

		final String pkg = ad.adurl;
		setImageBitmap(ad.bm);
		setScaleType(ScaleType.FIT_XY);
		setLayoutParams(new LinearLayout.LayoutParams((int) (ad.bm.getWidth() * heightRatio),
				(int) (ad.bm.getHeight() * heightRatio)));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreGames.openStore(getContext(), pkg);
				holder.removeView(BigAd.this);
			}
		});
	}
}
