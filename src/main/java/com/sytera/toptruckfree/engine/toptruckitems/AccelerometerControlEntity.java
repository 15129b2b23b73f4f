package com.sytera.toptruckfree.engine.toptruckitems;

import com.sytera.sound.Sound;
import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.engine.ControlEntity;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.Font;

/**
 * The driving controls without the slider: the truck leans with the phone's tilt, unless a d-pad
 * key holds the lean.
 */
public class AccelerometerControlEntity extends ControlEntity {

	public AccelerometerControlEntity(int screenWidth, int screenHeight, Scene scene, float heightRatio, Sound sound,
			boolean b, TextureManager commonTexture, Font font, TextureManager levelTextures, boolean canUseControls) {
		super(screenWidth, screenHeight, scene, heightRatio, sound, b, commonTexture, levelTextures, null,
				canUseControls, false);
	}

	/**
	 * tilt: -1 to 1.
	 */
	@Override
	public void setLean(float tilt) {
		if (!keyLean)
			lean(tilt);
	}
}
