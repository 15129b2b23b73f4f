package com.sytera.toptruckfree.engine;

import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.screens.TopTruck;
import com.sytera.ui.PressButton;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Pause panel centred on the screen with Resume, Restart and Main menu. The buttons are registered
 * once, here, and take touches only while the panel is attached. Presses only set flags, which
 * the owner polls.
 */
public class PauseEntity extends Entity {

	private final PressButton resumeBtn, restartBtn, menuBtn;
	private boolean resumePressed, restartPressed, menuPressed, usingControls;

	public PauseEntity(Font font, int screenHeight, int screenWidth, Scene scene, float heightRatio,
			TextureManager commonTexture, TopTruck topTruck) {
		setPosition(screenWidth / 2f, screenHeight / 2f);
		setScale(heightRatio);

		Sprite back = new Sprite(0, 0, commonTexture.getTextureRegion("pause back"));
		back.setPosition(-back.getWidth() / 2, -back.getHeight() / 2);
		attachChild(back);

		TextureRegion region = commonTexture.getTextureRegion("pause option");
		resumeBtn = add(new ControlEntity.LiveButton(0, 0, region, topTruck, false) {
			public void onClick() {
				resumePressed = true;
			}
		}, font, "Resume", scene, 0);
		restartBtn = add(new ControlEntity.LiveButton(0, 0, region, topTruck, false) {
			public void onClick() {
				restartPressed = true;
			}
		}, font, "Restart", scene, 1);
		menuBtn = add(new ControlEntity.LiveButton(0, 0, region, topTruck, false) {
			public void onClick() {
				menuPressed = true;
			}
		}, font, "Main menu", scene, 2);
	}

	/**
	 * Places the button in its row, labels it (the art has no words) and registers it.
	 */
	private PressButton add(PressButton button, Font font, String label, Scene scene, int row) {
		button.setPosition(-button.getWidth() / 2, -135 + row * 93);
		Text text = new Text(0, 0, font, label);
		text.setScale(0.8f);
		text.setPosition((button.getWidth() - text.getWidth()) / 2, (button.getHeight() - text.getHeight()) / 2);
		button.attachChild(text);
		attachChild(button);
		scene.registerTouchArea(button);
		return button;
	}

	/**
	 * true once the panel is driven by keys; the highlighted button itself is the owner's.
	 */
	public void setIsUsingControls(boolean b) {
		usingControls = b;
	}

	public boolean getPressed() {
		return resumePressed;
	}

	public void setPressed(boolean b) {
		resumePressed = b;
	}

	public boolean getRestartPressed() {
		return restartPressed;
	}

	public void setRestartPressed(boolean b) {
		restartPressed = b;
	}

	public boolean getMenuPressed() {
		return menuPressed;
	}

	public void setMenuPressed(boolean b) {
		menuPressed = b;
	}

	public PressButton getResumeBtn() {
		return resumeBtn;
	}

	public PressButton getRestartBtn() {
		return restartBtn;
	}

	public PressButton getMenuBtn() {
		return menuBtn;
	}
}
