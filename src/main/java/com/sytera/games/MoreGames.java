/*
 * Sends the player to a package's store page through a market: view intent, meant for advert and
 * more-games taps.
 */
package com.sytera.games;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links to the store.
 */
public class MoreGames {

	/**
	 * Opens the store page of the package.
	 */
	public static void openStore(Context context, String pkg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		// A context that is not an activity has no task to start in, so the intent asks for a new
		// one.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// With no app to handle market: links the exception is dropped and the tap does nothing.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
