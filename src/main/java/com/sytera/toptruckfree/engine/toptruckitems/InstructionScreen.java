/*
 * Builds the level's instructions overlay in screen pixels, scaled by screen height over 480, with
 * the picture lifted above centre and the button just below it; only the button takes touches, and
 * it takes them from the HUD rather than the scene.
 */
package com.sytera.toptruckfree.engine.toptruckitems;

import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.engine.ControlEntity;
import com.sytera.toptruckfree.screens.TopTruck;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * The instructions picture with a button under it, on the given HUD. The button hands both to
 * TopTruck.removeInstructions, which takes them away and starts the pan.
 */
public class InstructionScreen extends Entity {

	private final Sprite back, button;

	public InstructionScreen(TextureManager controlTextures, HUD hud, final TopTruck topTruck, int screenWidth,
			int screenHeight) {
		float r = screenHeight / 480f;
		back = new Sprite(0, 0, controlTextures.getTextureRegion("instructions"));
		// Scaling about the top-left corner keeps getX and getY at that corner, so centring
		// subtracts the scaled width, getWidth() * r; on a 720-high screen r is 1.5.
		back.setScaleCenter(0, 0);
		back.setScale(r);
		back.setPosition((screenWidth - back.getWidth() * r) / 2, (screenHeight - back.getHeight() * r) / 2 - 40 * r);
		attachChild(back);

		button = new ControlEntity.LiveButton(0, 0, controlTextures.getTextureRegion("instructions button"), topTruck,
				false) {
			public void onClick() {
				topTruck.removeInstructions(getBack(), getButton());
			}
		};
		button.setScaleCenter(0, 0);
		button.setScale(r);
		button.setPosition((screenWidth - button.getWidth() * r) / 2, back.getY() + (back.getHeight() + 5) * r);
		attachChild(button);
		hud.registerTouchArea(button);
	}

	public Sprite getBack() {
		return back;
	}

	public Sprite getButton() {
		return button;
	}
}
