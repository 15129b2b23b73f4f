package com.sytera.toptruckfree.engine;

import com.sytera.textureManager.TextureManager;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * One tutorial hint over the game: 1 reverse, 2 lean, 3 drive. Each new overlay teaches the next
 * stage, from 1 round to 3, so replays go through all three.
 */
public class TutorialEntity extends Entity {

	private static final String[] ART = { "tutorial reverse", "tutorial lean", "tutorial drive" };
	private static int shown = 0;
	private final int stage;

	public TutorialEntity(TextureManager controlTextures, int screenWidth, int screenHeight) {
		stage = shown++ % 3 + 1;
		float r = screenHeight / 480f;
		Sprite hint = new Sprite(0, 0, controlTextures.getTextureRegion(ART[stage - 1]));
		ControlEntity.put(this, hint, (screenWidth - hint.getWidth() * r) / 2, screenHeight * 0.3f, r);
	}

	public int getStage() {
		return stage;
	}
}
