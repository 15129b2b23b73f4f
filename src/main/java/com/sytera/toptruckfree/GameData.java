/*
 * Keeps an in-memory list of per-level results loaded from the Levels table and answers progress
 * questions from it. The constructor reads every row once, and setLevelTime then adds or updates
 * both the list and the table, running the SQL on a new thread. Calls that go through the helper
 * are synchronized on it. A level counts as played once it has a row, and the pack queries take
 * level ids to run consecutively from 1, LEVELS_PER_PACK to a pack.
 */
package com.sytera.toptruckfree;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class GameData {
	private final ArrayList<LevelData> levelData = new ArrayList<LevelData>(0);

	private final DataBaseHelper database;

	public GameData(Context context) {
		database = new DataBaseHelper(context);
		Cursor c = null;
		synchronized (database) {
			c = database.getReadableDatabase().query("Levels", DataBaseHelper.TABLE_COLUMNS, null, null,
					null, null, null);
		}
		if (c != null) {
			int idColIndex = c.getColumnIndex("id");
			int starColIndex = c.getColumnIndex("stars");
			int timeColIndex = c.getColumnIndex("time");
			if (c.moveToFirst()) {
				do {
					int id = c.getInt(idColIndex);
					int stars = c.getInt(starColIndex);
					int time = c.getInt(timeColIndex);

					levelData.add(new LevelData(id, time, stars));

				} while (c.moveToNext());
			}
		}
		c.close();
	}

	public LevelData getLevelData(int id) {
		for (int i = 0; i < levelData.size(); i++) {
			if (levelData.get(i).getID() == id) {
				return levelData.get(i);
			}
		}
		return null;
	}

	public boolean unlockedLevel(int thisLevel) {
		for (int i = 0; i < levelData.size(); i++) {
			// A level is unlocked when the level before it has a row; for example, rows for ids 1
			// and 2 make thisLevel 2 and 3 return true.
			if (levelData.get(i).getID() + 1 == thisLevel) {
				return true;
			}
			
		}
		return false;
	}

	public boolean completedLevel(int thisLevel) {
		// Looks for a row with the next id, so thisLevel 4 returns true only if level 5 has a row.
		thisLevel = thisLevel + 1;
		for (int i = 0; i < levelData.size(); i++) {
			if (levelData.get(i).getID() == thisLevel) {
				return true;
			}
		}
		return false;
	}

	public void saveData() {
	}

	public boolean setLevelTime(final int level, final long duration, final int stars) {

		// The table is read directly for the stored stars, and bestStars keeps the higher of
		// stored and new, so a worse replay never lowers the stars written to the table; time, by
		// contrast, is overwritten with this run's value.
		int storedStars = database.getStarsForLevel(level);
		boolean hasRow = false;
		int bestStars = stars;
		if (storedStars > stars) {
			bestStars = storedStars;
		}

		for (int i = 0; i < levelData.size(); i++) {
			if (levelData.get(i).getID() == level) {
				hasRow = true;
				break;
			}
		}
		
		if (!hasRow) {
			levelData.add(new LevelData(level, (int) duration, stars));
			final int finalBestStars = bestStars;
			final Runnable r = new Runnable() {
				public void run() {
					synchronized (database) {
						database.getWritableDatabase().execSQL(
								"INSERT INTO Levels(id, stars, time) VALUES (" + level + ","
								+ finalBestStars+ "," + duration + ")");

					}

				}
			};

			// The row joins the list at once but reaches the table on a separate thread, so the
			// table can briefly lag the list.
			new Thread(r).start();
			return true;
		} else {

			int pos = 0;
			for (int i = 0; i < levelData.size(); i++) {
				if (levelData.get(i).getID() == level) {
					pos = i;
					break;
				}
			}

			final int finalPos = pos;
			final int finalBestStars = bestStars;
			// Unlike the insert path, here the list entry is changed inside the background thread,
			// under the same lock as the two UPDATE statements.
			Runnable r = new Runnable() {
				public void run() {
					synchronized (database) {
						// both keep this run's time and the best stars
						levelData.get(finalPos).setTime((int) duration);
						levelData.get(finalPos).setStars(finalBestStars);
						database.getWritableDatabase().execSQL(
								"UPDATE Levels SET time = '" + (int) duration
										+ "' WHERE id = '" + level + "'");
						database.getWritableDatabase().execSQL(
								"UPDATE Levels SET stars = '" + finalBestStars
										+ "' WHERE id = '" + level + "'");
						System.out.println("UPDATE Levels SET stars = '" + finalBestStars
										+ "' WHERE id = '" + level + "'");

					}

				}
			};

			new Thread(r).start();
			return true;
		}
	}

	public int getStarsForCompletedLevel(int level) {
		synchronized (database) {
		 return database.getStarsForLevel(level);
		}
	}
	
	public int getTotalStars() {
		int total = 0;
		// Sums stars for ids from the first level of pack 4 up to, but not including, the first
		// level of pack 8, skipping any result of -1.
		for (int i = LevelXMLIndex.getLevelID(4, 1); i<LevelXMLIndex.getLevelID(8, 1); i++) {
			int stars = getStarsForCompletedLevel(i);
			if (stars != -1)
				total += stars;
		}
		return total;
	}
	public int getStarsForCurrentLevel () {
		// Thresholds are checked from highest to lowest, so crowdCurrent 70 with crowdb1 30,
		// crowdb2 60 and crowdb3 90 gives 2 stars.
		if (Settings.crowdCurrent >= Settings.crowdb3) {
			return 3;
		}
		if (Settings.crowdCurrent >= Settings.crowdb2) {
			return 2;
		}
		if (Settings.crowdCurrent >= Settings.crowdb1) {
			return 1;
		}
		return 0;
	}

	public int get3StarredLevels() {
		int num3 = 0;
		for (int i = 0; i < levelData.size(); i++) {
			if (levelData.get(i) != null) {
				if (levelData.get(i).getStars() == 3) {
					num3++;

				}
			}
		}
		return num3;
	}

	public float getTimeForPack(int levelPack) {
		float totalTime = 0;
		// levelID is the id just before the pack's first level, so pack 2 with 12 levels per pack
		// checks ids 13 to 24.
		int levelID = (levelPack - 1) * Settings.LEVELS_PER_PACK;
		for (int i = 1; i <= Settings.LEVELS_PER_PACK; i++) {
			LevelData d = getLevelData(levelID + i);
			if (d != null) {
				int time = d.getTime();
				// A missing level, or a time of 0 or less, makes the whole pack report -1 instead
				// of a partial sum.
				if (time > 0) {
					totalTime += time;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}
		return totalTime;
	}

	public boolean hasCompletedPack(final int levelPack) {
		int levelID = (levelPack - 1) * Settings.LEVELS_PER_PACK;
		for (int i = 1; i <= Settings.LEVELS_PER_PACK; i++) {
			LevelData d = getLevelData(levelID + i);
			if (d != null) {
				int time = d.getTime();
				if (time <= 0) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;

	}

	public int getPackStars(final int levelPack) {
		int levelID = (levelPack - 1) * Settings.LEVELS_PER_PACK;
		int totalStars = 0;
		for (int i = 1; i <= Settings.LEVELS_PER_PACK; i++) {
			LevelData d = getLevelData(levelID + i);
			// Unlike the time checks, a missing level here just adds nothing.
			if (d != null) {
				totalStars += d.getStars();
			}
		}
		return totalStars;
	}
}
