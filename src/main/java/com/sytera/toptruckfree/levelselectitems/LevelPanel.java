/*
 * Builds one tile of the level-select grid: a panel button with the level number on top and, for a
 * completed level, a best time and a row of three stars. The locked constructor attaches a button
 * whose click does nothing and registers no touch area. The unlocked constructors register the
 * button with the scene and send its clicks to click(). click() stores the tile's number in
 * Settings.currentLevel and starts the TopTruck activity. The LevelData constructor first runs the
 * unlocked one, then adds the time text and stars.
 */
package com.sytera.toptruckfree.levelselectitems;

import android.content.Intent;

import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.LevelData;
import com.sytera.toptruckfree.Settings;
import com.sytera.toptruckfree.screens.PackSelectScreen;
import com.sytera.toptruckfree.screens.TopTruck;
import com.sytera.ui.PressButton;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class LevelPanel extends Entity {

	private PressButton back;
	private Scene scene;
	private int number;
	private BaseGameActivity activity;
	private boolean locked = true;
	private PackSelectScreen gameScreen;
	private boolean video;

	// locked level
	public LevelPanel(TextureManager textures, BaseGameActivity baseActivity) {
		this.activity = baseActivity;
		back = new PressButton(0, 0, textures.getTextureRegion("level panel"),
				activity) {
			@Override
			public void onClick() {

			}
		};
		this.attachChild(back);
	}

	// unlocked level
	public LevelPanel(Scene scene, int number, Font white, Font yellow,
			TextureManager textures, BaseGameActivity activ, int levelNumber,
			PackSelectScreen gameScreen) {

		this.gameScreen = gameScreen;
		this.number = number;

		// Pack 0 tiles whose levelNumber is above -9 are flagged video, and click() then does not
		// start the activity for them.
		if (Settings.currentLevelPack == 0) {
			if (levelNumber > -9) {
				video = true;
			}
		}

		locked = false;

		activity = activ;

		this.scene = scene;
		back = new PressButton(0, 0, textures.getTextureRegion("level panel"),
				activ) {
			@Override
			public void onClick() {
				
				LevelPanel.this.click();
			}
		};
		this.attachChild(back);

		scene.registerTouchArea(back);

		// The number is centred horizontally over the panel, two units above its top edge.
		Text levNumber = new Text(10, 10, yellow, "" + number);
		levNumber.setPosition(back.getWidth() / 2 - levNumber.getWidth() / 2,
				-2);
		this.attachChild(levNumber);
		
	}
	
	public void setIsControlSelected(boolean selected)
	{
		back.setIsControlSelected(selected);
	}
	
	public void click()
	{
		if(!locked)
		{
		Settings.currentLevel = number;
		// The activity starts only while the pack screen is in its LEVEL state.
		// Settings.playingVideo is cleared before it starts.
		if (gameScreen.getScreen() == PackSelectScreen.screen.LEVEL && video == false) {

			Intent myIntent = new Intent(activity
					.getApplicationContext(), TopTruck.class);
			Settings.playingVideo = false;
			activity.startActivityForResult(myIntent, 0);
		}
		}
	}
	
	public void unregisterTouchArea()
	{
		scene.unregisterTouchArea(back);
	}

	public LevelPanel(Scene scene, int number, Font white, Font yellow,
			TextureManager textures, BaseGameActivity activ, LevelData data,
			PackSelectScreen gameScreen) {

		this(scene, number, white, yellow, textures, activ, data.getID(),
				gameScreen);

		int time = data.getTime();
		// Turns the pack-relative tile number into a global level index. With a pack size of 10,
		// pack 2 tile 3 gives (2-1)*10+3 = 13.
		int level = (Settings.currentLevelPack - 1) * Settings.levelPackSize + number;
		int stars = Settings.gameData.getStarsForCompletedLevel(level);

		// The time is in milliseconds and is shown as seconds:hundredths, each part padded to two
		// digits. For example, 5432 gives 5 seconds and 432/10 = 43, shown as "05:43".
		int seconds = time / 1000;
		int millis = (time % 1000) / 10;
		String secs = seconds + "";
		String mils = millis + "";

		if (seconds < 10) {
			secs = "0" + seconds;
		}
		if (millis < 10) {
			mils = "0" + millis;
		}

		Text timeText = new Text(0, 0, white, secs + ":" + mils);
		timeText.setScale(0.5f);
		timeText.setPosition(back.getWidth() / 2 - timeText.getWidth() / 2, 45);
		this.attachChild(timeText);

		// A negative star count draws no stars. Otherwise up to three filled stars come first,
		// then empty stars fill the row out to three. Each x is centre + (i-1.5)*32, so i = 0, 1,
		// 2 sit at -48, -16 and +16, and the middle star is 20 units lower.
		if (stars >= 0) {

			for (int i = 0; i < stars && i < 3; i++) {

				int starY = 80;

				if (i == 1) {
					starY = 100;
				}
				Sprite star = new Sprite(back.getWidth() / 2 + (i - 1.5f) * 32,
						starY, textures.getTextureRegion("star yes"));
				this.attachChild(star);
			}

			for (int i = stars; i < 3; i++) {

				int starY = 80;

				if (i == 1) {
					starY = 100;
				}

				Sprite star = new Sprite(back.getWidth() / 2 + (i - 1.5f) * 32,
						starY, textures.getTextureRegion("star no"));
				this.attachChild(star);
			}

		}

	}
	
	/**
	 * Size is taken from the panel button alone, not from the text or stars attached to it.
	 */
	public float getWidth()
	{
		return back.getWidth();
	}
	public float getHeight()
	{
		return back.getHeight();
	}

}
