/*
 * Holds game-wide constants and mutable static state shared across screens, such as the current
 * level and pack, the crowd thresholds that decide stars and the shared GameData instance.
 */
package com.sytera.toptruckfree;

public class Settings {

    public static final boolean DEBUG_LEVEL_LINES = false;
    public static final String PREFS_NAME = "Settings";
    public static final long PRELOADER_TIME = 4000;
    public static boolean skipLevelSelect = false;
    public static int levelUpTo = 0;
    public static int currentLevel = 1;
    public static int currentLevelPack = 1;
    public static final int LEVELS_PER_PACK = 12;
    public static boolean SHOW_FPS = false;
    public static boolean shownPreloader = false;
    /**
     * crowdb1 to crowdb3 are the crowdCurrent values needed for one to three stars in
     * GameData.getStarsForCurrentLevel.
     */
    public static float crowdb1;
    public static float crowdb2;
    public static float crowdb3;
    public static float crowdCurrent;
    public static float crowdMax;
    public static float crowdRate;
    public static GameData gameData;
    public static boolean playingVideo = false;
    public static final int MAX_PACKS = 8;
    public static final int MAX_LEVELS = 3;
    public static final int levelPackSize = 3;
    

}
