// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves: a text whose size is measured with
// its font.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;

public class Text extends RectangularShape {

	private final Font mFont;
	private String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		updateText(pText);
	}

	protected void updateText(final String pText) {
		mText = pText;
		final String[] lines = pText.split("\n");
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, mFont.getStringWidth(line));
		}
		setSize(width, lines.length * mFont.getLineHeight());
	}

	public String getText() {
		return mText;
	}
}
