package com.sytera.toptruckfree.engine;

import com.sytera.sound.Sound;
import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.Settings;
import com.sytera.toptruckfree.screens.TopTruck;
import com.sytera.ui.PressButton;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * The driving controls over the game: go (bottom right) and back (bottom left) pedals, the lean
 * slider between them, and a top row with the crowd meter and the reset, pause and home buttons.
 * Touches and d-pad keys only set state, which TopTruck polls every frame. The modes pick which
 * controls show and take touches. TopTruck detaches this panel while paused or panning without
 * unregistering its touch areas, so every control ignores touches while it is off the scene.
 */
public class ControlEntity extends Entity {

	/**
	 * True while the entity hangs from a scene through visible parents only.
	 */
	public static boolean live(Entity e) {
		for (; e != null; e = e.getParent()) {
			if (e instanceof Scene)
				return true;
			if (!e.isVisible())
				return false;
		}
		return false;
	}

	/**
	 * A PressButton that takes touches only while it is live.
	 */
	public abstract static class LiveButton extends PressButton {

		public LiveButton(float x, float y, TextureRegion region, BaseGameActivity activity, boolean frame) {
			super(x, y, region, activity, frame);
		}

		@Override
		public boolean onAreaTouched(TouchEvent e, float x, float y) {
			return live(this) && super.onAreaTouched(e, x, y);
		}
	}

	/**
	 * Held from the touch that goes down on it until that touch goes up.
	 */
	private static class Pedal extends Sprite {
		boolean held;

		Pedal(TextureRegion region) {
			super(0, 0, region);
		}

		@Override
		public boolean onAreaTouched(TouchEvent e, float x, float y) {
			boolean on = live(this);
			if (e.isActionDown())
				held = on;
			else if (!e.isActionMove())
				held = false;
			return on;
		}
	}

	private PressButton resetBtn, pauseBtn, homeBtn;
	private Pedal go, back;
	private Sprite track, knob, bar, fill;
	private final Sprite[] marks = new Sprite[3];
	private final Entity top = new Entity();
	private boolean resetPressed, pausePressed, menuPressed, keyGo, keyBack, inControlMode, flash;
	/** A d-pad key holds the lean. */
	protected boolean keyLean;
	private float leanVal;

	public ControlEntity(int screenWidth, int screenHeight, Scene scene, float heightRatio, Sound sound, boolean b,
			TextureManager commonTexture, TextureManager levelTextures, TopTruck topTruck, boolean canUseControls) {
		this(screenWidth, screenHeight, scene, heightRatio, sound, b, commonTexture, levelTextures, topTruck,
				canUseControls, true);
	}

	/**
	 * withSlider: false leaves the slider out (lean then comes from setLean(float)). Nothing is
	 * attached to the scene or registered until a mode is entered.
	 */
	protected ControlEntity(int screenWidth, int screenHeight, Scene scene, float heightRatio, Sound sound, boolean b,
			TextureManager commonTexture, TextureManager levelTextures, TopTruck topTruck, boolean canUseControls,
			boolean withSlider) {
		float r = heightRatio, m = 10 * r;
		attachChild(top);

		bar = put(top, new Sprite(0, 0, commonTexture.getTextureRegion("crowd bar")), m, m, r);
		fill = put(bar, new Sprite(0, 0, commonTexture.getTextureRegion("crowd fill")), 0, 0, 1);
		for (int i = 0; i < 3; i++)
			marks[i] = put(bar, new Sprite(0, 0, commonTexture.getTextureRegion("crowd marker")), 0, -5, 1);

		homeBtn = new LiveButton(0, 0, commonTexture.getTextureRegion("home button"), topTruck, canUseControls) {
			public void onClick() {
				menuPressed = true;
			}
		};
		pauseBtn = new LiveButton(0, 0, commonTexture.getTextureRegion("pause button"), topTruck, canUseControls) {
			public void onClick() {
				pausePressed = true;
			}
		};
		resetBtn = new LiveButton(0, 0, commonTexture.getTextureRegion("reset button"), topTruck, canUseControls) {
			public void onClick() {
				resetPressed = true;
			}
		};
		// Right-aligned from the screen edge: reset, pause, home.
		PressButton[] row = { homeBtn, pauseBtn, resetBtn };
		float x = screenWidth;
		for (PressButton btn : row) {
			x -= m + btn.getWidth() * r;
			put(top, btn, x, m, r);
		}

		back = new Pedal(commonTexture.getTextureRegion("back pedal"));
		put(this, back, m, screenHeight - m - back.getHeight() * r, r);
		go = new Pedal(commonTexture.getTextureRegion("go pedal"));
		put(this, go, screenWidth - m - go.getWidth() * r, screenHeight - m - go.getHeight() * r, r);

		if (withSlider) {
			// Touching anywhere on the track puts the knob there; a drag moves it along.
			track = new Sprite(0, 0, commonTexture.getTextureRegion("slider track")) {
				@Override
				public boolean onAreaTouched(TouchEvent e, float x, float y) {
					boolean on = live(this);
					if (e.isActionUp() || e.getAction() == TouchEvent.ACTION_CANCEL)
						releaseSlider();
					else if (on)
						lean(Math.max(-1, Math.min(1, (x - getWidth() / 2) / ((getWidth() - knob.getWidth()) / 2))));
					return on;
				}
			};
			put(this, track, (screenWidth - track.getWidth() * r) / 2, screenHeight - m - track.getHeight() * r, r);
			knob = new Sprite(0, 0, commonTexture.getTextureRegion("slider knob"));
			put(track, knob, 0, (track.getHeight() - knob.getHeight()) / 2, 1);
			lean(0);
		}
	}

