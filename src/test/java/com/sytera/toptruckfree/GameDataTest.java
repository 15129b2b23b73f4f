package com.sytera.toptruckfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Level results are kept in SQLite through GameData and DataBaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Waits for GameData's writing thread until a new GameData reads that time for the level. */
	private GameData waitForTime(int level, int time) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			GameData read = new GameData(context);
			if (read.getLevelData(level) != null && read.getLevelData(level).getTime() == time)
				return read;
			Thread.sleep(10);
		}
		throw new AssertionError("level " + level + " not saved with time " + time);
	}

	@Test
	public void savedResultSurvivesWithBestStars() throws Exception {
		GameData data = new GameData(context);
		assertEquals(-1, data.getStarsForCompletedLevel(40));
		assertTrue(data.setLevelTime(40, 9000, 3));
		data = waitForTime(40, 9000);
		assertEquals(3, data.getStarsForCompletedLevel(40));
		data.setLevelTime(40, 7000, 1); // a worse run on the next start
		waitForTime(40, 7000);
		data.getStarsForCompletedLevel(40); // holds the writer's lock until it has also written the stars
		assertEquals(3, data.getLevelData(40).getStars()); // the list in memory keeps the best too
		data = new GameData(context);
		assertEquals(3, data.getStarsForCompletedLevel(40));
		assertEquals(3, data.getLevelData(40).getStars());
		assertEquals(7000, data.getLevelData(40).getTime());
	}
}
