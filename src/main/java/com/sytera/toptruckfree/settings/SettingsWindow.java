/*
 * Builds a centred settings panel from saved preferences. It holds sliders for music volume,
 * effects volume and sensitivity, a main-menu button that finishes the activity, and a switch
 * between accelerometer and slider control. "bgm", "sfx" and "sensitivity" default to 0.5 and
 * "accell" defaults to false. The window only reads preferences; callers read the current choices
 * back through the getters. Each slider registers itself with the scene. Of the two mode buttons,
 * only the one for the inactive mode is visible and registered at a time, and accell records the
 * active mode.
 */
package com.sytera.toptruckfree.settings;

import android.content.SharedPreferences;

import com.sytera.textureManager.TextureManager;
import com.sytera.ui.PressButton;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class SettingsWindow extends Entity{

	private PressButton accelButton, sliderButton, menuBtn;
	private Sprite accelLabel, sliderLabel;
	private SettingsSlider bgm, sfx, sens;

	private boolean accell = false;

	public SettingsWindow(TextureManager texture, final BaseGameActivity activity,
			final Scene scene, SharedPreferences settings) {

		float sensitivity = settings.getFloat("sensitivity", 0.5f);
		float bgmVol = settings.getFloat("bgm", 0.5f);
		float sfxVol = settings.getFloat("sfx", 0.5f);
		
		accell = settings.getBoolean("accell", false);
		
		Sprite back = new Sprite(0, 0, texture.getTextureRegion("back"));
		back.setScaleCenter(0, 0);
		back.setScale(0.7f);
		// With the scale centre at (0,0), shifting back by half its scaled size puts its centre at
		// the window origin. Every other position here is measured from that centre.
		back.setPosition(-back.getWidth() / 2 * back.getScaleX(), -back
				.getHeight()
				/ 2 * back.getScaleY());
		this.attachChild(back);

		// menu button
		final Rectangle rect = new Rectangle(-10, -10, 320, 70);
		// Alpha 0 makes this rectangle invisible. It serves only as the menu button's enlarged hit
		// box, 320 by 70 from 10 units up and left of the button, through the contains override.
		rect.setColor(1, 0, 0, 0);

		menuBtn = new PressButton(0, 0,
				texture.getTextureRegion("main-menu"), activity,true) {

			public boolean contains(float pX, float pY) {
				return rect.contains(pX, pY);
			}

			public void onClick() {
				activity.finish();
			}

		};
		menuBtn.attachChild(rect);
		menuBtn.setScaleCenter(0, 0);
		menuBtn.setScale(0.7f);
		// The button is centred horizontally using its scaled width and placed 32% of the scaled
		// background height below the centre.
		menuBtn.setPosition(-menuBtn.getWidth() / 2 * menuBtn.getScaleX(),
				back.getHeight() * 0.32f * back.getScaleY());
		scene.registerTouchArea(menuBtn);
		this.attachChild(menuBtn);

		bgm = new SettingsSlider(texture, scene);
		this.attachChild(bgm);

		// sfx slider next
		sfx = new SettingsSlider(texture, scene);
		this.attachChild(sfx);

		// sens slider
		sens = new SettingsSlider(texture, scene);
		this.attachChild(sens);

		// setValue clamps any saved value outside 0..1 before moving each knob.
		bgm.setValue(bgmVol);
		sfx.setValue(sfxVol);
		sens.setValue(sensitivity);

		// bgm and sfx sit at -20% and +20% of the scaled background width, 20% of its height below
		// the centre. sens is centred 2% below the middle.
		bgm.setPosition(-back.getWidth() * 0.2f * back.getScaleX()
				- bgm.getWidth() / 2, back.getHeight() * 0.2f * back.getScaleY());
		sfx.setPosition(back.getWidth() * 0.2f * back.getScaleX()
				- sfx.getWidth() / 2, back.getHeight() * 0.2f
				* back.getScaleY());
		sens.setPosition(-sens.getWidth() / 2, back.getHeight()
				* +0.02f * back.getScaleY());

		// This is an invisible 300 by 60 hit box for the accelerometer button, used the same way
		// as rect.
		final Rectangle acRect = new Rectangle(-20, -10, 300, 60);
		acRect.setColor(1, 0, 0, 0);

		// The buttons are tappable, while the labels name the active mode. Only the button for the
		// inactive mode is visible and registered, and each onClick swaps both.
		accelButton = new PressButton(-210, -90, texture
				.getTextureRegion("acceleromiter"), activity) {

			public boolean contains(float pX, float pY) {
				return acRect.contains(pX, pY);
			}

			public void onClick() {
				accelButton.setVisible(false);
				accelLabel.setVisible(true);

				sliderButton.setVisible(true);
				sliderLabel.setVisible(false);

				// Swapping registrations stops the hidden button from catching taps.
				scene.unregisterTouchArea(accelButton);
				scene.registerTouchArea(sliderButton);

				accell = true;
			}

		};
		accelButton.attachChild(acRect);
		
		accelLabel = new Sprite(-219, -101, texture
				.getTextureRegion("accelerometerText"));

		final Rectangle slRect = new Rectangle(-10, -10, 130, 60);
		slRect.setColor(1, 0, 0, 0);

		sliderButton = new PressButton(100, -90, texture
				.getTextureRegion("slider"), activity) {

			public boolean contains(float pX, float pY) {
				return slRect.contains(pX, pY);
			}

			public void onClick() {
				accelButton.setVisible(true);
				accelLabel.setVisible(false);

				sliderButton.setVisible(false);
				sliderLabel.setVisible(true);

				scene.unregisterTouchArea(sliderButton);
				scene.registerTouchArea(accelButton);

				accell = false;
			}

		};
		sliderButton.attachChild(slRect);
		
		sliderLabel = new Sprite(91, -101, texture
				.getTextureRegion("sliderText"));

		this.attachChild(accelButton);
		this.attachChild(accelLabel);

		this.attachChild(sliderButton);
		this.attachChild(sliderLabel);

		// The starting state follows the saved mode. When accell is true, the accelerometer label
		// and the slider button show. Otherwise the accelerometer button and the slider label
		// show. Only the visible button is registered.
		if (accell) {
			accelButton.setVisible(false);
			scene.registerTouchArea(sliderButton);

			sliderLabel.setVisible(false);

		} else {
			accelLabel.setVisible(false);
			scene.registerTouchArea(accelButton);

			sliderButton.setVisible(false);
		}

	}

	public PressButton getMenuBtn() {
		return this.menuBtn;
	}

	/**
	 * Performs the same swap as the two onClick handlers, in whichever direction accell points.
	 * The scene passed in must be the one the buttons were registered with.
	 */
	public void toggleControl(Scene scene) {
		if (!accell) {
			accelButton.setVisible(false);
			accelLabel.setVisible(true);

			sliderButton.setVisible(true);
			sliderLabel.setVisible(false);

			scene.unregisterTouchArea(accelButton);
			scene.registerTouchArea(sliderButton);

			accell = true;
		} else {
			accelButton.setVisible(true);
			accelLabel.setVisible(false);

			sliderButton.setVisible(false);
			sliderLabel.setVisible(true);

			scene.unregisterTouchArea(sliderButton);
			scene.registerTouchArea(accelButton);

			accell = false;
		}
	}

	/**
	 * These return each slider's snapped value, so readings near either end come back as exactly 0
	 * or 1.
	 */
	public float getBGM() {
		return bgm.getValue();
	}

	public float getSFX() {
		return sfx.getValue();
	}

	public float getSensitivity() {
		return sens.getValue();
	}

	public boolean getUsingAccell() {
		return accell;
	}

	public SettingsSlider getSensSlider() {
		return sens;
	}

	public SettingsSlider getVolumeSlider() {
		return bgm;
	}

	public SettingsSlider getSFXSlider() {
		return sfx;
	}

}
