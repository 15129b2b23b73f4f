// Stand-in for the advert server client's promotion view, which is not available here. It is
// never shown, so showing stays false.
package com.sytera.webaccess;

public class PromoView {
	/**
	 * True while a promotion covers the screen.
	 */
	public static boolean showing = false;
}
