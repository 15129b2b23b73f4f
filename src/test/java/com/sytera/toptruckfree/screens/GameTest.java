/*
 * Drives the real game activity end to end: each test stores a pack and level, builds TopTruck,
 * steps the main looper in 33 ms frames until the loading scene is replaced, then plays with key
 * events handed straight to the activity and touches dispatched to the render surface. Helpers
 * find entities by class in the scene tree, read the truck's body from fixed child positions,
 * reach private fields by reflection and poll SQLite because saves land on another thread.
 */
package com.sytera.toptruckfree.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sytera.toptruckfree.DataBaseHelper;
import com.sytera.toptruckfree.R;
import com.sytera.toptruckfree.Settings;
import com.sytera.toptruckfree.engine.*;
import com.sytera.toptruckfree.engine.toptruckitems.*;
import com.sytera.ui.PressButton;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.text.ChangeableText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The game screen as the program starts it: TopTruck on a landscape phone (800 x 480), driven by keys and touches on
 * its render surface, frames of 33 ms on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Android key codes: 23 is DPAD_CENTER, which drives, 99 is BUTTON_X, which slows the truck,
	 * and 21 and 22 are DPAD_LEFT and DPAD_RIGHT, which lean.
	 */
	private static final int CENTRE = 23, X = 99, LEFT = 21, RIGHT = 22;
	private final Context app = RuntimeEnvironment.getApplication();
	private final ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ActivityController<TopTruck> controller;
	private TopTruck game;

	@Before
	public void setUp() throws Exception {
		// Static fields outlive a test in Robolectric's shared JVM, so the saved-data holder and
		// the truck-select flag are cleared first.
		Settings.gameData = null;
		TruckSelect.fromGame = false;
		// Every data source reports 60 s and prepares at once; each created player is kept in
		// order, the idle loop first and the music second.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Starts the game at the saved level and waits until the game scene is in. */
	private void start(int pack, int level) throws Exception {
		// commit writes before the activity is built, so the game reads this pack and level.
		app.getSharedPreferences("Settings", 0).edit().putInt("levelpack", pack).putInt("level", level).commit();
		controller = Robolectric.buildActivity(TopTruck.class).setup();
		game = controller.get();
		Object loader = game.getEngine().getScene();
		// Up to 6000 frames, each with a 2 ms real sleep, so about 12 s of waiting at most; the
		// loop ends once the engine's scene is no longer the one shown at start.
		for (int i = 0; i < 6000 && game.getEngine().getScene() == loader; i++) {
			frames(1);
			Thread.sleep(2); // the resources load on a thread of their own
		}
		assertNotSame(loader, game.getEngine().getScene());
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++)
			ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
	}

	private void key(int code, boolean down) {
		// The handlers are called directly, so no key dispatch happens; the event carries only its
		// action and code.
		KeyEvent e = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
		if (down)
			game.onKeyDown(code, e);
		else
			game.onKeyUp(code, e);
	}

	private void press(int code) {
		key(code, true);
		key(code, false);
		frames(1);
	}

	/** A touch on the render surface, at scene pixels (the camera matches the screen). */
	private void touch(int action, float x, float y) {
		ViewGroup frame = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// The content view's first child's first child is taken as the render surface; down and
		// event times are 0.
		frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	private void tap(RectangularShape s) {
		// The shape's centre in scene coordinates, which equal screen pixels because the camera
		// matches the screen.
		float[] p = s.convertLocalToSceneCoordinates(s.getWidth() / 2, s.getHeight() / 2);
		tap(p[0], p[1]);
	}

	private <T> T find(Class<T> c) {
		return find(game.getEngine().getScene(), c);
	}

	/**
	 * Depth first in child order; the first match wins and null means none.
	 */
	private static <T> T find(Entity e, Class<T> c) {
		if (c.isInstance(e))
			return c.cast(e);
		for (int i = 0; i < e.getChildCount(); i++) {
			T t = find(e.getChild(i), c);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The world layer, the scene's second child; the truck's body is its third sprite from the end. */
	private Entity truck() {
		Entity layer = game.getEngine().getScene().getChild(1);
		// Depends on the world layer's child order: the body is the third child from the end.
		return layer.getChild(layer.getChildCount() - 3);
	}

	private float view() {
		return game.getEngine().getScene().getChild(1).getX();
	}

	/** How far the truck's body moves right in n frames, in pixels. */
	private float moved(int n) {
		float x = truck().getX();
		frames(n);
		return truck().getX() - x;
	}

	private static Object get(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private SoundPool pool() throws Exception {
		return (SoundPool) get(get(game, "sound"), "sounds");
	}

	/** Holds drive until the finish panel shows. */
	private LevelCompleteEntity driveToFinish() {
		key(CENTRE, true);
		// At most 900 frames, about 30 s of game time; returns null if the panel never shows.
		for (int i = 0; i < 900 && find(LevelCompleteEntity.class) == null; i++)
			frames(1);
		key(CENTRE, false);
		return find(LevelCompleteEntity.class);
	}

	/** The stars the finish panel lights (StarHolder: an unlit and a lit star for each). */
	private int shownStars(LevelCompleteEntity done) {
		Entity holder = done.getChild(4);
		int n = 0;
		// StarHolder attaches each unlit star before its lit one, so odd children 1, 3 and 5 are
		// the lit stars.
		for (int i = 1; i < 6; i += 2)
			n += holder.getChild(i).isVisible() ? 1 : 0;
		return n;
	}

	/** The level's saved column once it is no longer old (GameData writes on a thread of its own); -1: no row. */
	private int saved(int id, String column, int old) throws Exception {
		DataBaseHelper db = new DataBaseHelper(app);
		int v = old;
		// Polls up to 200 times, 10 ms apart, until the value differs from old; a value that never
		// changes comes back as old.
		for (int i = 0; i < 200 && v == old; i++, Thread.sleep(10)) {
			Cursor c = db.getReadableDatabase().rawQuery("SELECT " + column + " FROM Levels WHERE id = ?", new String[] { "" + id });
			v = c.moveToFirst() ? c.getInt(0) : -1;
			c.close();
		}
		db.close();
		return v;
	}

	@Test
	public void panShowsTheLevelUntilATouchSkipsIt() throws Exception {
		start(4, 2);
		assertEquals("Level 2", find(ChangeableText.class).getText());
		// Before any touch the pan already moves the world layer, and no controls are shown yet.
		float view = view();
		frames(5);
		assertNotEquals(view, view(), 0.1f);
		assertNull(find(ControlEntity.class));
		tap(100, 100);
		assertNotNull(find(ControlEntity.class));
		assertNull(find(ChangeableText.class));
	}

	@Test
	public void levelOneShowsInstructionsWhoseButtonStartsThePan() throws Exception {
		start(4, 1);
		InstructionScreen instructions = find(game.getEngine().getCamera().getHUD(), InstructionScreen.class);
		float view = view();
		tap(100, 100);
		frames(10);
		assertEquals(view, view(), 0);
		tap((RectangularShape) instructions.getButton());
		frames(5);
		assertNull(instructions.getButton().getParent());
		assertNotEquals(view, view(), 0.1f);
		assertEquals("Level 1", find(ChangeableText.class).getText());
		frames(80);
		assertNotNull(find(ControlEntity.class));
		assertNull(find(ChangeableText.class));
	}

	@Test
	public void finishShowsThePanelSavesTheRunAndSendsAchievements() throws Exception {
		// earlier 3-star runs of the rest of pack 4, so this first finish of level 1 completes it
		DataBaseHelper db = new DataBaseHelper(app);
		// Rows 38 to 48, each with three stars and 99000, so level 1 of pack 4, row 37, is the
		// only one missing.
		for (int id = 38; id <= 48; id++)
			db.getWritableDatabase().execSQL("INSERT INTO Levels VALUES (?,3,99000)", new Object[] { id });
		db.close();
		start(4, 1);
		// Two d-pad presses take the game past the instructions and the pan before driving starts.
		press(CENTRE);
		press(CENTRE);
		long begin = SystemClock.uptimeMillis();
		key(CENTRE, true);
		frames(100);
		// BACK pauses and resumes; the pause is not play time
		press(KeyEvent.KEYCODE_BACK);
		assertNotNull(find(PauseEntity.class));
		frames(90);
		press(KeyEvent.KEYCODE_BACK);
		assertNull(find(PauseEntity.class));
		LevelCompleteEntity done = driveToFinish();
		// 91 frames of 33 ms are paused time: the frame run by the first BACK's press and the 90
		// after it; the second BACK's frame runs unpaused.
		long played = SystemClock.uptimeMillis() - begin - 91 * 33;

		assertSame(game.getEngine().getScene(), done.getParent());
		assertEquals(3, shownStars(done));
		assertEquals(Settings.gameData.getStarsForCurrentLevel(), shownStars(done));
		float size = done.getChild(4).getChild(1).getScaleX();
		frames(1);
		assertNotEquals(size, done.getChild(4).getChild(1).getScaleX(), 1e-4); // the lit stars pulse
		// The saved time must replace 99000 and match the played time within 100 ms.
		assertEquals(played, saved(37, "time", 99000), 100);
		assertEquals(3, saved(37, "stars", -1));
		for (String a : new String[] { "complete_level_1", "complete_level_1_with_3_stars", "complete_pack_1",
				"complete_pack_1_with_3_stars" })
			assertTrue(a, game.getGooglePlay().isUnlocked("achievement_" + a));
		assertNotNull(game.getGooglePlay().getScore(game.getString(R.string.leaderboard_pack_1_total_time)));
	}

	@Test
	public void crushAndPickupOverAGapRaiseTheCrowdWithTheirSoundsAndTheCrowdFallsOtherwise() throws Exception {
		start(4, 9);
		tap(100, 100);
		frames(5);
		assertEquals(0, Settings.crowdCurrent, 0);
		key(CENTRE, true);
		for (int i = 0; i < 200 && Settings.crowdCurrent == 0; i++)
			frames(1);
		key(CENTRE, false);
		assertTrue(Settings.crowdCurrent > 19); // the hut
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.hutcrush)
				|| shadowOf(pool()).wasResourcePlayed(R.raw.hutcrushyeah));
		float crowd = Settings.crowdCurrent;
		frames(10);
		// With nothing happening the crowd falls by crowdRate each frame, so 10 frames take 10 *
		// crowdRate off.
		assertEquals(crowd - 10 * Settings.crowdRate, Settings.crowdCurrent, 1e-3);

		// the level's first good pickup floats over the gap from 100.8 to 106.1 m; the jump at full speed meets it
		key(CENTRE, true);
		for (int i = 0; i < 600 && !shadowOf(pool()).wasResourcePlayed(R.raw.pickup); i++) {
			crowd = Settings.crowdCurrent;
			frames(1);
		}
		// crowd is read before each frame, so the pickup frame shows one frame's fall plus 15.
		assertEquals(crowd - Settings.crowdRate + 15, Settings.crowdCurrent, 1e-3);
	}

	@Test
	public void aTruckOnItsRoofIsDeadAndResetPutsItBackAndTheThirdResetOffersTrucks() throws Exception {
		start(4, 2);
		tap(100, 100);
		float startX = truck().getX();
		ControlEntity controls = find(ControlEntity.class);
		PressButton reset = controls.getRestartButton();
		key(CENTRE, true);
		key(LEFT, true);
		// 100 frames of drive with a left lean put the truck on its roof; the reset button's alpha
		// then changes from frame to frame and drops below 1.
		frames(100);
		key(CENTRE, false);
		key(LEFT, false);
		frames(1);
		float alpha = reset.getAlpha();
		frames(1);
		assertTrue(Math.min(alpha, reset.getAlpha()) < 1 && alpha != reset.getAlpha());
		tap(reset);
		assertEquals(startX, truck().getX(), 0.5f);
		frames(2);
		assertEquals(1, reset.getAlpha(), 0);
		TruckBuy offer = find(TruckBuy.class);
		// The second reset leaves the offer hidden; the third shows it, and while it shows, drive
		// does not move the truck.
		tap(reset);
		assertFalse(offer.isVisible());
		tap(reset);
		assertTrue(offer.isVisible());
		key(CENTRE, true);
		frames(20);
		assertEquals(startX, truck().getX(), 0.5f);
		// The offer's second child closes it, after which drive moves the truck more than 10 px.
		tap((RectangularShape) offer.getChild(1));
		assertFalse(offer.isVisible());
		frames(20);
		assertTrue(truck().getX() > startX + 10);
	}

	@Test
	public void pauseResumesRestartsOrLeavesAsThePanelSays() throws Exception {
		start(4, 2);
		tap(100, 100);
		float startX = truck().getX();
		ControlEntity controls = find(ControlEntity.class);
		PressButton pause = null;
		for (int i = 0; i < controls.getChild(0).getChildCount(); i++) {
			Entity e = controls.getChild(0).getChild(i);
			// The pause button is the PressButton in the controls' first child that is neither
			// home nor restart; if there are several, the last one wins.
			if (e instanceof PressButton && e != controls.getHomeButton() && e != controls.getRestartButton())
				pause = (PressButton) e;
		}
		key(CENTRE, true);
		frames(20);
		tap(pause);
		PauseEntity panel = find(PauseEntity.class);
		assertNull(controls.getParent());
		float x = truck().getX();
		frames(20);
		assertEquals(x, truck().getX(), 0);
		tap(panel.getResumeBtn());
		assertNull(panel.getParent());
		frames(10);
		assertTrue(truck().getX() > x + 10);

		tap(pause);
		tap(panel.getRestartBtn());
		assertNull(panel.getParent());
		assertEquals(startX, truck().getX(), 0.5f);
		// Restart puts the truck back within half a pixel and clears the crowd.
		assertEquals(0, Settings.crowdCurrent, 0);

		tap(pause);
		assertFalse(game.isFinishing());
		tap(panel.getMenuBtn());
		assertTrue(game.isFinishing());
	}

	@Test
	public void pedalsSliderAndKeysDriveAndLeanTheTruck() throws Exception {
		start(4, 2);
		tap(100, 100);
		// Holding the slider's right end leans the truck by more than a degree; dragging to 260
		// leans it the other way.
		touch(MotionEvent.ACTION_DOWN, 540, 440); // the slider's right end
		frames(20);
		float lean = truck().getRotation();
		assertTrue(lean > 1);
		touch(MotionEvent.ACTION_MOVE, 260, 440);
		frames(20);
		assertTrue(truck().getRotation() < -1);
		touch(MotionEvent.ACTION_UP, 260, 440);

		touch(MotionEvent.ACTION_DOWN, 740, 420); // go
		frames(30);
		float speed = moved(5);
		assertTrue(speed > 5);
		touch(MotionEvent.ACTION_UP, 740, 420);
		touch(MotionEvent.ACTION_DOWN, 60, 420); // back
		frames(15);
		// The back pedal must cut the five-frame travel by more than 10 px against the go pedal's.
		assertTrue(moved(5) < speed - 10);
		touch(MotionEvent.ACTION_UP, 60, 420);

		key(CENTRE, true);
		frames(30);
		key(CENTRE, false);
		speed = moved(5);
		key(X, true);
		frames(15);
		assertTrue(moved(5) < speed - 10);

		// the settings slider's lowest sensitivity still leans, less than the default
		app.getSharedPreferences("Settings", 0).edit().putFloat("sensitivity", 0).commit();
		start(4, 2);
		tap(100, 100);
		key(RIGHT, true);
		frames(20);
		assertTrue(truck().getRotation() > 0.5 && truck().getRotation() < lean - 0.5);
	}

	@Test
	public void settingsChooseTheAccelerometerAndSetSensitivityAndVolumes() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Without this the shadow sensor manager has no accelerometer to offer; the accell
		// preference then picks AccelerometerControlEntity.
		shadowOf(sensors).addSensor(accelerometer);
		app.getSharedPreferences("Settings", 0).edit().putBoolean("accell", true).putFloat("sensitivity", 0.8f)
				.putFloat("sfx", 0.3f).putFloat("bgm", 0.7f).commit();
		start(4, 2);
		tap(100, 100);
		assertNotNull(find(AccelerometerControlEntity.class));
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 4, 0, 0 }).build());
		frames(20);
		// about 3 degrees; 2.3 at the default sensitivity, 0.5, and 1.2 at 0
		assertTrue(truck().getRotation() > 2.7 && truck().getRotation() < 4);
		key(CENTRE, true);
		frames(2);
		// The rev effect plays at the stored sfx volume, 0.3, the idle loop too, and the music at
		// 0.7.
		assertEquals(0.3f, shadowOf(pool()).getResourcePlaybacks(R.raw.rev).get(0).leftVolume, 0);
		assertEquals(0.3f, shadowOf(players.get(0)).getLeftVolume(), 0); // the idle loop
		assertEquals(0.7f, shadowOf(players.get(1)).getLeftVolume(), 0); // the music
	}

	@Test
	public void musicPlaysUntilPauseAndEffectsAreThrottled() throws Exception {
		start(4, 2);
		assertEquals(2, players.size());
		for (MediaPlayer p : players)
			assertTrue(p.isPlaying());
		tap(100, 100);
		key(CENTRE, true);
		frames(60);
		// rev each frame while driving, started at most once in 200 ms
		int revs = shadowOf(pool()).getResourcePlaybacks(R.raw.rev).size();
		// 60 frames are 1980 ms, and one rev per 200 ms gives about 10, so 8 to 10 are allowed.
		assertTrue(revs >= 8 && revs <= 10);
		// Pausing the activity stops both players and resuming starts them again.
		controller.pause();
		for (MediaPlayer p : players)
			assertFalse(p.isPlaying());
		controller.resume();
		for (MediaPlayer p : players)
			assertTrue(p.isPlaying());
	}

	@Test
	public void finishPanelLeadsToTruckSelectTheNextLevelAndARepeat() throws Exception {
		Field opens = TopTruck.class.getDeclaredField("opens");
		opens.setAccessible(true);
		// opens is static on TopTruck, so it is set by reflection before the activity is built.
		opens.setInt(null, 1); // finishes counted toward the next interstitial
		start(4, 1);
		press(CENTRE);
		press(CENTRE);
		LevelCompleteEntity done = driveToFinish();
		// After this first finish no interstitial is logged and no dialog shows.
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().noneMatch(l -> l.msg.startsWith("show")));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		tap((RectangularShape) done.getChild(5));
		// The panel's sixth child opens TruckSelect and marks that it came from the game.
		assertEquals(TruckSelect.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(TruckSelect.fromGame);

		tap(done.getNextButton());
		assertNull(done.getParent());
		assertEquals("Level 2", find(ChangeableText.class).getText());
		// Next stores level 2 in the preferences the game reads at start.
		assertEquals(2, app.getSharedPreferences("Settings", 0).getInt("level", 0));
		tap(100, 100);
		done = driveToFinish();
		assertEquals(Settings.gameData.getStarsForCurrentLevel(), saved(38, "stars", -1));
		// the third finish shows an interstitial; pack 4 level 2 asks for a rating
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(l -> l.msg.startsWith("show")));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		float startX = truck().getX();
		tap(done.getRepeatButton());
		assertNull(done.getParent());
		assertEquals("Level 2", find(ChangeableText.class).getText());
		// Repeat puts the truck back more than 100 px behind where it finished.
		assertTrue(truck().getX() < startX - 100);
	}
}
