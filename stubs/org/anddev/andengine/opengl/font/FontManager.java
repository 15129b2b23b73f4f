// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: keeps the loaded fonts.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {

	private final ArrayList<Font> mFonts = new ArrayList<Font>();

	public synchronized void loadFont(final Font pFont) {
		mFonts.add(pFont);
	}
}
