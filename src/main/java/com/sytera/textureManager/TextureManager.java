/*
 * Loads one atlas image from the assets and reads its named regions from an XML resource into a
 * map, so callers build it once and then fetch regions by name.
 */
package com.sytera.textureManager;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * One atlas image from the assets and its named regions. The XML resource lists each region as
 * <region name="..." x="..." y="..." width="..." height="..."/>, in pixels of the image.
 */
public class TextureManager {

	private final BitmapTextureAtlas texture;
	private final HashMap<String, TextureRegion> regions = new HashMap<String, TextureRegion>();

	public TextureManager(String assetPath, int xmlResource, Context context, int width, int height) {
		// Uses the engine's default texture options.
		this(assetPath, xmlResource, context, width, height, TextureOptions.DEFAULT);
	}

	public TextureManager(String assetPath, int xmlResource, Context context, int width, int height,
			TextureOptions options) {
		texture = new BitmapTextureAtlas(width, height, options);
		// The image is placed at (0, 0), so the XML coordinates index straight into the image.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, context, assetPath, 0, 0);

		XmlResourceParser parser = context.getResources().getXml(xmlResource);
		try {
			// Only start tags named region count; every other element and event is stepped over.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("region")) {
					// A missing coordinate reads as 0, and a repeated name keeps the later region
					// because put replaces the earlier one.
					regions.put(parser.getAttributeValue(null, "name"), new TextureRegion(texture,
							parser.getAttributeIntValue(null, "x", 0), parser.getAttributeIntValue(null, "y", 0),
							parser.getAttributeIntValue(null, "width", 0), parser.getAttributeIntValue(null, "height", 0)));
				}
			}
		} catch (Exception e) {
			// Any exception while parsing becomes one IllegalArgumentException naming the asset,
			// so no half-filled manager is returned.
			throw new IllegalArgumentException("Bad texture regions for " + assetPath, e);
		} finally {
			// The parser is closed whether parsing succeeded or failed.
			parser.close();
		}
	}

	public BitmapTextureAtlas getTexture() {
		return texture;
	}

	/**
	 * Returns null for a name the XML does not list.
	 */
	public TextureRegion getTextureRegion(String name) {
		return regions.get(name);
	}
}