	static <T extends Entity> T put(Entity parent, T e, float x, float y, float scale) {
		e.setScaleCenter(0, 0);
		e.setScale(scale);
		e.setPosition(x, y);
		parent.attachChild(e);
		return e;
	}

	/**
	 * Sets the lean and moves the slider's knob to match.
	 */
	protected void lean(float v) {
		leanVal = v;
		if (knob != null)
			knob.setPosition((track.getWidth() - knob.getWidth()) / 2 * (1 + v), knob.getY());
	}

	public float getLeanVal() {
		return leanVal;
	}

	public int getDirection() {
		return go.held || keyGo ? 1 : back.held || keyBack ? -1 : 0;
	}

	public void releaseSlider() {
		lean(0);
	}

	public void setGoPressed(boolean b) {
		keyGo = b;
	}

	public void setBackPressed(boolean b) {
		keyBack = b;
	}

	/**
	 * dir -1, 0 or 1 from the d-pad.
	 */
	public void setLean(int dir, boolean keys) {
		keyLean = keys && dir != 0;
		lean(dir);
	}

	/**
	 * The accelerometer's tilt; the slider mode leans by the slider only.
	 */
	public void setLean(float tilt) {
	}

	public void resetControls() {
		go.held = back.held = keyGo = keyBack = keyLean = false;
		releaseSlider();
	}

	/**
	 * Marks the one, two and three star crowds along the meter.
	 */
	public void setUpCrowdometer() {
		float[] b = { Settings.crowdb1, Settings.crowdb2, Settings.crowdb3 };
		for (int i = 0; i < 3; i++)
			marks[i].setPosition(bar.getWidth() * b[i] / Settings.crowdMax - marks[i].getWidth() / 2, marks[i].getY());
	}

	/**
	 * Fills the meter to the current crowd and keeps the top row under the banner.
	 */
	public void update(int bannerHeight) {
		top.setPosition(0, bannerHeight);
		fill.setSize(bar.getWidth() * Math.min(1, Settings.crowdCurrent / Settings.crowdMax), fill.getHeight());
	}

	public void enterGameMode(Scene scene) {
		mode(scene, true, true, false);
	}

	/**
	 * Only restart (the reset button) and home stay for the finish screen.
	 */
	public void enterFinishedMode(Scene scene) {
		mode(scene, false, false, false);
	}

	/**
	 * Play by keys: the pedals and slider are put away.
	 */
	public void enterControlMode(Scene scene) {
		mode(scene, false, true, true);
	}

	public boolean getInControlMode() {
		return inControlMode;
	}

	private void mode(Scene scene, boolean drive, boolean pause, boolean control) {
		inControlMode = control;
		use(scene, resetBtn, true);
		use(scene, homeBtn, true);
		use(scene, pauseBtn, pause);
		use(scene, go, drive);
		use(scene, back, drive);
		if (track != null)
			use(scene, track, drive);
	}

	/**
	 * Registers the area at most once, or not at all when off, and shows it to match.
	 */
	private static void use(Scene scene, RectangularShape area, boolean on) {
		scene.unregisterTouchArea(area);
		if (on)
			scene.registerTouchArea(area);
		area.setVisible(on);
	}

	/**
	 * Called every frame while the truck is dead: the reset button blinks.
	 */
	public void flashReset() {
		flash = !flash;
		resetBtn.setAlpha(flash ? 0.3f : 1);
	}

	public void unflashReset() {
		resetArt();
	}

	public void resetArt() {
		flash = false;
		resetBtn.setAlpha(1);
	}

	public PressButton getRestartButton() {
		return resetBtn;
	}

	public PressButton getHomeButton() {
		return homeBtn;
	}

	public boolean getResetPressed() {
		return resetPressed;
	}

	public void setResetPressed(boolean b) {
		resetPressed = b;
	}

	public boolean getPausePressed() {
		return pausePressed;
	}

	public void setPausePressed(boolean b) {
		pausePressed = b;
	}

	public boolean getMenuPressed() {
		return menuPressed;
	}

	public void setMenuPressed(boolean b) {
		menuPressed = b;
	}
}
