package com.sytera.toptruckfree.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The settings screen (issue 9): touch, d-pad and leaving it save the "Settings" preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	private final ActivityController<SettingsScreen> controller = Robolectric.buildActivity(SettingsScreen.class).setup();
	private final SettingsScreen activity = controller.get();

	/** A touch on the render surface, in screen px; then a few frames run. */
	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		activity.findViewById(android.R.id.content).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Leaves the finished screen as Android would and returns what it saved. */
	private SharedPreferences leave() {
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		return activity.getSharedPreferences("Settings", 0);
	}

	@Test
	public void draggedMusicSliderIsSavedByMainMenu() {
		// the music knob (value 0.5) is dragged a quarter of the track to the left
		touch(MotionEvent.ACTION_DOWN, 330, 317);
		touch(MotionEvent.ACTION_MOVE, 320, 317);
		touch(MotionEvent.ACTION_MOVE, 309, 317);
		touch(MotionEvent.ACTION_UP, 309, 317);
		tap(400, 365); // Main menu
		SharedPreferences prefs = leave();
		assertEquals(0.25f, prefs.getFloat("bgm", -1), 0.01f);
		assertEquals(0.5f, prefs.getFloat("sfx", -1), 0.01f);
		assertEquals(0.5f, prefs.getFloat("sensitivity", -1), 0.01f);
		assertEquals(false, prefs.getBoolean("accell", true));
	}

	@Test
	public void controlToggleIsSavedByBackKey() {
		tap(250, 170); // "accelerometer"
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(leave().getBoolean("accell", false));
	}

	@Test
	public void dpadChangesSliderTogglesAndPressesMainMenu() {
		key(KeyEvent.KEYCODE_DPAD_DOWN); // music
		key(KeyEvent.KEYCODE_DPAD_DOWN); // effects
		key(KeyEvent.KEYCODE_DPAD_UP); // music
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		for (int i = 0; i < 3; i++)
			key(KeyEvent.KEYCODE_DPAD_DOWN); // control toggle
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_DOWN); // Main menu
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		SharedPreferences prefs = leave();
		assertEquals(0.4f, prefs.getFloat("bgm", -1), 0.01f);
		assertEquals(0.5f, prefs.getFloat("sfx", -1), 0.01f);
		assertTrue(prefs.getBoolean("accell", false));
	}
}
