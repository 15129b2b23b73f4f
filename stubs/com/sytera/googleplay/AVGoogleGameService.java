// Stand-in for the Play Games service client, which is not available here. No server: sign-in
// succeeds on this device alone, and achievements and leaderboard scores are kept in memory.
package com.sytera.googleplay;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;

/**
 * One screen's Play Games connection. Every call is written to the log.
 */
public class AVGoogleGameService {
	private static final String TAG = "AVGoogleGameService";

	private boolean signedIn;
	private final HashSet<String> unlocked = new HashSet<String>();
	private final HashMap<String, Integer> increments = new HashMap<String, Integer>();
	private final HashMap<String, Float> scores = new HashMap<String, Float>();

	public AVGoogleGameService(Activity activity) {
	}

	public void signIn() {
		signedIn = true;
		Log.i(TAG, "signIn");
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void unlockAchievement(String id) {
		unlocked.add(id);
		Log.i(TAG, "unlockAchievement " + id);
	}

	/**
	 * Adds steps to an incremental achievement.
	 */
	public void incrementAchievement(String id, int steps) {
		Integer n = increments.get(id);
		increments.put(id, (n == null ? 0 : n) + steps);
		Log.i(TAG, "incrementAchievement " + id + " " + steps);
	}

	/**
	 * Keeps the last score sent to the leaderboard.
	 */
	public void updateLeaderboard(String id, float score) {
		scores.put(id, score);
		Log.i(TAG, "updateLeaderboard " + id + " " + score);
	}

	public void showAchievements() {
		Log.i(TAG, "showAchievements unlocked " + unlocked + " increments " + increments);
	}

	public void showLeaderboards() {
		Log.i(TAG, "showLeaderboards " + scores);
	}

	public boolean isUnlocked(String id) {
		return unlocked.contains(id);
	}

	/**
	 * The last score sent to the leaderboard, or null if none was.
	 */
	public Float getScore(String id) {
		return scores.get(id);
	}
}
