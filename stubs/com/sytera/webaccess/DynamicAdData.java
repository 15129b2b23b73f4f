// Stand-in for the advert server client's record of one advert, which is not available here.
package com.sytera.webaccess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One advert: the slot it fills, the store package it links to, its image data (img) and the
 * image decoded from it (bm).
 */
public class DynamicAdData {
	public String slotid;
	public String adurl;
	public byte[] img;
	public Bitmap bm;

	public DynamicAdData(String slotid, String adurl, byte[] img) {
		this.slotid = slotid;
		this.adurl = adurl;
		this.img = img;
	}

	/**
	 * An advert is active while it has an image to show.
	 */
	public boolean getActive() {
		return bm != null;
	}

	/**
	 * Decodes the image unless it is already decoded.
	 */
	public void loadImage() {
		if (bm == null)
			forceLoadImage();
	}

	/**
	 * Decodes the image again from its data.
	 */
	public void forceLoadImage() {
		if (img != null)
			bm = BitmapFactory.decodeByteArray(img, 0, img.length);
	}
}
