/*
 * Runs the settings as an AndEngine screen whose camera matches the display, so scene coordinates
 * are screen pixels. The window is built from the loaded settings atlas and the stored
 * preferences, then scaled and centred; onPause writes its four values back under the same
 * preference name, and onKeyDown keeps a selection index that drives the sliders, the toggle and
 * the menu button's highlight.
 */
package com.sytera.toptruckfree.screens;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.R;
import com.sytera.toptruckfree.Settings;
import com.sytera.toptruckfree.settings.SettingsSlider;
import com.sytera.toptruckfree.settings.SettingsWindow;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Shows the settings window in the middle of the screen. Its values are saved whenever the screen
 * is left, by the Main menu button or the back key. The d-pad moves down the music, effects and
 * sensitivity sliders, the control toggle and Main menu.
 */
public class SettingsScreen extends BaseGameActivity {

	private int screenWidth, screenHeight;
	private TextureManager texture;
	private Scene scene;
	private SettingsWindow window;
	/**
	 * -1 until the first d-pad key; after it, DOWN or UP both land on 0, the music slider.
	 */
	private int selected = -1;

	@Override
	public Engine onLoadEngine() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;

		Camera camera = new Camera(0, 0, screenWidth, screenHeight);
		return new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE,
				new RatioResolutionPolicy(screenWidth, screenHeight), camera));
	}

	@Override
	public void onLoadResources() {
		texture = new TextureManager("gfx/settings.png", R.xml.settings, getApplicationContext(), 1024, 1024);
		// onLoadScene, which the engine calls after this, builds the window from this atlas, so
		// the atlas is loaded here first.
		mEngine.getTextureManager().loadTexture(texture.getTexture());
	}

	@Override
	public Scene onLoadScene() {
		scene = new Scene();
		scene.setBackground(new ColorBackground(0, 0, 0));
		// Binding keeps a touch with the area it went down on, so a slider drag goes on after the
		// finger leaves the slider.
		scene.setTouchAreaBindingEnabled(true);

		window = new SettingsWindow(texture, this, scene, getSharedPreferences(Settings.PREFS_NAME, MODE_PRIVATE));
		window.setScale(screenHeight / 480f);
		window.setPosition(screenWidth / 2, screenHeight / 2);
		scene.attachChild(window);
		return scene;
	}

	@Override
	public void onLoadComplete() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// window is null when the screen pauses before its scene is built; nothing is written
		// then, so the stored values stay as they were.
		if (window != null) {
			SharedPreferences.Editor editor = getSharedPreferences(Settings.PREFS_NAME, MODE_PRIVATE).edit();
			editor.putFloat("bgm", window.getBGM());
			editor.putFloat("sfx", window.getSFX());
			editor.putFloat("sensitivity", window.getSensitivity());
			editor.putBoolean("accell", window.getUsingAccell());
			editor.commit();
		}
	}

	/**
	 * 0 music, 1 effects, 2 sensitivity, 3 the control toggle, 4 Main menu.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (window == null) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			selected = Math.max(selected - 1, 0);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			selected = Math.min(selected + 1, 4);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Only indices 0 to 2 have a slider; at -1, 3 or 4, left and right do nothing but are
			// still consumed.
			SettingsSlider slider = selected == 0 ? window.getVolumeSlider()
					: selected == 1 ? window.getSFXSlider() : selected == 2 ? window.getSensSlider() : null;
			if (slider != null && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				slider.decreaseVal();
			} else if (slider != null) {
				slider.increaseVal();
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (selected == 3) {
				window.toggleControl(scene);
			} else if (selected == 4) {
				window.getMenuBtn().onClick();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Refreshed after every handled key, so moving off index 4 clears the menu button's
		// highlight; no other row is highlighted here.
		window.getMenuBtn().setIsControlSelected(selected == 4);
		return true;
	}
}
