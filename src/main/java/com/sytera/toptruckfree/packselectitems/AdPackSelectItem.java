/*
 * Shows a scroll-view entry that advertises another game and opens its store page through
 * MoreGames.openStore when tapped. The two-argument constructor uses the "toptruck" image. The
 * three-argument one uses a scaled "bikemania" image and a different store package. The
 * ScrollViewItem touch callbacks tint the sprite grey while it is pressed and restore it on
 * release or after a drift of more than 10 units.
 */
package com.sytera.toptruckfree.packselectitems;

import com.sytera.games.MoreGames;
import com.sytera.scrollView.ScrollViewItem;
import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.screens.PackSelectScreen;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class AdPackSelectItem extends ScrollViewItem {

	private Sprite back;

	private PackSelectScreen pack;

	private boolean link = false;

	public AdPackSelectItem(TextureManager textures, PackSelectScreen activity) {
		super();
		this.pack = activity;

		String image = "toptruck";

		TextureRegion backTex = textures.getTextureRegion(image);
		back = new Sprite(-60, -20, backTex);

		attachChild(back);

	}

	public AdPackSelectItem(TextureManager textures, PackSelectScreen activity,
			boolean linkItem) {
		super();

		// link becomes true whatever value linkItem holds; the choice of constructor alone picks
		// the store target.
		link = true;

		this.pack = activity;

		String image = "bikemania";

		TextureRegion backTex = textures.getTextureRegion(image);
		back = new Sprite(10, -80, backTex);
		back.setScale(0.7f);
		attachChild(back);

	}

	/**
	 * This only changes the tint and stores no lock flag, so onClick still opens the store after
	 * setState(true).
	 */
	public void setState(boolean locked) {
		if (locked == true) {
			back.setColor(0.5f, 0.5f, 0.5f);
		} else {
			back.setColor(1.0f, 1.0f, 1.0f);
		}
	}

	public boolean contains(float pX, float pY) {
		return back.contains(pX, pY);
	}

	@Override
	protected void onMove(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Once the finger moves more than 10 units on either axis from touchX/touchY, the touch is
		// cancelled, so scrolling the list isn't treated as a tap.
		if (Math.abs(pSceneTouchEvent.getX() - this.touchX) > 10
				|| Math.abs(pSceneTouchEvent.getY() - this.touchY) > 10) {
			touching = false;
			back.setColor(1.0f, 1.0f, 1.0f);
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
		back.setColor(0.5f, 0.5f, 0.5f);
	}

	@Override
	protected void onRelease(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		back.setColor(1.0f, 1.0f, 1.0f);
	}

	@Override
	protected void onClick() {

		if (link) {
			MoreGames.openStore(pack, "com.sytera.bikemaniafree");
		} else {
			MoreGames.openStore(pack, "com.sytera.toptruck");
		}

	}

	public float getWidth() {
		return back.getWidth();
	}

}
