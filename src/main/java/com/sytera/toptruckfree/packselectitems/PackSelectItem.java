/*
 * Shows one level pack in the pack scroll view as a pack image with a "pack N" label. setState
 * records the lock flag and greys both parts when it is set. While the pack is locked, press, move
 * and release feedback are skipped and a tap does nothing. An unlocked tap stores the pack number
 * in Settings.currentLevelPack and calls gotoLevelSelect on the PackSelectScreen, which is where
 * LevelPanel reads that value.
 */
package com.sytera.toptruckfree.packselectitems;

import com.sytera.scrollView.ScrollViewItem;
import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.Settings;
import com.sytera.toptruckfree.screens.PackSelectScreen;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.StrokeFont;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class PackSelectItem extends ScrollViewItem {

	private Sprite back;
	private Text levNumber;

	private int packNumber;

	private PackSelectScreen activity;

	private boolean locked = false;

	public PackSelectItem(int packNumber, TextureManager textures,
			PackSelectScreen activity, StrokeFont font) {
		super();
		this.activity = activity;
		this.packNumber = packNumber;

		// Packs 0, 2 and 3 have their own image; pack 1 and any other number fall back to
		// "gamepack1".
		String image = "gamepack1";

		if (packNumber == 0) {
			image = "gamepack0";
		} else if (packNumber == 2) {
			image = "gamepack2";
		} else if (packNumber == 3) {
			image = "gamepack3";
		}

		TextureRegion backTex = textures.getTextureRegion(image);
		back = new Sprite(0, 0, backTex);
		// The scale centre is set on the item itself, not on back, at its top-left corner.
		setScaleCenter(0, 0);

		String text = "pack " + packNumber;

		levNumber = new Text(20, 10, font, text);
		locked = false;

		attachChild(back);
		attachChild(levNumber);

	}

	public void setState(boolean locked) {
		this.locked = locked;
		if (locked == true) {
			back.setColor(0.5f, 0.5f, 0.5f);
			levNumber.setColor(0.5f, 0.5f, 0.5f);
		} else {
			back.setColor(1.0f, 1.0f, 1.0f);
			levNumber.setColor(1.0f, 1.0f, 1.0f);

		}
	}

	public boolean contains(float pX, float pY) {
		return back.contains(pX, pY);
	}

	@Override
	protected void onMove(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// More than 10 units of travel on either axis from the press point cancels the tap and
		// removes the pressed tint.
		if (!locked) {
			if (Math.abs(pSceneTouchEvent.getX() - this.touchX) > 10
					|| Math.abs(pSceneTouchEvent.getY() - this.touchY) > 10) {
				touching = false;
				back.setColor(1.0f, 1.0f, 1.0f);
				levNumber.setColor(1.0f, 1.0f, 1.0f);
			}
		}
	}

	@Override
	protected void onClick(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		onClick();
	}

	@Override
	protected void onPress(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// The pressed tint is the same grey as the locked tint; the check stops presses from
		// changing a locked item's colours.
		if (!locked) {
			back.setColor(0.5f, 0.5f, 0.5f);
			levNumber.setColor(0.5f, 0.5f, 0.5f);
		}
	}

	@Override
	protected void onRelease(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Skipping this when locked keeps the locked grey from being reset to white.
		if (!locked) {
			back.setColor(1.0f, 1.0f, 1.0f);
			levNumber.setColor(1.0f, 1.0f, 1.0f);
		}
	}

	@Override
	protected void onClick() {
		if (!locked) {
			Settings.currentLevelPack = packNumber;
			activity.gotoLevelSelect();
		}
	}

	public float getWidth() {
		return back.getWidth();
	}

}
