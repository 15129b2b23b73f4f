// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: a scene's plain background colour.
package org.anddev.andengine.entity.scene.background;

public class ColorBackground {

	private final float mRed, mGreen, mBlue, mAlpha;

	public ColorBackground(final float pRed, final float pGreen, final float pBlue) {
		this(pRed, pGreen, pBlue, 1);
	}

	public ColorBackground(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
		mAlpha = pAlpha;
	}
}
