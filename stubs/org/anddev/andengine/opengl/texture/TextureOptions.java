// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: how a texture would be sampled.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {

	public static final TextureOptions DEFAULT = new TextureOptions(false, false, false);
	public static final TextureOptions BILINEAR = new TextureOptions(true, false, false);
	public static final TextureOptions REPEATING_BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, true, true);

	public final boolean mBilinear, mRepeating, mPreMultipyAlpha;

	public TextureOptions(final boolean pBilinear, final boolean pRepeating, final boolean pPreMultiplyAlpha) {
		mBilinear = pBilinear;
		mRepeating = pRepeating;
		mPreMultipyAlpha = pPreMultiplyAlpha;
	}
}
