// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: a scene's plain background colour,
// which nothing draws here.
package org.anddev.andengine.entity.scene.background;

public class ColorBackground {

	public ColorBackground(final float pRed, final float pGreen, final float pBlue) {
	}

	public ColorBackground(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
	}
}
