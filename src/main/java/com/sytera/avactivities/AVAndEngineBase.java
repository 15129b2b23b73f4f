package com.sytera.avactivities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytera.analytics.AVAnalytics;
import com.sytera.games.MoreGames;
import com.sytera.googleplay.AVGoogleGameService;
import com.sytera.webaccess.AVDynamicAdvertManager;
import com.sytera.webaccess.DynamicAdData;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the game screen: analytics, the screen's Play Games connection, and advert holders laid
 * over the render surface (bigAdHolder in the centre, customAdHolder at the top centre for the
 * banner, and the square adverts of showAd).
 */
public abstract class AVAndEngineBase extends BaseGameActivity implements IUpdateHandler,
		Scene.IOnSceneTouchListener {

	protected AVAnalytics analytics;
	protected ArrayList<DynamicAdData> ads = new ArrayList<DynamicAdData>();
	protected AVDynamicAdvertManager adDatabase;
	protected LinearLayout bigAdHolder;
	protected LinearLayout customAdHolder;

	private AVGoogleGameService googlePlay;
	private FrameLayout frame;
	private final HashMap<String, View> shownAds = new HashMap<String, View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = new AVAnalytics(this);
		googlePlay = new AVGoogleGameService(this);
	}

	/**
	 * The render surface with the advert holders laid over it.
	 */
	@Override
	protected void onSetContentView() {
		frame = new FrameLayout(this);

		mRenderSurfaceView = new RenderSurfaceView(this);
		mRenderSurfaceView.setRenderer(mEngine);
		frame.addView(mRenderSurfaceView, createSurfaceViewLayoutParams());

		bigAdHolder = new LinearLayout(this);
		frame.addView(bigAdHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		customAdHolder = new LinearLayout(this);
		frame.addView(customAdHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

		setContentView(frame);
	}

	public AVGoogleGameService getGooglePlay() {
		return googlePlay;
	}

	protected boolean showPreloader() {
		return false;
	}

	protected void showRateQuestion(String title, String packageString) {
	}

	/**
	 * Lays the slot's active advert image over the game, centred at (xRatio, yRatio) of the screen,
	 * width x height scaled by the screen height against 480. Tapping it opens the advert's store
	 * page. Nothing is shown when the slot has no active advert. May be called from any thread.
	 */
	public void showAd(final String slot, final float xRatio, final float yRatio, final int width,
			final int height) {
		runOnUiThread(new Runnable() {
			public void run() {
				DynamicAdData ad = null;
				for (int i = 0; i < ads.size(); i++) {
					if (ads.get(i).slotid.equals(slot) && ads.get(i).getActive()) {
						ad = ads.get(i);
						break;
					}
				}
				if (ad == null)
					return;

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float ratio = dm.heightPixels / 480f;
				int w = (int) (width * ratio);
				int h = (int) (height * ratio);

				ImageView view = new ImageView(AVAndEngineBase.this);
				view.setImageBitmap(ad.bm);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
				params.leftMargin = (int) (dm.widthPixels * xRatio - w / 2f);
				params.topMargin = (int) (dm.heightPixels * yRatio - h / 2f);
				final String pkg = ad.adurl;
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MoreGames.openStore(AVAndEngineBase.this, pkg);
					}
				});
				removeAdView(slot);
				frame.addView(view, params);
				shownAds.put(slot, view);
			}
		});
	}

	/**
	 * Takes away the advert showAd laid for the slot. May be called from any thread.
	 */
	public void removeAd(final String slot) {
		runOnUiThread(new Runnable() {
			public void run() {
				removeAdView(slot);
			}
		});
	}

	private void removeAdView(String slot) {
		View view = shownAds.remove(slot);
		if (view != null)
			frame.removeView(view);
	}
}
