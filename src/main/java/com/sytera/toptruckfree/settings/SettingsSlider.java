/*
 * Draws a horizontal bar with a draggable knob and maps the knob's x position to a value from 0 to
 * 1. The slider registers itself as a touch area of the given scene when it is built. ACTION_MOVE
 * events centre the knob on the touch x and clamp it to minX..maxX. getValue and setValue convert
 * between knob x and the fraction, and increaseVal and decreaseVal step the value by 0.1 through
 * them.
 */
package com.sytera.toptruckfree.settings;

import com.sytera.textureManager.TextureManager;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class SettingsSlider extends Entity implements Scene.ITouchArea{

	private Sprite back, slider;

	/**
	 * These are the knob x limits in local units. The knob starts at maxX, which is value 1, until
	 * setValue is called.
	 */
	private float minX = 20, maxX = 122;

	public SettingsSlider(TextureManager texture, Scene scene) {

		scene.registerTouchArea(this);

		back = new Sprite(0, 0, texture.getTextureRegion("volumeBar"));
		back.setScaleCenter(0, 0);
		back.setScale(0.5f);
		attachChild(back);

		slider = new Sprite(maxX, -17,
				texture.getTextureRegion("joystick2_standalone"));
		attachChild(slider);
	}

	public float getSliderHeight() {
		return back.getHeight();
	}

	public boolean contains(float pX, float pY) {
		return back.contains(pX, pY) || slider.contains(pX, pY);
	}

	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {

		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_MOVE:
			// The knob is centred on the touch first and then clamped to the track ends.
			slider.setPosition(pTouchAreaLocalX - slider.getWidth() / 2,
					slider.getY());

			if (slider.getX() < this.minX) {
				slider.setPosition(minX, slider.getY());
			} else if (slider.getX() > this.maxX) {
				slider.setPosition(maxX, slider.getY());
			}

			break;

		case TouchEvent.ACTION_UP:
			break;

		}
		// Every action returns true, so DOWN and UP events on the slider are consumed as well.
		return true;
	}

	public float getValue() {
		// Values within 5% of either end snap to 0 or 1. For example, a knob at x = 24 gives
		// (24-20)/102 ≈ 0.039, which is reported as 0.
		float val = (slider.getX() - minX) / (maxX - minX);
		if (val < 0.05) {
			val = 0;
		} else if (val > 0.95) {
			val = 1;
		}
		return val;
	}

	public void setValue(float value) {
		if (value > 1) {
			value = 1;
		} else if (value < 0) {
			value = 0;
		}
		this.slider.setPosition(this.minX + (this.maxX - this.minX) * value,
				slider.getY());

	}

	public float getWidth() {
		// The bar's width is multiplied by its 0.5 scale to give the drawn width, which
		// SettingsWindow uses for centring.
		return back.getWidth() * back.getScaleX();
	}

	public void increaseVal() {
		// The step starts from the snapped value. From a raw 0.97 (reported as 1), adding 0.1
		// clamps back to 1.
		setValue(this.getValue() + 0.1f);
	}

	public void decreaseVal() {
		setValue(this.getValue() - 0.1f);
	}

}
