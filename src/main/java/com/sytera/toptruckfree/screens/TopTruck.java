/*
 * Runs the in-game screen of a truck driving game on AndEngine, from a loading dial through play,
 * pause and level completion. The engine starts at screen resolution with a 30 fps cap. A
 * background worker loads sound, fonts and textures one step at a time and raises
 * loadingPercentage after each step, while onUpdate moves the dial toward that value. At 100 the
 * scene is rebuilt by loadGameScene, and from then on updateGame runs every frame as a state
 * machine over the flags panning, paused, finished, showingInstructions and showingBuyTruck.
 * Touch, D-pad, gamepad and accelerometer input all feed those flags and the controls entity.
 * Finishing a level records time and stars, updates Google Play achievements and rotates ads.
 */
package com.sytera.toptruckfree.screens;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.sytera.avactivities.AVAndEngineBase;
import com.sytera.inapp.AVInAppManager;
import com.sytera.inapp.PriceReciever;
import com.sytera.sound.Sound;
import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.AsyncTaskLoader;
import com.sytera.toptruckfree.GameData;
import com.sytera.toptruckfree.IAsyncCallback;
import com.sytera.toptruckfree.LevelData;
import com.sytera.toptruckfree.LevelXMLIndex;
import com.sytera.toptruckfree.R;
import com.sytera.toptruckfree.Settings;
import com.sytera.toptruckfree.engine.BikePhysics;
import com.sytera.toptruckfree.engine.ControlEntity;
import com.sytera.toptruckfree.engine.LevelCompleteEntity;
import com.sytera.toptruckfree.engine.PauseEntity;
import com.sytera.toptruckfree.engine.TruckBuy;
import com.sytera.toptruckfree.engine.TutorialEntity;
import com.sytera.toptruckfree.engine.toptruckitems.AccelerometerControlEntity;
import com.sytera.toptruckfree.engine.toptruckitems.InstructionScreen;
import com.sytera.ui.PressButton;
import com.sytera.webaccess.AVDynamicAdvertManager;
import com.sytera.webaccess.BigAd;
import com.sytera.webaccess.PromoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.LimitedFPSEngine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.sensor.accelerometer.AccelerometerData;
import org.anddev.andengine.sensor.accelerometer.IAccelerometerListener;

/**
 * Game activity. The accelerometer listener supplies tilt for the lean control, and PriceReciever
 * is satisfied by the empty gotPrices.
 */
