/*
 * Runs two screens inside one activity, a pack chooser and a level chooser, by swapping content
 * views and recording which one is shown in currentScreen. onCreate loads the dynamic ad list and,
 * when levels are not purchased, builds one banner AdView. Each show method detaches that banner
 * before replacing the layout and re-adds it to the new layout's adHolder. Pack buttons set
 * Settings.currentLevelPack and open the level screen, and unlocked level tiles save the choice
 * and start TopTruck. Back steps from the level screen to packs and from packs to TruckSelect, and
 * sizes scale against a 480px screen height.
 */
package com.sytera.toptruckfree.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytera.toptruckfree.GameData;
import com.sytera.toptruckfree.LevelXMLIndex;
import com.sytera.toptruckfree.R;
import com.sytera.toptruckfree.Settings;
import com.sytera.toptruckfree.levelselectitems.AVLevelSelectItem;
import com.sytera.webaccess.AVDynamicAdvertManager;
import com.sytera.webaccess.DynamicAdData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class PackSelectScreen extends AVActivity{

	/**
	 * onResume and onKeyDown read this to decide which screen to rebuild or where Back goes.
	 */
	private screen currentScreen;
	/**
	 * Set true only when PURCHASED_LEVELS is false, alongside creating the banner.
	 */
	private boolean showAds = false;
	private AdView adWhirlAd;
	protected ArrayList<DynamicAdData> ads;
	protected AVDynamicAdvertManager adDatabase;

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Hands the root view to the inherited unbindDrawables before requesting a garbage
		// collection.
		unbindDrawables(findViewById(R.id.root));
		System.gc();
	}



	public enum screen {
		PACK, LEVEL
	}

	public screen getScreen() {
		return currentScreen;
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		adDatabase = new AVDynamicAdvertManager(this);
		ads = adDatabase.getAds();

		// Each ad image is loaded up front so getAdImage can later return its bitmap directly.
		for (int i = 0; i < ads.size(); i++)	{
			ads.get(i).forceLoadImage();
		}



		if (Settings.gameData == null)
			Settings.gameData = new GameData(getApplicationContext());

		SharedPreferences prefs = getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		// The banner is built once per activity and reused across both screens.
		if (!prefs.getBoolean("PURCHASED_LEVELS", false)) {			
			showAds = true;
			adWhirlAd = new AdView(this);
			adWhirlAd.setAdSize(AdSize.BANNER);
			adWhirlAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest adRequest = new AdRequest.Builder().build();
			adWhirlAd.loadAd(adRequest);
		}

		showPackSelectScreen();
	}

	public void showLevelSelectScreen() {	
		analytics.sendScreenView("Level Select");

		// A view may have only one parent, so the banner is removed from the old holder before
		// setContentView; otherwise adding it to the new holder would throw.
		if (adWhirlAd != null)	{
			LinearLayout adHolder = (LinearLayout) findViewById(R.id.adHolder);
			if (adWhirlAd.getParent() == adHolder){
				if (adHolder != null)
					adHolder.removeView(adWhirlAd);
			}			
		}

		currentScreen = screen.LEVEL;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int ht = displaymetrics.heightPixels;				
		// For example, an 800px-tall display gives 800 / 480 = about 1.667.
		float heightRatio = ht / 480.0f;
		setContentView(R.layout.levelselect);

		// Packs up to 3 put levelPackSize tiles in one row; higher packs place LEVELS_PER_PACK
		// tiles over two rows.
		if (Settings.currentLevelPack <= 3){
			LinearLayout baseRow = (LinearLayout) findViewById(R.id.baseRow);
			
			for (int i = 0; i < Settings.levelPackSize; i++){						
				final int level = LevelXMLIndex.getLevelID(Settings.currentLevelPack, i+1);
				AVLevelSelectItem item = new AVLevelSelectItem(getApplicationContext(), Settings.currentLevelPack, i+1,heightRatio,i+1);						
				baseRow.addView(item);
	
				// Only unlocked levels and the first tile get a listener, so locked tiles do
				// nothing when tapped.
				if (Settings.gameData.unlockedLevel(level) || i == 0){
					final int pos = i;
					item.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// Saves the 1-based level and the pack to the "Settings" preferences,
							// and commit writes them synchronously before the game activity
							// starts.
							Settings.currentLevel = pos + 1;
	
							SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
					    	SharedPreferences.Editor editor = prefs.edit();
					    	editor.putInt("level", Settings.currentLevel);	
					    	editor.putInt("levelpack", Settings.currentLevelPack);	
					    	editor.commit(); 
	
					    	Intent myIntent = new Intent(getApplicationContext(), TopTruck.class);
					        startActivityForResult(myIntent, 0);
						}
					});
				}
			}
		}
		else{
			LinearLayout topRow = (LinearLayout) findViewById(R.id.topRow);
			LinearLayout baseRow = (LinearLayout) findViewById(R.id.baseRow);
	
			for (int i = 0; i < Settings.LEVELS_PER_PACK; i++){
				final int level = LevelXMLIndex.getLevelID(Settings.currentLevelPack, i+1);
				AVLevelSelectItem item = new AVLevelSelectItem(getApplicationContext(), Settings.currentLevelPack, i+1,heightRatio,i+1);
						
				// The first six tiles fill topRow; index 6, which is level 7, starts baseRow.
				if (i < 6){
					topRow.addView(item);
				}
				else{
					baseRow.addView(item);
				}
				if (Settings.gameData.unlockedLevel(level) || i == 0){
					final int pos = i;
					item.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							Settings.currentLevel = pos + 1;
	
							SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
					    	SharedPreferences.Editor editor = prefs.edit();
					    	editor.putInt("level", Settings.currentLevel);	
					    	editor.putInt("levelpack", Settings.currentLevelPack);	
					    	editor.commit(); 
	
					    	Intent myIntent = new Intent(getApplicationContext(), TopTruck.class);
					        startActivityForResult(myIntent, 0);
						}
					});
				}
			}
		}
		
		

		LinearLayout backBtn = (LinearLayout) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPackSelectScreen();
			}

		});

		correctLevelSizes();

		if (adWhirlAd != null)	{
			if (showAds){
				// A missing holder or a failed add is ignored, so the screen still shows without
				// the banner.
				try {
					LinearLayout adHolder = (LinearLayout) findViewById(R.id.adHolder);			
					adHolder.addView(adWhirlAd);
				}
				catch (Exception e) 
				{

				}
			}
		}

		
		// The star2Img icon is resized to 50px times heightRatio, and the total star count uses
		// the game font.
		int stars = Settings.gameData.getTotalStars();				
		Typeface font = Typeface.createFromAsset(getAssets(),"fonts/srgt6pack.ttf");
		ImageView starImg = (ImageView)findViewById(R.id.star2Img);
		starImg.setLayoutParams(new LinearLayout.LayoutParams((int)(50 * heightRatio), (int)(50 * heightRatio)));
		TextView starTxt = (TextView)findViewById(R.id.star2Txt);
		starTxt.setText(stars + "");		
		starTxt.setTypeface(font);
	}

	public void showPackSelectScreen() {

		analytics.sendScreenView("Pack Select");
		if (adWhirlAd != null)	{
			LinearLayout adHolder = (LinearLayout) findViewById(R.id.adHolder);
			if (adWhirlAd.getParent() == adHolder){
				if (adHolder != null)
					adHolder.removeView(adWhirlAd);
			}			
		}
		
		
		currentScreen = screen.PACK;
		setContentView(R.layout.packselect);		
		
		LinearLayout pack1 = (LinearLayout) findViewById(R.id.pack1);
		LinearLayout pack2 = (LinearLayout) findViewById(R.id.pack2);
		LinearLayout pack3 = (LinearLayout) findViewById(R.id.pack3);

		pack1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three buttons map to packs 4, 5 and 6, so they always reach the two-row
				// branch of showLevelSelectScreen.
				Settings.currentLevelPack = 4;
				showLevelSelectScreen();
			}
		});
		pack2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Settings.currentLevelPack = 5;
				showLevelSelectScreen();
			}
		});
		pack3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Settings.currentLevelPack = 6;
				showLevelSelectScreen();
			}
		});			
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.backBtn);		
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(getApplicationContext(), TruckSelect.class);
			    startActivity(myIntent);
			    finish();
			}

		});

		SharedPreferences prefs = getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		// Buyers get no square advert; otherwise it shows the "SquareAd4" image and opens that
		// slot's store page on tap.
		if (prefs.getBoolean("PURCHASED_LEVELS", false)) {
			LinearLayout advert = (LinearLayout) findViewById(R.id.advert);
			advert.setVisibility(View.GONE);
		}
		else{
			LinearLayout advert = (LinearLayout) findViewById(R.id.advert);
			advert.setBackgroundDrawable(new BitmapDrawable(getAdImage("SquareAd4")));
			advert.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					analytics.trackEvent("AdClick", "packselect", "", 0);
					String game = getAdLink("SquareAd4");
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+game));
					try {
						startActivity(myIntent);
					} catch (ActivityNotFoundException e) {
					}
				}				
				
			});
			// The banner is re-added only in the non-purchased branch, matching where onCreate
			// created it.
			if (adWhirlAd != null)	{
				if (showAds){
					try {
						LinearLayout adHolder = (LinearLayout) findViewById(R.id.adHolder);			
						adHolder.addView(adWhirlAd);
					}
					catch (Exception e) 
					{

					}
				}
			}
		}
		
		correctPackSizes();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int ht = displaymetrics.heightPixels;				
		float heightRatio = ht / 480.0f;
		
		int stars = Settings.gameData.getTotalStars();				
		Typeface font = Typeface.createFromAsset(getAssets(),"fonts/srgt6pack.ttf");
		ImageView starImg = (ImageView)findViewById(R.id.star2Img);
		starImg.setLayoutParams(new LinearLayout.LayoutParams((int)(50 * heightRatio), (int)(50 * heightRatio)));
		TextView starTxt = (TextView)findViewById(R.id.star2Txt);
		starTxt.setText(stars + "");		
		starTxt.setTypeface(font);
	}

		
		
	private void correctLevelSizes() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int ht = displaymetrics.heightPixels;				
		float heightRatio = ht / 480.0f;
		// At exactly 480px the XML sizes are used unchanged.
		if (ht != 480){
			correctBaseButtons(heightRatio);
		}		
	}



	private void correctPackSizes() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int ht = displaymetrics.heightPixels;				
		float heightRatio = ht / 480.0f;
		if (ht != 480){
			LinearLayout advert = (LinearLayout) findViewById(R.id.advert);
			LinearLayout pack1 = (LinearLayout) findViewById(R.id.pack1);
			LinearLayout pack2 = (LinearLayout) findViewById(R.id.pack2);
			LinearLayout pack3 = (LinearLayout) findViewById(R.id.pack3);

			// Pack tiles are 471x249 at the baseline, so at 1.5 they become 706x373, and the
			// advert goes from 316x284 to 474x426.
			LinearLayout.LayoutParams packParams = new LinearLayout.LayoutParams((int)(471 * heightRatio), (int)(249 * heightRatio));
			pack1.setLayoutParams(packParams);
			pack2.setLayoutParams(packParams);
			pack3.setLayoutParams(packParams);

			LinearLayout.LayoutParams advertParams = new LinearLayout.LayoutParams((int)(316 * heightRatio), (int)(284 * heightRatio));
			advert.setLayoutParams(advertParams);	

			correctBaseButtons(heightRatio);
		}
	}

	private void correctBaseButtons(float heightRatio) {		
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.backBtn);
		// The back button is 139x80 at the baseline, e.g. 208x120 at heightRatio 1.5.
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams((int)(139 * heightRatio), (int)(80 * heightRatio));
		backBtn.setLayoutParams(backParams);	
	}



	public void onResume() {
		super.onResume();		
		// The skipLevelSelect flag forces the pack screen. Otherwise the level screen is rebuilt
		// so stars and unlocks reflect the finished game.
		if (Settings.skipLevelSelect){
			showPackSelectScreen();
		}
		else{
			if (currentScreen == screen.LEVEL) {
				showLevelSelectScreen();
			}
		}

	}	

	/**
	 * Back is consumed here: on the level screen it returns to packs, and otherwise it opens
	 * TruckSelect and finishes this activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {



		//Defines the keys for which you want to supress default behaviour
		if ((keyCode == KeyEvent.KEYCODE_BACK) ) {

			if (currentScreen == screen.LEVEL) {
				showPackSelectScreen();
			}
			else{
				Intent myIntent = new Intent(getApplicationContext(), TruckSelect.class);
				startActivity(myIntent);
				finish();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	/**
	 * Returns the bitmap of the first active ad whose slot id matches, or null if none matches.
	 * Setting i to ads.size() ends the loop at that first match.
	 */
	protected Bitmap getAdImage(String slotid) {
		Bitmap bm = null;
		//go through and get the approptiate image
		for (int i = 0; i < ads.size(); i++)	{			
			if (ads.get(i).slotid.equals(slotid) && ads.get(i).getActive()) {
				bm = ads.get(i).bm;										
				i = ads.size();
			}
		}		
		return bm;
	}

	/**
	 * Same lookup as getAdImage, but it reloads the image before reading the bitmap.
	 */
	protected Bitmap getforceAdImage(String slotid) {
		Bitmap bm = null;
		//go through and get the approptiate image
		for (int i = 0; i < ads.size(); i++)	{			
			if (ads.get(i).slotid.equals(slotid) && ads.get(i).getActive()) {
				ads.get(i).forceLoadImage();
				bm = ads.get(i).bm;										
				i = ads.size();
			}
		}		
		return bm;
	}


	/**
	 * Uses the same first-active-match lookup to return the ad's link, or null when no ad matches.
	 */
	protected String getAdLink(String slotid) {
		String adurl = null;
		//go through and get the approptiate url
		for (int i = 0; i < ads.size(); i++)	{			
			if (ads.get(i).slotid.equals(slotid) && ads.get(i).getActive()) {
				adurl = ads.get(i).adurl;										
				i = ads.size();
			}
		}

		return adurl;

	}
}
