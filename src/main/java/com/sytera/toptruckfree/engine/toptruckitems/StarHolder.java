package com.sytera.toptruckfree.engine.toptruckitems;

import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.screens.TopTruck;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Three stars in a row centred on the origin, earned ones lit. While the finish panel shows,
 * update() makes the earned stars pulse.
 */
public class StarHolder extends Entity {

	private final Sprite[] yes = new Sprite[3], no = new Sprite[3];
	private int stars;
	private float time;

	public StarHolder(TextureManager texture, TopTruck topTruck) {
		for (int i = 0; i < 3; i++) {
			no[i] = new Sprite(-130 + 90 * i, -40, texture.getTextureRegion("star no"));
			yes[i] = new Sprite(-130 + 90 * i, -40, texture.getTextureRegion("star yes"));
			attachChild(no[i]);
			attachChild(yes[i]);
		}
		setStars(0);
	}

	public void setStars(int n) {
		stars = n;
		for (int i = 0; i < 3; i++) {
			yes[i].setVisible(i < n);
			no[i].setVisible(i >= n);
		}
	}

	/**
	 * Called once a frame: each earned star swells and shrinks by a tenth, a little out of step
	 * with the one before.
	 */
	public void update() {
		time += 0.15f;
		for (int i = 0; i < stars; i++)
			yes[i].setScale(1 + 0.1f * (float) Math.sin(time - i));
	}
}