public class TopTruck extends AVAndEngineBase implements
		IAccelerometerListener, PriceReciever {

	/**
	 * Music and effect volumes are read from the "Settings" preferences with a default of 0.5 and
	 * passed to the Sound object.
	 */
	private float bgmVolume;
	private float sfxVolume;

	private BikePhysics physics;

	private Sprite meter;
	/**
	 * Read from the "sensitivity" preference in loadGameScene and handed to BikePhysics at
	 * construction.
	 */
	private float bikeSensitivity;
	/**
	 * Counts reset presses in the current level. The third press opens the truck-buy panel, it
	 * returns to 0 on a new level or a repeat from the finish screen, and it is sent to analytics
	 * when the player quits.
	 */
	private int resets;

	private ControlEntity controls;

	/**
	 * Millisecond timestamp at which the current run's timer started. It is set when panning ends
	 * and in loadLevel; bikeFinished subtracts it and pauseTime from the current time.
	 */
	private long startTime;

	private Camera mCamera;

	private int screenHeight;
	private int screenWidth;

	/**
	 * Time of the previous updateGame call. The gap to the current call feeds the fixed-step
	 * physics accumulator frameCount.
	 */
	private long lastFrame;
	/**
	 * Time the pause screen opened. The resume and restart branches add now minus this value to
	 * pauseTime.
	 */
	private long pauseStart;

	/**
	 * Accelerometer X divided by 4 and clamped to [-1, 1]. The sensor callback writes it and
	 * updateGame passes it to controls.setLean every play frame.
	 */
	private float tiltY;

	/**
	 * True while the camera pans over the level before play. It starts true so the pan follows
	 * loading, except on level 1, where loadGameScene clears it until the instructions are
	 * dismissed.
	 */
	private boolean panning = true;
	private boolean paused = false;
	private boolean finished = false;
	/**
	 * Total milliseconds paused in the current run, left out of the finish time; loadLevel clears
	 * it.
	 */
	private long pauseTime = 0L;

	private ChangeableText panLevelText;

	/**
	 * Milliseconds of elapsed time not yet used by 1/60 s physics steps; leftovers carry into the
	 * next frame.
	 */
	private float frameCount = 0;

	/**
	 * Set by a tap on the level text or by D-pad centre during the pan. The next updateGame frame
	 * ends the pan, and the flag is cleared there and in startPan.
	 */
	private boolean skipPan = false;

	private TextureManager loaderTexture;
	private Entity loadingDial;
	private Scene scene;
	/**
	 * While true, onUpdate only animates the loading dial. performLoading clears it after building
	 * the game scene.
	 */
	private boolean loading = true;

	/**
	 * Target percentage written by the worker thread after each step (20, 30, 60, 80, 90, 100).
	 */
	private float loadingPercentage = 10f;
	/**
	 * Percentage the dial shows. It climbs by 2 per frame toward loadingPercentage, so the dial
	 * trails the worker: with the target at 60 and the display at 30, catching up takes 15 frames.
	 */
	private float currentLoadPercentage = 0f;
	private TextureManager commonTexture;
	private TextureManager backGroundTextures;
	private TextureManager levelTextures;
	private TextureManager controlTextures;
	private TextureManager truckTextures;
	private Sound sound;

	/**
	 * One-shot guards for the worker loop, so each pass runs the first step not yet done, in fixed
	 * order (sound, fonts, controls, background, terrain, trucks).
	 */
	private boolean loadedSFX = false;
	private boolean loadedFonts = false;
	private boolean loadedBackGround = false;
	private boolean loadedControls = false;
	private boolean loadedTerrain = false;

	private BitmapTextureAtlas srg6FontTexture;
	private Font srg6Font;
	private BitmapTextureAtlas verdanaFontTexture;
	private Font verdanaFont;

	/**
	 * True while the first-level tutorial overlay of pack 0 is attached; updateGame removes it
	 * once the prompted input is seen.
	 */
	private boolean playingTutorial = false;

	/**
	 * Set by onResume and onRestart, so the first physics frame afterwards drops the time spent
	 * away instead of adding it to frameCount.
	 */
	private boolean resuming = false;

	private boolean loadedTrucks = false;

	/**
	 * Set on window focus changes; after the next stepping pass, updateGame empties frameCount.
	 */
	private boolean focusChanged = false;

	/**
	 * Set by any D-pad or gamepad key handled here. Once true, updateGame switches the controls
	 * into control mode, and button focus is tracked in currentButton.
	 */
	private boolean usingControls = false;

	private PauseEntity pauseScreen;
	private AVInAppManager inAppManager;

	/**
	 * Button that D-pad centre clicks when paused or finished. Up and down move it through the
	 * pause list (resume, restart, menu); the arrows move it on the finish screen, where the
	 * controls' restart and home sit above the repeat and next buttons.
	 */
	private PressButton currentButton;

	private LevelCompleteEntity levelComplete;

	private InstructionScreen instructionScreen;

	/**
	 * True on level 1 while the instruction HUD is shown. It blocks physics, panning and the menu
	 * quit until removeInstructions clears it.
	 */
	private boolean showingInstructions;

	/**
	 * Empties the ad layout when it receives a message. A Handler built in a field initialiser
	 * binds to the looper of the thread that constructs the activity.
	 */
	private final Handler removeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LinearLayout linearAdLayout = (LinearLayout) findViewById(R.id.linearAdLayout);

			if (linearAdLayout != null)
				linearAdLayout.removeAllViews();
		}
	};

	private TutorialEntity tutorial;

	private TruckBuy truckBuy;

	/**
	 * While true, updateGame skips physics and play updates; showBuyTruck sets it and hideBuyTruck
	 * clears it.
	 */
	private boolean showingBuyTruck;

	/**
	 * Marks that the truck-buy panel was shown for the third reset. loadLevel clears it, but
	 * resets keeps counting past 3 within a level, so the panel still appears once per level.
	 */
	private boolean shownBuy;

	/**
	 * Static, so the count survives new instances of this activity; showBigAdvert shows an
	 * interstitial on every third call.
	 */
	private static int opens = 0;

	/**
	 * Static counter advanced on each finish and wrapped to 0 when it reaches 3.
	 */
	private static int levelsComplete = 1;

	/**
	 * Created only when levels are not purchased. Its height, or 0 when absent, is passed to
	 * controls.update.
	 */
	private AdView bannerAd;

	/**
	 * Called from the game update thread via bikeFinished, so the ad call is posted to the UI
	 * thread. It shows only an ad that has finished loading; otherwise the call does nothing.
	 */
	public void showInterstitial() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});
	}

	private InterstitialAd interstitial;

	/**
	 * Loads the first interstitial up front, and the listener requests a new one after each close
	 * so the next showInterstitial has one ready. The in-app manager receives this activity as
	 * both context and price receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		analytics.sendScreenView("Game");

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AdRequest adRequest = new AdRequest.Builder().build();
						interstitial.loadAd(adRequest);
					}
				});
			}
		});

		inAppManager = new AVInAppManager(this, this);

	}

	/**
	 * Maps gamepad and D-pad keys onto the same flags the touch controls set, and returns true for
	 * every key listed. Because the START test stands apart from the chain below, START also
	 * reaches the final else and takes its return value from the superclass.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = true;

		// START while playing presses the controls' pause flag, so the next updateGame frame opens
		// the pause screen, with focus on resume. While paused, it marks the pause screen pressed,
		// which updateGame treats as resume.
		if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
			usingControls = true;

			if (controls != null && !finished) {
				if (!paused) {
					pauseScreen.setIsUsingControls(true);
					controls.setPausePressed(true);
					currentButton = pauseScreen.getResumeBtn();
				} else {
					pauseScreen.setPressed(true);
				}

			}
		}
		// During play, centre first dismisses the instructions, then skips the pan, and otherwise
		// holds the go control until key-up releases it. When paused or finished, it clicks the
		// focused button.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			usingControls = true;

			if (!finished && !paused) {
				if (showingInstructions) {
					removeInstructions(instructionScreen.getBack(),
							instructionScreen.getButton());
				} else {
					if (panning) {

						skipPan = true;
						// Any exception from unregistering is swallowed; skipPan is already set,
						// so the pan still ends on the next frame.
						try {
							scene.unregisterTouchArea(panLevelText);
						} catch (Exception e) {

						}
					} else {
						if (controls != null)
							controls.setGoPressed(true);
					}
				}
			} else {
				if (currentButton != null) {
					currentButton.onClick();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
			usingControls = true;

			if (controls != null) {
				controls.setBackPressed(true);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

			usingControls = true;

			// On the finish screen, left moves focus within a row (next to repeat, home to
			// restart). During play it holds a full lean of -1 until key-up sets 0.
			if (finished) {
				if (currentButton == levelComplete.getNextButton()) {
					currentButton = levelComplete.getRepeatButton();
				} else {
					if (currentButton == controls.getHomeButton()) {
						currentButton = controls.getRestartButton();
					}
				}
			} else {

				if (controls != null) {
					controls.setLean(-1, true);
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			usingControls = true;

			if (finished) {
				if (currentButton == levelComplete.getRepeatButton()) {
					currentButton = levelComplete.getNextButton();
				} else {
					if (currentButton == controls.getRestartButton()) {
						currentButton = controls.getHomeButton();
					}
				}
			} else {
				if (controls != null) {
					controls.setLean(1, true);
				}

			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

			usingControls = true;

			// Order matters: restart-to-resume is checked before menu-to-restart, so one press
			// moves one step. Reversed, a press on menu would jump to restart and then on to
			// resume.
			if (paused) {
				if (currentButton == pauseScreen.getRestartBtn()) {
					currentButton = pauseScreen.getResumeBtn();
				}
				if (currentButton == pauseScreen.getMenuBtn()) {
					currentButton = pauseScreen.getRestartBtn();
				}
			} else {
				if (finished) {
					if (currentButton == levelComplete.getRepeatButton()) {
						currentButton = controls.getRestartButton();
					} else {
						if (currentButton == levelComplete.getNextButton()) {
							currentButton = controls.getHomeButton();
						}
					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

			usingControls = true;

			// Restart-to-menu is checked before resume-to-restart for the same reason. Reversed, a
			// press on resume would land on menu instead of restart.
			if (paused) {
				if (currentButton == pauseScreen.getRestartBtn()) {
					currentButton = pauseScreen.getMenuBtn();
				}
				if (currentButton == pauseScreen.getResumeBtn()) {
					currentButton = pauseScreen.getRestartBtn();
				}
			} else {
				if (finished) {
					if (currentButton == controls.getRestartButton()) {
						currentButton = levelComplete.getRepeatButton();
					} else {
						if (currentButton == controls.getHomeButton()) {
							currentButton = levelComplete.getNextButton();
						}
					}
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_BACK && !event.isAltPressed()) {

			if (!loading && !showingInstructions && !finished) {

				if (!paused) {

					pauseScreen.setIsUsingControls(true);
					controls.setPausePressed(true);
					currentButton = pauseScreen.getResumeBtn();
				} else {
					pauseScreen.setPressed(true);

				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Releases what onKeyDown held. Both left and right set lean to 0, so releasing either arrow
	 * clears the lean even if the other is still down.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (controls != null) {
				controls.setGoPressed(false);

			}
		} else if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
			if (controls != null) {
				controls.setBackPressed(false);

			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

			if (controls != null) {
				controls.setLean(0, true);
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			if (controls != null) {
				controls.setLean(0, true);
			}

		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * Static, alternating between 1 and 0 on each big-ad message, starting at 1 on the first.
	 */
	private static int bigAdIndex;

	/**
	 * Builds a BigAd scaled to the screen height over 480 (a 720 px tall screen gives 1.5) from
	 * the alternating index, and adds it to bigAdHolder. Any failure is swallowed and no ad is
	 * added.
	 */
	private final Handler bigAdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			int pixelHeight = displaymetrics.heightPixels;

			float heightRatio = pixelHeight / 480f;

			bigAdIndex++;

			if (bigAdIndex > 1) {
				bigAdIndex = 0;
			}

			try {
				BigAd bigAd = new BigAd(getApplicationContext(),
						bigAdHolder, heightRatio, ads, bigAdIndex);
				bigAdHolder.addView(bigAd);
			} catch (Exception e) {

			}

		}
	};

	/**
	 * Shows the rating dialog at most once per install. "rated" is committed as true before the
	 * dialog opens, whichever button is pressed. The button that opens the store page via a market
	 * URI swallows ActivityNotFoundException when no store app can handle it.
	 */
	private final Handler rateAdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			SharedPreferences settings = getSharedPreferences("AVAds", MODE_PRIVATE);
			boolean rated = settings.getBoolean("rated", false);

			if (!rated) {

				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("rated", true);
				editor.commit();

				AlertDialog.Builder builder = new AlertDialog.Builder(
						TopTruck.this);
				builder.setTitle("Rate me in market");
				builder.setMessage(
						"Hello users, If you like Top Truck, please give us 5 stars. Your sustained support is the source of our improvement")
						.setCancelable(false)
						.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {

										Intent myIntent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id=com.sytera.toptruckfree"));
										try {
											startActivity(myIntent);
										} catch (ActivityNotFoundException e) {
										}

									}
								})
						.setPositiveButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {

										dialog.cancel();

									}
								});
				AlertDialog alert = builder.create();

				alert.show();
			}
		}
	};

	/**
	 * Linear search for the first ad whose slot id matches and which is active; returns null when
	 * none matches or the list is empty.
	 */
	public Bitmap getAdImage(final String slotid) {

		for (int i = 0; i < ads.size(); i++) {

			if (ads.get(i).slotid.equals(slotid) && ads.get(i).getActive()) {

				return ads.get(i).bm;
			}

		}

		return null;
	}

	/**
	 * Reads the purchase flag that later decides whether a banner exists. The banner is built and
	 * loaded only for players who have not bought the levels.
	 */
	@Override
	protected void onSetContentView() {
		super.onSetContentView();

		SharedPreferences settings = getSharedPreferences("Settings", 0);
		boughtLevels = settings.getBoolean("PURCHASED_LEVELS", false);

		if (!boughtLevels) {
			bannerAd = new AdView(this);
			bannerAd.setAdSize(AdSize.BANNER);

			bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAd.loadAd(adRequest);
			customAdHolder.addView(bannerAd);

		}

	}

	private boolean boughtLevels;

	/**
	 * The camera matches the physical pixel size, and the ratio policy uses the same ratio, so the
	 * scene fills the screen. Physics and layout work in raw pixels scaled by height/480
	 * elsewhere.
	 */
	@Override
	public Engine onLoadEngine() {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;

		mCamera = new Camera(0, 0, screenWidth, screenHeight);
		EngineOptions opts = new EngineOptions(true,
				EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						screenWidth, screenHeight), mCamera);
		opts.setNeedsSound(true);
		opts.setNeedsMusic(true);
		opts.getRenderOptions().disableExtensionVertexBufferObjects();

		Engine engine = new LimitedFPSEngine(opts, 30);

		// The multi-touch controller is installed only when supported. The distinct-touch check's
		// result is not used, and on a MultiTouchException the engine keeps its default touch
		// controller.
		try {
			if (MultiTouch.isSupported(this)) {
				engine.setTouchController(new MultiTouchController());
				MultiTouch.isSupportedDistinct(this);
			}
		} catch (MultiTouchException e) {

		}
		return engine;
	}

	/**
	 * Loads only the loader texture here, so the dial can draw at once; every other texture comes
	 * from the worker started in onLoadScene. The shared GameData is created once and reused by
	 * later instances.
	 */
	@Override
	public void onLoadResources() {

		this.loaderTexture = new TextureManager("gfx/loader.png",
				R.xml.loader, getApplicationContext(), 512, 512,
				TextureOptions.BILINEAR);

		this.mEngine.getTextureManager().loadTexture(
				this.loaderTexture.getTexture());

		loading = true;

		if (Settings.gameData == null) {
			Settings.gameData = new GameData(getApplicationContext());
		}

		adDatabase = new AVDynamicAdvertManager(this);
		ads = adDatabase.getAds();

		for (int i = 0; i < ads.size(); i++) {

			ads.get(i).loadImage();

		}

	}

	/**
	 * Restores the last level and pack from preferences, keeping the current values as defaults,
	 * then builds the loading scene. The level pack chosen here decides which textures the worker
	 * loads.
	 */
	@Override
	public Scene onLoadScene() {

		mEngine.registerUpdateHandler(new FPSLogger());

		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);

		Settings.currentLevel = settings.getInt("level",
				Settings.currentLevel);
		Settings.currentLevelPack = settings.getInt("levelpack",
				Settings.currentLevelPack);

		scene = new Scene();
		scene.setBackground(new ColorBackground(0, 0, 0, 0));
		scene.setOnAreaTouchTraversalFrontToBack();
		scene.setTouchAreaBindingEnabled(true);

		// Leaves 70 px of the height out of the ratio. A 480 px screen gives 410/480 ≈ 0.854,
		// below 0.9, so the meter and dial shrink from their top-left; a 600 px screen gives about
		// 1.10 and they stay at full size.
		float heightRatio = (screenHeight - 70) / 480f;

		meter = new Sprite(0, 0, this.loaderTexture.getTextureRegion("odometer"));

		if (heightRatio < 0.9f) {
			meter.setScaleCenter(0, 0);
			meter.setScale(heightRatio);
		}

		meter.setPosition(screenWidth / 2 - (meter.getWidth() / 2f)
				* meter.getScaleX(), screenHeight / 2
				- (meter.getHeight() / 2f) * meter.getScaleY());
		scene.attachChild(meter);

		Sprite dial = new Sprite(0, 0,
				this.loaderTexture.getTextureRegion("dial"));

		if (heightRatio < 0.9f) {
			dial.setScaleCenter(0, 0);
			dial.setScale(heightRatio);
		}

		// The dial is offset inside loadingDial, whose origin is the screen centre, and the
		// rotation centre sits 10 scaled pixels above that origin, so the needle turns about the
		// odometer hub; -58 degrees is the 0% position.
		dial.setPosition(-185 * dial.getScaleX(), -(dial.getHeight() / 2f)
				* dial.getScaleY() - 10 * dial.getScaleY());

		loadingDial = new Entity(screenWidth / 2, screenHeight / 2);
		loadingDial.setRotationCenter(0, -10 * dial.getScaleY());
		loadingDial.attachChild(dial);
		loadingDial.setRotation(-58f);
		scene.attachChild(loadingDial);

		// Registers this activity so onUpdate runs each frame; during loading that drives
		// performLoading.
		scene.registerUpdateHandler(this);

		// loads the game resources step by step in the background, raising
		// loadingPercentage after each step so the dial can follow
		IAsyncCallback worker = new IAsyncCallback() {

			@Override
			public void workToDo() {

				// Each pass runs one step and raises the target. The loop ends only when the
				// trucks step sets 100, so any step that throws stops the rest of loading.
				while (loadingPercentage < 100) {
					if (!loadedSFX) {
						loadedSFX = true;
						SharedPreferences settings = getSharedPreferences(
								"Settings", MODE_PRIVATE);
						sfxVolume = settings.getFloat("sfx", 0.5f);
						bgmVolume = settings.getFloat("bgm", 0.5f);
						sound = new Sound(getApplicationContext(), sfxVolume,
								bgmVolume);
						loadingPercentage = 20;
					} else if (!loadedFonts) {
						loadedFonts = true;

						srg6FontTexture = new BitmapTextureAtlas(1024, 1024,
								BitmapTextureAtlas.BitmapTextureFormat.RGBA_8888,
								TextureOptions.BILINEAR);
						srg6Font = FontFactory.createStrokeFromAsset(
								srg6FontTexture, TopTruck.this, "fonts/srgt6pack.ttf",
								70f, true, Color.WHITE, 3f, Color.BLACK);

						mEngine.getTextureManager().loadTexture(
								srg6FontTexture);
						mEngine.getFontManager().loadFont(srg6Font);

						verdanaFontTexture = new BitmapTextureAtlas(512, 512,
								BitmapTextureAtlas.BitmapTextureFormat.RGBA_8888,
								TextureOptions.BILINEAR);
						verdanaFont = FontFactory.createFromAsset(
								verdanaFontTexture, TopTruck.this, "fonts/verdanaz.ttf",
								25f, true, Color.WHITE);
						mEngine.getTextureManager()
								.loadTexture(verdanaFontTexture);
						mEngine.getFontManager().loadFont(verdanaFont);
						loadingPercentage = 30;
					} else if (!loadedControls) {
						loadedControls = true;

						controlTextures = new TextureManager(
								"gfx/controls.png", R.xml.controls,
								getApplicationContext(), 1024, 1024);

						mEngine.getTextureManager().loadTexture(
								controlTextures.getTexture());
						loadingPercentage = 60;

					} else if (!loadedBackGround) {
						loadedBackGround = true;

						// Packs 0, 1, 4 and 7 use background set 1, packs 2 and 5 set 2, and packs
						// 3 and 6 set 3; the terrain step below uses the same grouping.
						if (Settings.currentLevelPack == 0
								|| Settings.currentLevelPack == 1
								|| Settings.currentLevelPack == 4
								|| Settings.currentLevelPack == 7) {
							backGroundTextures = new TextureManager(
									"gfx/levelpack1back.png",
									R.xml.levelpack1back,
									getApplicationContext(), 512, 512,
									TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);

						} else if (Settings.currentLevelPack == 2
								|| Settings.currentLevelPack == 5) {
							backGroundTextures = new TextureManager(
									"gfx/levelpack2back.png",
									R.xml.levelpack2back,
									getApplicationContext(), 1024, 512,
									TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);

						} else if (Settings.currentLevelPack == 3
								|| Settings.currentLevelPack == 6) {
							backGroundTextures = new TextureManager(
									"gfx/levelpack3back.png",
									R.xml.levelpack3back,
									getApplicationContext(), 1024, 512,
									TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);

						}
						mEngine.getTextureManager().loadTexture(
								backGroundTextures.getTexture());
						loadingPercentage = 80;

					} else if (!loadedTerrain) {
						commonTexture = new TextureManager(
								"gfx/levelcommon.png", R.xml.levelcommon,
								getApplicationContext(), 1024, 1024);
						loadedTerrain = true;

						if (Settings.currentLevelPack == 0
								|| Settings.currentLevelPack == 1
								|| Settings.currentLevelPack == 4
								|| Settings.currentLevelPack == 7) {
							levelTextures = new TextureManager(
									"gfx/levelpack1.png", R.xml.levelpack1,
									getApplicationContext(), 1024, 512);
						} else if (Settings.currentLevelPack == 2
								|| Settings.currentLevelPack == 5) {
							levelTextures = new TextureManager(
									"gfx/levelpack2.png", R.xml.levelpack2,
									getApplicationContext(), 1024, 1024);
						} else if (Settings.currentLevelPack == 3
								|| Settings.currentLevelPack == 6) {
							levelTextures = new TextureManager(
									"gfx/levelpack3.png", R.xml.levelpack3,
									getApplicationContext(), 1024, 1024);
						}
						mEngine.getTextureManager().loadTexture(
								commonTexture.getTexture());
						mEngine.getTextureManager().loadTexture(
								levelTextures.getTexture());
						loadingPercentage = 90;

						// Music and the idle sound start once the terrain is loaded, while the
						// trucks are still loading.
						sound.playMusic();
						sound.playIdle();

					} else if (!loadedTrucks) {

						loadedTrucks = true;

						truckTextures = new TextureManager("gfx/trucks.png",
								R.xml.trucks, getApplicationContext(), 1024,
								1024);
						mEngine.getTextureManager().loadTexture(
								truckTextures.getTexture());
						loadingPercentage = 100;

					}
				}

			}

			// Empty, because performLoading detects completion by polling loadingPercentage each
			// frame.
			@Override
			public void onComplete() {

			}
		};

		AsyncTaskLoader loader = new AsyncTaskLoader();
		loader.execute(worker);

		return scene;
	}

	/**
	 * Called on the update thread by performLoading after every texture is loaded, so it relies on
	 * the sound, fonts and textures set by the worker. It builds the controls (accelerometer or
	 * touch, from the "accell" preference), the truck-buy panel, physics, the pause and finish
	 * panels, and the tappable level title, then starts the timers.
	 */
	public void loadGameScene() {

		float heightRatio = screenHeight / 480f;

		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
		bikeSensitivity = settings.getFloat("sensitivity", 0.5f);
		sfxVolume = settings.getFloat("sfx", 0.5f);

		boolean accell = settings.getBoolean("accell", false);

		Configuration config = getResources().getConfiguration();

		// Keyboard-style controls are offered only when the device reports D-pad navigation.
		boolean canUseControls = config.navigation == Configuration.NAVIGATION_DPAD;

		if (accell) {
			controls = new AccelerometerControlEntity(screenWidth,
					screenHeight, scene, heightRatio, sound, true,
					commonTexture, verdanaFont, levelTextures, canUseControls);
		} else {
			controls = new ControlEntity(screenWidth, screenHeight, scene,
					heightRatio, sound, true, commonTexture, levelTextures,
					this, canUseControls);
		}

		truckBuy = new TruckBuy(inAppManager, controlTextures, this, scene,
				screenWidth, screenHeight, heightRatio);
		truckBuy.setVisible(false);

		String truckString = settings.getString("truck", "00");

		physics = new BikePhysics(scene, screenWidth, screenHeight,
				getApplicationContext(), levelTextures, backGroundTextures,
				null, commonTexture, bikeSensitivity, sound, truckString,
				truckTextures);

		controls.setUpCrowdometer();

		pauseScreen = new PauseEntity(srg6Font, screenHeight, screenWidth,
				scene, heightRatio, commonTexture, this);

		levelComplete = new LevelCompleteEntity(screenWidth, screenHeight,
				controlTextures, scene, srg6Font, this, getGooglePlay());
		levelComplete.setScale(0.8f * heightRatio);
		levelComplete.setPosition(screenWidth / 2, screenHeight / 2
				+ screenHeight / 10f);

		physics.resetPan();

		// AndEngine's ChangeableText sizes its character buffer from the initial string, so these
		// 11 characters leave room for "Level " plus up to five digits. contains always returns
		// true, so a tap anywhere skips the pan.
		panLevelText = new ChangeableText(0, 0, srg6Font, "Tutorial 10") {
			@Override
			public boolean contains(float pX, float pY) {
				return true;
			}

			@Override
			public boolean onAreaTouched(TouchEvent me, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				if (me.isActionDown() && !showingInstructions) {
					skipPan = true;
					scene.unregisterTouchArea(panLevelText);
				}
				return true;
			}

		};

		showPanLevelText();
		scene.registerTouchArea(panLevelText);
		frameCount = 0;

		// Level 1 of any pack shows the instructions on a camera HUD and holds the pan until
		// removeInstructions sets panning again.
		if (Settings.currentLevel == 1) {
			showingInstructions = true;
			panning = false;

			HUD instHud = new HUD();
			mCamera.setHUD(instHud);

			instructionScreen = new InstructionScreen(controlTextures, instHud,
					this, screenWidth, screenHeight);

			instHud.attachChild(instructionScreen);

		}

		startTime = System.currentTimeMillis();
		lastFrame = System.currentTimeMillis();

	}

	/**
	 * Releases sounds and drops references to the ad images. Any exception in that loop is
	 * ignored, so a missing ad list does not stop the in-app manager, the banner and the
	 * superclass from being torn down.
	 */
	@Override
	public void onDestroy() {

		if (sound != null)
			sound.releaseSounds();

		try {
			for (int i = 0; i < ads.size(); i++) {
				ads.get(i).img = null;
				ads.get(i).bm = null;
			}
		} catch (Exception e) {

		}

		this.inAppManager.onDestroy();

		if (bannerAd != null)
			bannerAd.destroy();

		super.onDestroy();
	}

	/**
	 * Returns to the pan phase after a repeat or a new level. It makes the title tappable again,
	 * rewinds the camera pan, and keeps the controls and the buy panel off the scene until the pan
	 * ends.
	 */
	private void startPan() {
		panning = true;
		scene.registerTouchArea(panLevelText);
		physics.resetPan();
		scene.detachChild(controls);
		scene.detachChild(truckBuy);
		showPanLevelText();
		skipPan = false;
	}

	/**
	 * Centres the text using its width after setText, and attaches it only if it has no parent,
	 * since startPan calls this while the title may already be attached.
	 */
	private void showPanLevelText() {
		panLevelText.setText("Level " + Settings.currentLevel);
		panLevelText.setPosition(screenWidth / 2 - panLevelText.getWidth() / 2f,

		screenHeight / 2 - panLevelText.getHeight() / 2f);
		if (panLevelText.getParent() == null) {
			scene.attachChild(panLevelText);
		}
	}

	@Override
	public void onLoadComplete() {

	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (loading) {
			performLoading();
		} else {
			updateGame(pSecondsElapsed);
		}
	}

	/**
	 * When the display reaches 100, the loading scene is replaced with a fresh one and the game
	 * content is built into it, and only then is loading cleared. Otherwise the dial turns 2.97
	 * degrees per percent: 0% is -58 degrees, 50% is 90.5 degrees and 100% is 239 degrees.
	 */
	public void performLoading() {

		if (currentLoadPercentage >= 100) {

			mEngine.unregisterUpdateHandler(scene);
			mEngine.getScene().unregisterUpdateHandler(this);
			scene = new Scene();
			scene.setBackground(new ColorBackground(0, 0, 0, 0));
			scene.registerUpdateHandler(this);
			scene.setOnAreaTouchTraversalFrontToBack();
			scene.setTouchAreaBindingEnabled(true);
			loadGameScene();
			mEngine.setScene(null);
			mEngine.setScene(scene);
			loading = false;
		} else {
			if (currentLoadPercentage < loadingPercentage) {
				// Steps of 2 from 0 land exactly on each even target, so the display stops at a
				// target rather than passing it.
				currentLoadPercentage += 2;
			}
			loadingDial.setRotation(currentLoadPercentage * 2.97f - 58f);
		}
	}

	/**
	 * The accelerometer listens only while the game runs; onPauseGame turns it off again.
	 */
	@Override
	public void onResumeGame() {
		super.onResumeGame();
		this.enableAccelerometerSensor(this);
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
		this.disableAccelerometerSensor();
	}

	/**
	 * Marks the return so the gap is not simulated, clears control state held when the activity
	 * left, and restarts music once sound exists.
	 */
	@Override
	public void onResume() {

		super.onResume();

		resuming = true;
		frameCount = 0;
		lastFrame = System.currentTimeMillis();
		if (controls != null)
			controls.resetControls();
		if (sound != null) {
			sound.playMusic();
			sound.playIdle();
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		frameCount = 0;
		lastFrame = System.currentTimeMillis();
		if (controls != null)
			controls.resetControls();
		this.focusChanged = true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		resuming = true;
		frameCount = 0;
		lastFrame = System.currentTimeMillis();
		if (controls != null)
			controls.resetControls();
	}

	/**
	 * Pauses music, then saves level and pack so onLoadScene can restore them next time.
	 */
	@Override
	public void onPause() {
		if (sound != null) {
			sound.pauseMusic();
		}
		super.onPause();

		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("level", Settings.currentLevel);
		editor.putInt("levelpack", Settings.currentLevelPack);
		editor.commit();

	}

	/**
	 * Runs every frame after loading. It steps physics, then handles exactly one of the states:
	 * pan, finished, paused, or play. The menu check at the end runs in every state.
	 */
	private void updateGame(final float pSecondsElapsed) {

		if (usingControls) {
			if (!controls.getInControlMode()) {
				if (!finished) {
					controls.enterControlMode(scene);
				}
			}
		}

		long time = System.currentTimeMillis();
		long tickTime = time - lastFrame;
		lastFrame = time;

		// Paused, panning, instruction and buy states neither step physics nor add to frameCount,
		// so no burst of catch-up steps follows; lastFrame is still advanced above.
		if (paused || panning || showingInstructions || showingBuyTruck) {
		} else {

			// fixed physics steps of 1/60 s, at most 10 per frame
			int loops = 0;
			if (!resuming) {
				frameCount += tickTime;
			} else {
				resuming = false;
				lastFrame = System.currentTimeMillis();
			}

			while (frameCount > 16.66666666f && loops < 10) {
				loops++;
				frameCount -= 16.66666666f;
				physics.update(pSecondsElapsed);
			}

			if (focusChanged) {
				frameCount = 0;
				focusChanged = false;
			}

		}

		// The pan ends when physics reports no more panning or the player skips it. The controls
		// appear and startTime is reset so the pan is not timed; the tutorial starts only on pack
		// 0 level 1.
		if (panning) {
			if (!physics.panLevel() || skipPan) {
				panning = false;
				controls.enterGameMode(scene);

				scene.attachChild(controls);
				scene.attachChild(truckBuy);
				scene.detachChild(panLevelText);
				scene.unregisterTouchArea(panLevelText);
				skipPan = false;
				startTime = System.currentTimeMillis();

				if (Settings.currentLevelPack == 0
						&& Settings.currentLevel == 1) {
					tutorial = new TutorialEntity(controlTextures,
							screenWidth, screenHeight);
					scene.attachChild(tutorial);
					playingTutorial = true;
				}
			}
		} else if (paused || finished || showingInstructions
				|| showingBuyTruck) {
			if (finished) {
				updateFinished();
			} else if (paused) {
				if (pauseScreen.getPressed()) {
					paused = false;
					scene.detachChild(pauseScreen);
					scene.attachChild(controls);
					scene.attachChild(truckBuy);
					pauseScreen.setPressed(false);
					// Adds this pause to the run's pause total: paused at 10,000 ms and resumed at
					// 13,500 ms adds 3,500 ms.
					pauseTime += System.currentTimeMillis() - pauseStart;
					frameCount = 0;
				} else if (pauseScreen.getMenuPressed()) {
					pauseScreen.setMenuPressed(false);
					finish();
					analytics.trackEvent("RAGE QUIT!!!", "" + resets, "", 0);
				} else if (pauseScreen.getRestartPressed()) {
					// Restart from pause reloads the same level in place. loadLevel also zeroes
					// pauseTime, so the amount just added is dropped with the old run.
					paused = false;
					scene.detachChild(pauseScreen);
					try {
						scene.attachChild(controls);
						scene.attachChild(truckBuy);
					} catch (Exception e) {
					}
					pauseScreen.setPressed(false);
					pauseScreen.setRestartPressed(false);
					pauseTime += System.currentTimeMillis() - pauseStart;
					frameCount = 0;
					controls.setResetPressed(false);
					loadLevel(Settings.currentLevelPack, Settings.currentLevel,
							true);
					frameCount = 0;
					if (playingTutorial) {
						scene.detachChild(tutorial);
					}
				}
			}
		} else {

			// The crowd value drains by crowdRate each play frame and never goes below 0;
			// loadLevel sets it back to 0.
			Settings.crowdCurrent -= Settings.crowdRate;
			if (Settings.crowdCurrent < 0) {
				Settings.crowdCurrent = 0;
			}

			// Order per frame: push tilt into the controls, redraw physics, then feed the
			// controls' direction and lean back into physics.
			controls.setLean(tiltY);
			physics.updateGraphics();
			physics.setControls(controls.getDirection());
			physics.setLeanValue(controls.getLeanVal());
			controls.update(bannerAd == null ? 0 : bannerAd.getHeight());

			// Each tutorial stage ends on its own input: stage 1 on a negative direction, stage 2
			// on a lean beyond ±0.1, stage 3 on a positive direction.
			if (playingTutorial) {
				if (tutorial.getStage() == 1 && controls.getDirection() < 0) {
					playingTutorial = false;
					scene.detachChild(tutorial);
				} else if (tutorial.getStage() == 2
						&& (controls.getLeanVal() < -0.1 || controls
								.getLeanVal() > 0.1)) {
					playingTutorial = false;
					scene.detachChild(tutorial);
				} else if (tutorial.getStage() == 3
						&& (controls.getDirection() > 0)) {
					playingTutorial = false;
					scene.detachChild(tutorial);
				}

			}

			if (physics.isBikeFinished()) {
				bikeFinished();

				if (playingTutorial) {
					playingTutorial = false;
					scene.detachChild(tutorial);
				}
			} else {
				// A reset reloads the current level with the same truck. On the third reset of the
				// level, the buy panel opens.
				if (controls.getResetPressed()) {
					resets++;

					if (resets == 3 && !shownBuy) {
						shownBuy = true;
						showBuyTruck();
					}

					controls.setResetPressed(false);
					controls.resetArt();
					loadLevel(Settings.currentLevelPack, Settings.currentLevel,
							true);
					frameCount = 0;

					if (playingTutorial) {
						scene.detachChild(tutorial);
					}
				}

				// Swaps the controls for the pause panel and records when the pause began.
				if (!finished) {
					if (controls.getPausePressed()) {
						controls.setPausePressed(false);
						scene.detachChild(controls);
						scene.detachChild(truckBuy);
						scene.attachChild(pauseScreen);
						paused = true;
						pauseStart = System.currentTimeMillis();
					}
				}

				if (physics.getBikeHasDied()) {
					controls.flashReset();
				} else {
					controls.unflashReset();
				}
			}
		}

		// The menu quit is checked in every state, but it stays pending while the instructions
		// show, so it fires after they close.
		if (controls.getMenuPressed()) {
			if (!showingInstructions) {
				controls.setMenuPressed(false);
				analytics.trackEvent("RAGE QUIT!!!", "" + resets, "", 0);

				finish();
			}
		}
	}

	/**
	 * While visible, updateGame freezes physics and play until hideBuyTruck runs.
	 */
	private void showBuyTruck() {
		showingBuyTruck = true;
		truckBuy.setVisible(true);
	}

	@Override
	public void onLowMemory() {

	}

	/**
	 * Handles the finish-screen buttons only while no promo view is open. Truck opens truck
	 * selection and leaves the finish state as it is. Repeat or reset replays the level. Next
	 * finishes the activity on the last level of a pack or in pack 0, and otherwise advances the
	 * level and pans into it.
	 */
	private void updateFinished() {
		if (!PromoView.showing) {
			physics.updateGraphics();
			levelComplete.update();
			if (levelComplete.getTruckPressed()) {
				levelComplete.setTruckPressed(false);

				removeDynamicAd();

				TruckSelect.fromGame = true;

				Intent intent = new Intent(TopTruck.this, TruckSelect.class);
				startActivity(intent);

			} else {
				if (levelComplete.getRepeatPressed()
						|| controls.getResetPressed()) {
					resets = 0;
					analytics.sendScreenView("game");
					removeDynamicAd();
					controls.resetArt();
					controls.setResetPressed(false);
					levelComplete.setRepeatPressed(false);

					loadLevel(Settings.currentLevelPack, Settings.currentLevel,
							true);
					finished = false;
					scene.detachChild(levelComplete);
					levelComplete.unRegisterTouchAreas();
					startPan();
					controls
							.update(bannerAd == null ? 0 : bannerAd.getHeight());
				} else {
					if (levelComplete.getNextPressed()) {
						analytics.sendScreenView("game");
						removeDynamicAd();
						levelComplete.setNextPressed(false, scene);

						// On the last level of the pack, skipLevelSelect is set before finishing.
						if (Settings.currentLevel == LevelXMLIndex
								.getPackSize(Settings.currentLevelPack)) {
							Settings.skipLevelSelect = true;
							finish();
						} else {

							if (Settings.currentLevelPack == 0) {
								finish();
							} else {
								scene.detachChild(controls);
								scene.detachChild(truckBuy);
								controls.enterGameMode(scene);
								Settings.currentLevel++;
								loadLevel(Settings.currentLevelPack,
										Settings.currentLevel, false);

								finished = false;
								scene.detachChild(levelComplete);
								levelComplete.unRegisterTouchAreas();
								startPan();
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Every third call shows an interstitial: opens goes 1, 2, 3, shows the ad, then returns to 0.
	 */
	public void showBigAdvert() {

		opens++;

		if (opens >= 3) {
			opens = 0;
			showInterstitial();
		}
	}

	/**
	 * Called once when physics reports the finish. It freezes the truck, shows the finish panel
	 * and an ad, and gives D-pad users focus on next.
	 */
	private void bikeFinished() {
		analytics.sendScreenView("finish screen");

		levelsComplete++;
		if (levelsComplete >= 3) {
			levelsComplete = 0;
		}

		showRandomDynamicAd();
		levelComplete.setNextPressed(false, scene);
		controls.setResetPressed(false);
		levelComplete.setRepeatPressed(false);

		// Elapsed play time without pauses: started at 1,000 ms, finished at 46,000 ms and paused
		// for 5,000 ms gives 40,000 ms.
		long duration = System.currentTimeMillis() - startTime - pauseTime;
		int preStars = 0;

		LevelData ld = Settings.gameData.getLevelData(LevelXMLIndex
				.getLevelID(Settings.currentLevelPack, Settings.currentLevel));

		if (ld != null) {
			preStars = ld.getStars();
		}

		int stars = levelComplete.getStars(duration, Settings.currentLevel,
				Settings.currentLevelPack, scene);

		// Only an improvement counts. Stored 2 stars and now 3 gives a difference of 1; now 1
		// gives 0. The stored value is read before getStars and setTime run.
		int starDif = 0;
		if (stars > preStars) {
			starDif = stars - preStars;
		}

		finished = true;
		levelComplete.setTime(duration, Settings.currentLevel,
				Settings.currentLevelPack, scene);
		checkAchievements(duration, stars, starDif);
		scene.attachChild(levelComplete);
		levelComplete.registerTouchAreas();
		controls.enterFinishedMode(scene);
		physics.setControls(0);
		physics.setLeanValue(0);
		physics.stopBike();
		controls.releaseSlider();

		// The rating request is posted only after level 2 of pack 4.
		if (Settings.currentLevel == 2 && Settings.currentLevelPack == 4) {
			showRateQuestion("Top Truck", "com.sytera.toptruckfree");
		}

		showBigAdvert();

		if (usingControls) {
			currentButton = levelComplete.getNextButton();
		}
	}

	/**
	 * Ignores both arguments and posts to rateAdHandler, so the dialog is built on that handler's
	 * thread rather than the game update thread.
	 */
	@Override
	protected void showRateQuestion(final String title,
			final String packageString) {
		rateAdHandler.sendMessage(rateAdHandler.obtainMessage());
	}

	/**
	 * With reload, the current level restarts in physics; without it, a new level loads, the reset
	 * count and crowd meter restart, and the position is saved. Both paths re-read the chosen
	 * truck, so a change made in truck selection applies, and both restart the run timer and clear
	 * pause totals.
	 */
	public void loadLevel(final int levPack, final int lev, final boolean reload) {

		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);

		String truckString = settings.getString("truck", "00");
		shownBuy = false;

		Settings.crowdCurrent = 0;

		if (reload) {
			physics.resetLevel(truckString);
		} else {
			resets = 0;
			physics.loadNewLevel(sound, truckString);
			controls.setUpCrowdometer();

			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("level", Settings.currentLevel);
			editor.putInt("levelpack", Settings.currentLevelPack);
			editor.commit();

		}

		startTime = System.currentTimeMillis();

		pauseTime = 0;
		pauseStart = 0;
	}

	/**
	 * Leaves the instruction screen and starts the pan. The sprites and HUD are detached on the
	 * update thread, and pause, reset and menu flags raised while the instructions were up are
	 * cleared so they do not fire once play begins.
	 */
	public void removeInstructions(final Sprite back, final Sprite button) {
		if (showingInstructions) {
			showingInstructions = false;
			panning = true;
			runOnUpdateThread(new Runnable() {

				public void run() {
					back.detachSelf();
					button.detachSelf();
					mCamera.getHUD().detachSelf();
				}
			});
			controls.setPausePressed(false);
			controls.setResetPressed(false);
			controls.setMenuPressed(false);
		}
	}

	@Override
	public void reset() {

	}

	@Override
	public boolean showPreloader() {
		return false;
	}

	@Override
	public void gotPrices() { }

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * X reads of ±4 and beyond give a full lean: 2.0 gives 0.5, and 6.0 clamps to 1.
	 */
	@Override
	public void onAccelerometerChanged(final AccelerometerData pAccelerometerData) {

		float val = pAccelerometerData.getX() / 4f;

		if (val > 1) {
			val = 1;
		} else if (val < -1) {
			val = -1;
		}

		tiltY = val;
	}

	/**
	 * Slot name of the square ad shown last, passed to removeAd. It is null until the first
	 * finish.
	 */
	private String currentAd;

	/**
	 * Rotates through four square ad slots, keeping the next index in the "Dynad" preference
	 * (default 1), so the rotation continues across sessions.
	 */
	private void showRandomDynamicAd() {

		removeDynamicAd();

		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
		int dynad = settings.getInt("Dynad", 1);

		SharedPreferences.Editor edit = settings.edit();

		if (dynad == 1) {
			currentAd = "SquareAd1";
			edit.putInt("Dynad", 2);
		} else if (dynad == 2) {
			currentAd = "SquareAd2";
			edit.putInt("Dynad", 3);
		} else if (dynad == 3) {
			currentAd = "SquareAd3";
			edit.putInt("Dynad", 4);
		} else if (dynad == 4) {
			currentAd = "SquareAd4";
			edit.putInt("Dynad", 1);
		}

		edit.commit();

		showAd(currentAd, 0.85f, 0.65f, 128, 128);

	}

	private void removeDynamicAd() {
		removeAd(currentAd);

	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene,
			final TouchEvent pSceneTouchEvent) {
		return false;
	}

	/**
	 * Reports progress for the pack just played (packs 4, 5 and 6 each have their own checks),
	 * star-count achievements, control and truck achievements, single-level time limits in
	 * milliseconds, and six-level time totals. A pack time of -1 skips the leaderboard update.
	 */
	private void checkAchievements(final long duration, final int stars,
			final int starDif) {

		if (Settings.currentLevelPack == 4) {
			if (Settings.currentLevel == 1) {
				getGooglePlay().unlockAchievement(
						getString(R.string.achievement_complete_level_1));
				try {
					// Any exception while reading the stored level 1 stars is ignored, so the
					// remaining checks still run.
					if (Settings.gameData.getLevelData(LevelXMLIndex.getLevelID(4, 1)).getStars() == 3) {
						getGooglePlay().unlockAchievement(
								getString(R.string.achievement_complete_level_1_with_3_stars));
					}
				} catch (Exception e) {

				}
			}
			if (Settings.gameData.hasCompletedPack(4)) {
				getGooglePlay().unlockAchievement(
						getString(R.string.achievement_complete_pack_1));
			}
			if (Settings.gameData.getPackStars(4) == 36) {
				getGooglePlay().unlockAchievement(
						getString(R.string.achievement_complete_pack_1_with_3_stars));
			}
			float time = Settings.gameData.getTimeForPack(4);
			if (time != -1) {
				getGooglePlay().updateLeaderboard(
						getString(R.string.leaderboard_pack_1_total_time), time);
			}
		} else if (Settings.currentLevelPack == 5) {
			if (Settings.gameData.hasCompletedPack(5)) {
				getGooglePlay().unlockAchievement(
						getString(R.string.achievement_complete_pack_2));
			}
			if (Settings.gameData.getPackStars(5) == 36) {
				getGooglePlay().unlockAchievement(
						getString(R.string.achievement_complete_pack_2_with_3_stars));
			}
			float time = Settings.gameData.getTimeForPack(5);
			if (time != -1) {
				getGooglePlay().updateLeaderboard(
						getString(R.string.leaderboard_pack_2_total_time), time);
			}
		} else if (Settings.currentLevelPack == 6) {
			if (Settings.gameData.hasCompletedPack(6)) {
				getGooglePlay().unlockAchievement(
						getString(R.string.achievement_complete_pack_3));
			}
			if (Settings.gameData.getPackStars(6) == 36) {
				getGooglePlay().unlockAchievement(
						getString(R.string.achievement_complete_pack_3_with_3_stars));
			}
			float time = Settings.gameData.getTimeForPack(6);
			if (time != -1) {
				getGooglePlay().updateLeaderboard(
						getString(R.string.leaderboard_pack_3_total_time), time);
			}
		}

		int totStars = Settings.gameData.getTotalStars();
		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);

		// The first call ever reports the whole star total to each count achievement and stores a
		// flag. Later calls report only this run's improvement, so stars already counted are not
		// sent again.
		if (!settings.getBoolean("triggerdStarCount", false)) {
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("triggerdStarCount", true);
			edit.commit();

			getGooglePlay().incrementAchievement(
					getString(R.string.achievement_collect100stars), totStars);
			getGooglePlay().incrementAchievement(
					getString(R.string.achievement_collect75stars), totStars);
			getGooglePlay().incrementAchievement(
					getString(R.string.achievement_collect50stars), totStars);
			getGooglePlay().incrementAchievement(
					getString(R.string.achievement_collect25stars), totStars);
		} else {
			getGooglePlay().incrementAchievement(
					getString(R.string.achievement_collect100stars), starDif);
			getGooglePlay().incrementAchievement(
					getString(R.string.achievement_collect75stars), starDif);
			getGooglePlay().incrementAchievement(
					getString(R.string.achievement_collect50stars), starDif);
			getGooglePlay().incrementAchievement(
					getString(R.string.achievement_collect25stars), starDif);
		}

		boolean accell = settings.getBoolean("accell", false);

		if (accell) {
			getGooglePlay().unlockAchievement(
					getString(R.string.achievement_accelerometer_master));
		}

		// Limits are in milliseconds, checked against the pause-free duration; 12000 is 12
		// seconds.
		if (Settings.currentLevelPack == 4 && Settings.currentLevel == 3
				&& duration <= 12000) {
			getGooglePlay()
					.unlockAchievement(
							getString(R.string.achievement_complete_arena_rush_level_3_in_under_12_seconds));
		}
		if (Settings.currentLevelPack == 4 && Settings.currentLevel == 8
				&& duration <= 60000) {
			getGooglePlay()
					.unlockAchievement(
							getString(R.string.achievement_complete_arena_rush_level_8_in_under_60_seconds));
		}
		if (Settings.currentLevelPack == 5 && Settings.currentLevel == 2
				&& duration <= 20000) {
			getGooglePlay()
					.unlockAchievement(
							getString(R.string.achievement_complete_jungle_fever_level_2_in_under_20_seconds));
		}
		if (Settings.currentLevelPack == 5 && Settings.currentLevel == 4
				&& duration <= 35000) {
			getGooglePlay()
					.unlockAchievement(
							getString(R.string.achievement_complete_jungle_fever_level_4_in_under_35_seconds));
		}
		if (Settings.currentLevelPack == 6 && Settings.currentLevel == 3
				&& duration <= 22000) {
			getGooglePlay()
					.unlockAchievement(
							getString(R.string.achievement_complete_frost_bite_level_3_in_under_22_seconds));
		}
		if (Settings.currentLevelPack == 6 && Settings.currentLevel == 5
				&& duration <= 35000) {
			getGooglePlay()
					.unlockAchievement(
							getString(R.string.achievement_complete_frost_bite_level_5_in_under_35_seconds));
		}
		String truckString = settings.getString("truck", "00");

		// The stored truck id is parsed as an integer, so "14" becomes 14 and the default "00"
		// becomes 0.
		int currentTruck = Integer.parseInt(truckString);

		if (currentTruck == 14) {
			getGooglePlay().unlockAchievement(
					getString(R.string.achievement_enigma_mechanism));
		}
		if (currentTruck == 15) {
			getGooglePlay().unlockAchievement(
					getString(R.string.achievement_army_trucker));
		}
		if (Settings.currentLevelPack == 4 && Settings.currentLevel == 12
				&& stars == 3) {
			getGooglePlay().unlockAchievement(
					getString(R.string.achievement_top_truck_master));
		}

		// Level ids for levels 1 to 6 of the pack are taken as consecutive from the first level's
		// id. Every one must have stored data, and their times must add up to under 215000 ms (3
		// min 35 s).
		if (Settings.currentLevelPack == 4 && Settings.currentLevel <= 6) {
			boolean doneAll = true;
			int start = LevelXMLIndex.getLevelID(4, 1);
			int count = 0;
			for (int i = 0; i < 6; i++) {
				LevelData ld = Settings.gameData.getLevelData(start + i);
				if (ld != null) {
					count += ld.getTime();
				} else {
					doneAll = false;
				}
			}

			if (doneAll && count < 215000) {
				getGooglePlay()
						.unlockAchievement(
								getString(R.string.achievement_complete_arena_rush_levels_16_in_under_3_mins_35_secs));
			}

		}
		if (Settings.currentLevelPack == 4 && Settings.currentLevel > 6) {
			boolean doneAll = true;
			int start = LevelXMLIndex.getLevelID(4, 7);
			int count = 0;
			for (int i = 0; i < 6; i++) {
				LevelData ld = Settings.gameData.getLevelData(start + i);
				if (ld != null) {
					count += ld.getTime();
				} else {
					doneAll = false;
				}
			}
			// The same check for levels 7 to 12 of pack 4, against 300000 ms, which is 5 minutes.
			if (doneAll && count < 300000) {
				getGooglePlay()
						.unlockAchievement(
								getString(R.string.achievement_complete_arena_rush_level_712_in_under_5_mins));
			}
		}

		if (Settings.currentLevelPack == 5 && Settings.currentLevel <= 6) {
			boolean doneAll = true;
			int start = LevelXMLIndex.getLevelID(5, 1);
			int count = 0;
			for (int i = 0; i < 6; i++) {
				LevelData ld = Settings.gameData.getLevelData(start + i);
				if (ld != null) {
					count += ld.getTime();
				} else {
					doneAll = false;
				}
			}
			if (doneAll && count < 210000) {
				getGooglePlay()
						.unlockAchievement(
								getString(R.string.achievement_complete_jungle_fever_level_16_in_under_3_mins_30_secs));
			}
		}

		if (Settings.currentLevelPack == 6 && Settings.currentLevel <= 6) {
			boolean doneAll = true;
			int start = LevelXMLIndex.getLevelID(6, 1);
			int count = 0;
			for (int i = 0; i < 6; i++) {
				LevelData ld = Settings.gameData.getLevelData(start + i);
				if (ld != null) {
					count += ld.getTime();
				} else {
					doneAll = false;
				}
			}
			if (doneAll && count < 135000) {
				getGooglePlay()
						.unlockAchievement(
								getString(R.string.achievement_complete_frost_bite_level_16_in_under_2_mins_15_secs));
			}
		}

	}

	/**
	 * Hides the buy panel and lets updateGame resume play on the next frame.
	 */
	public void hideBuyTruck() {
		truckBuy.setVisible(false);
		showingBuyTruck = false;
	}

}
