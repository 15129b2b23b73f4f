package com.sytera.toptruckfree;

/**
 * Where the levels are: level ids for the saved results, pack sizes, and each level's data file.
 */
public class LevelXMLIndex {

	/**
	 * Ids run on through the packs, 12 per pack: pack 4 level 1 is id 37.
	 */
	public static int getLevelID(int pack, int level) {
		return (pack - 1) * Settings.LEVELS_PER_PACK + level;
	}

	/**
	 * Packs up to 3 hold 3 levels, later packs 12.
	 */
	public static int getPackSize(int pack) {
		return pack <= 3 ? Settings.levelPackSize : Settings.LEVELS_PER_PACK;
	}

	/**
	 * The level's data file in the assets, such as "levels/4_1.xml" for pack 4 level 1.
	 */
	public static String getLevelFile(int pack, int level) {
		return "levels/" + pack + "_" + level + ".xml";
	}
}
