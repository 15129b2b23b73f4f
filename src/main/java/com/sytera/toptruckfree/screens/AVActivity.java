package com.sytera.toptruckfree.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sytera.analytics.AVAnalytics;
import com.sytera.googleplay.AVGoogleGameService;

/**
 * Base of the menu screens: analytics and the screen's own Play Games connection.
 */
public class AVActivity extends Activity {

	protected AVAnalytics analytics;

	private AVGoogleGameService googlePlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = new AVAnalytics(this);
		googlePlay = new AVGoogleGameService(this);
	}

	public AVGoogleGameService getGooglePlay() {
		return googlePlay;
	}

	/**
	 * Frees a destroyed screen's view tree: drops each background's callback and empties every
	 * ViewGroup (AdapterViews cannot be emptied). A null view is ignored.
	 */
	protected void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
