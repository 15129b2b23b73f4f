// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: keeps the loaded textures.
package org.anddev.andengine.opengl.texture;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

import java.util.HashSet;

public class TextureManager {

	private final HashSet<BitmapTextureAtlas> mTextures = new HashSet<BitmapTextureAtlas>();

	public synchronized boolean loadTexture(final BitmapTextureAtlas pTexture) {
		return mTextures.add(pTexture);
	}
}
