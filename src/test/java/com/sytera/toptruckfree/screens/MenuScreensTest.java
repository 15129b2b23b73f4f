/*
 * Robolectric tests that drive the title, truck, pack and level screens by clicking their views
 * and pressing keys, then check three things: which activity each screen starts next, what lands
 * in the "Settings" preferences, and the static fields of Settings and TruckSelect. reset runs
 * around every test because those statics, and the billing stub's purchased amounts, outlive a
 * single activity. results seeds the Levels table that drives truck unlocks and level tiles, and
 * pick builds on it to test star thresholds. started and tile turn screen state into short strings
 * that the assertions compare.
 */
package com.sytera.toptruckfree.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.sytera.inapp.AVInAppManager;
import com.sytera.toptruckfree.DataBaseHelper;
import com.sytera.toptruckfree.R;
import com.sytera.toptruckfree.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The menu screens: title, truck select, pack and level select. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * Mode 0 is MODE_PRIVATE; this is the same "Settings" file that the screens write.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);

	/** Static state the screens share, cleared before and after each test. */
	@Before
	@After
	public void reset() {
		Settings.gameData = null;
		Settings.skipLevelSelect = false;
		// A chained assignment, so both the level and the pack are set to 1.
		Settings.currentLevel = Settings.currentLevelPack = 1;
		TruckSelect.fromGame = false;
		// The billing stub keeps amounts in a static map, so a pack bought in one test would
		// otherwise stay bought in later ones.
		AVInAppManager.setAmountPurchased(TruckSelect.TRUCK_PACK_1, 0);
	}

	/** Saved results: id, stars, time (ms) triples. */
	private static void results(int... rows) {
		SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Deleting every row first makes each call replace the saved results instead of adding to
		// them.
		db.delete("Levels", null, null);
		// rows.length must be a multiple of three; for example, results(37, 2, 12345) inserts a
		// single row: id 37, 2 stars, 12345 ms.
		for (int i = 0; i < rows.length; i += 3)
			db.execSQL("INSERT INTO Levels VALUES(?,?,?)", new Object[] { rows[i], rows[i + 1], rows[i + 2] });
	}

	/** The class started next by the activity, or null. */
	private static String started(Activity a) {
		// Each call consumes the intent it returns, so repeated calls see successive starts and
		// then null.
		Intent i = shadowOf(a).getNextStartedActivity();
		// The short class name is relative to the app package, hence the leading dot in the
		// expected values.
		return i == null ? null : i.getComponent().getShortClassName();
	}

	@Test
	public void titleOpensTruckSelectSettingsAndFallbackStoreLinks() {
		TitleScreen a = Robolectric.buildActivity(TitleScreen.class).setup().get();
		a.findViewById(R.id.playBtn).performClick();
		assertEquals(".screens.TruckSelect", started(a));
		a.findViewById(R.id.settingsBtn).performClick();
		assertEquals(".screens.SettingsScreen", started(a));
		// The advert stub holds no adverts, so each of these slots falls back to a plain store
		// link.
		for (int id : new int[] {R.id.ad1, R.id.ad2, R.id.ad3}) {
			a.findViewById(id).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertTrue(i.getDataString(), i.getDataString().matches("market://details\\?id=com\\.sytera\\.\\w+"));
		}
	}

	@Test
	public void titleAsksToRateFromTheSecondStartUntilOk() {
		// The first start shows no rating prompt.
		Robolectric.buildActivity(TitleScreen.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TitleScreen a = Robolectric.buildActivity(TitleScreen.class).setup().get();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before the intent and dialog are
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=com.sytera.toptruckfree", shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(rate.isShowing());
		Robolectric.buildActivity(TitleScreen.class).setup();
		// getLatestAlertDialog still returns the dismissed dialog, so a third start that shows no
		// new prompt yields false here, not null.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private static Gallery gallery(Activity a) {
		return (Gallery) a.findViewById(R.id.truckGallery);
	}

	@Test
	public void lockedPackAsksToBuyAndUnlocksOnlyWhenBought() {
		ActivityController<TruckSelect> c = Robolectric.buildActivity(TruckSelect.class).setup();
		// Slot 1 is the locked pack; clicking it only reaches the billing stub, which logs the
		// request and buys nothing.
		gallery(c.get()).performItemClick(null, 1, 1); // "truckpack1"
		assertEquals("requestPurchase top_truck_pack_1: not bought", ShadowLog.getLogsForTag("AVInAppManager").get(0).msg);
		assertNull(started(c.get()));
		// Runs the restart and resume callbacks again, so the gallery count is read after the
		// screen comes back.
		c.pause().stop().restart().resume();
		assertEquals(6, gallery(c.get()).getAdapter().getCount());
		AVInAppManager.setAmountPurchased(TruckSelect.TRUCK_PACK_1, 1);
		c.pause().stop().restart().resume();
		assertEquals(12, gallery(c.get()).getAdapter().getCount()); // the pack's 7 trucks
	}

	/** Clicks a gallery slot of a new truck select with that many stars; returns the truck saved, or null. */
	private String pick(int stars, int position) {
		// The star total is rounded up to whole rows of up to 3 stars each, with level ids
		// starting at 37; 98 stars gives 33 rows, 32 of them with 3 stars and the last with 98 -
		// 96 = 2.
		int[] rows = new int[(stars + 2) / 3 * 3];
		for (int i = 0; i < rows.length; i += 3) {
			rows[i] = 37 + i / 3;
			// Because i advances by 3 per row, stars - i is the number of stars still to place.
			rows[i + 1] = Math.min(3, stars - i);
		}
		results(rows);
		// Removing "truck" means a null result shows that the click saved nothing.
		prefs.edit().remove("truck").commit();
		TruckSelect a = Robolectric.buildActivity(TruckSelect.class).setup().get();
		gallery(a).performItemClick(null, position, position);
		return prefs.getString("truck", null);
	}

	@Test
	public void trucks15And14UnlockAt98And108Stars() {
		// Each threshold is checked one star below and exactly at it: slot 4 saves "15" only at 98
		// stars, and slot 5 saves "14" only at 108.
		assertNull(pick(97, 4));
		assertEquals("15", pick(98, 4));
		assertNull(pick(107, 5));
		assertEquals("14", pick(108, 5));
	}

	@Test
	public void truckPickIsSavedAndOpensPacks() {
		ActivityController<TruckSelect> c = Robolectric.buildActivity(TruckSelect.class).setup();
		gallery(c.get()).performItemClick(null, 0, 0);
		assertEquals("01", prefs.getString("truck", null));
		assertEquals(".screens.PackSelectScreen", started(c.get()));
		// The truck screen closes itself after opening the pack screen.
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void truckPickFromGameReturnsToIt() {
		TruckSelect.fromGame = true;
		TruckSelect a = Robolectric.buildActivity(TruckSelect.class).setup().get();
		gallery(a).performItemClick(null, 0, 0);
		// Coming from the game, the pick finishes the screen without starting anything and clears
		// fromGame.
		assertNull(started(a));
		assertTrue(a.isFinishing());
		assertFalse(TruckSelect.fromGame);
	}

	/** Texts of a level tile, then its stars: * won, - not. */
	private static String tile(ViewGroup levels, int i) {
		// Tiles 0 to 5 sit in the top row and tiles 6 to 11 in the base row, at column i % 6.
		ViewGroup t = (ViewGroup) ((ViewGroup) levels.findViewById(i < 6 ? R.id.topRow : R.id.baseRow)).getChildAt(i % 6);
		StringBuilder s = new StringBuilder();
		for (int j = 0; j < t.getChildCount(); j++) {
			View v = t.getChildAt(j);
			// Any child that is not a TextView is cast to ViewGroup and read as a row of star
			// images, each marked by its background resource.
			if (v instanceof TextView) {
				s.append(((TextView) v).getText()).append(' ');
			} else {
				for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
					s.append(shadowOf(((ViewGroup) v).getChildAt(k).getBackground()).getCreatedFromResId() == R.drawable.levelstaryes ? '*' : '-');
			}
		}
		return s.toString();
	}

	private static ViewGroup root(Activity a) {
		return (ViewGroup) a.findViewById(R.id.root);
	}

	@Test
	public void packOpensTwelveLevelsAndFirstStartsTheGame() {
		PackSelectScreen a = Robolectric.buildActivity(PackSelectScreen.class).setup().get();
		a.findViewById(R.id.pack2).performClick();
		ViewGroup levels = root(a);
		assertEquals(12, ((ViewGroup) levels.findViewById(R.id.topRow)).getChildCount()
				+ ((ViewGroup) levels.findViewById(R.id.baseRow)).getChildCount());
		assertEquals("1 ", tile(levels, 0));
		// A locked tile has no children, so it reads as an empty string.
		assertEquals("", tile(levels, 11));
		((ViewGroup) levels.findViewById(R.id.topRow)).getChildAt(1).performClick(); // locked
		assertNull(started(a));
		((ViewGroup) levels.findViewById(R.id.topRow)).getChildAt(0).performClick();
		assertEquals(".screens.TopTruck", started(a));
		assertEquals(1, Settings.currentLevel);
		assertEquals(1, prefs.getInt("level", 0));
		// With pack2 the stored levelpack is 5, while pack1 in the next test stores 4.
		assertEquals(5, prefs.getInt("levelpack", 0));
	}

	@Test
	public void levelTilesFollowSavedResults() {
		// Ids 37 and 38 appear as tiles 1 and 2 of pack1; times show as seconds:hundredths, so
		// 12345 ms reads 12:34 and 5050 ms reads 5:05.
		results(37, 2, 12345, 38, 3, 5050);
		PackSelectScreen a = Robolectric.buildActivity(PackSelectScreen.class).setup().get();
		a.findViewById(R.id.pack1).performClick();
		ViewGroup levels = root(a);
		assertEquals("1 12:34 **-", tile(levels, 0));
		assertEquals("2 5:05 ***", tile(levels, 1));
		// Level 3 has no result but is open after level 2, while level 4 stays locked.
		assertEquals("3 ", tile(levels, 2));
		assertEquals("", tile(levels, 3));
		((ViewGroup) levels.findViewById(R.id.topRow)).getChildAt(3).performClick();
		assertNull(started(a));
		((ViewGroup) levels.findViewById(R.id.topRow)).getChildAt(2).performClick();
		assertEquals(".screens.TopTruck", started(a));
		assertEquals(3, prefs.getInt("level", 0));
		assertEquals(4, prefs.getInt("levelpack", 0));
	}

	@Test
	public void backButtonsAndKeyGoFromLevelsToPacksToTrucks() {
		PackSelectScreen a = Robolectric.buildActivity(PackSelectScreen.class).setup().get();
		a.findViewById(R.id.pack1).performClick();
		a.findViewById(R.id.backBtn).performClick();
		// From the level view, the back button and the back key each return to the pack view; from
		// the pack view, back leaves for the truck screen.
		assertEquals(PackSelectScreen.screen.PACK, a.getScreen());
		a.findViewById(R.id.pack3).performClick();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(PackSelectScreen.screen.PACK, a.getScreen());
		assertNull(started(a));
		a.findViewById(R.id.backBtn).performClick();
		assertEquals(".screens.TruckSelect", started(a));
		assertTrue(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first start was consumed above, so this checks that the key starts the truck screen
		// a second time.
		assertEquals(".screens.TruckSelect", started(a));
	}
}
