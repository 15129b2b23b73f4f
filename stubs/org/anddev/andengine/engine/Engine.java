// Stand-in for AndEngine GLES1 (org.anddev.andengine), which no registry serves. It draws nothing: a frame loop posted
// on the main looper (so Robolectric's clock drives it) runs the queued runnables, the update handlers and the scene,
// and touches on the render surface reach the camera's HUD, then the scene.
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

import java.util.ArrayList;

public class Engine {

	private final EngineOptions mEngineOptions;
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;

	private final Runnable mFrame = new Runnable() {
		public void run() {
			if (!mRunning) {
				return;
			}
			final long now = SystemClock.uptimeMillis();
			final float secondsElapsed = (now - mLastTick) / 1000f;
			mLastTick = now;
			onUpdate(secondsElapsed);
			if (mRunning) {
				mHandler.postDelayed(this, getFrameLengthMillis());
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
	}

	protected long getFrameLengthMillis() {
		return 1000 / 60;
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mFrame, getFrameLengthMillis());
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mFrame);
	}

	protected void onUpdate(final float pSecondsElapsed) {
		final ArrayList<Runnable> runnables;
		synchronized (mRunnables) {
			runnables = new ArrayList<Runnable>(mRunnables);
			mRunnables.clear();
		}
		for (Runnable runnable : runnables) {
			runnable.run();
		}
		for (IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			handler.onUpdate(pSecondsElapsed);
		}
		final Scene scene = mScene;
		if (scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
		getCamera().onUpdate(pSecondsElapsed);
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (mRunnables) {
			mRunnables.add(pRunnable);
		}
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.remove(pUpdateHandler);
	}

	public void onLoadComplete(final Scene pScene) {
		setScene(pScene);
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public Scene getScene() {
		return mScene;
	}

	public Camera getCamera() {
		return mEngineOptions.getCamera();
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	/**
	 * The controller is ignored in this stub, unlike AndEngine, which keeps it and routes surface
	 * touches through it; here onTouch receives the MotionEvent directly.
	 */
	public void setTouchController(final MultiTouchController pTouchController) {
	}

	/**
	 * The camera matches the screen, so surface pixels are scene pixels. Each pointer of a move
	 * is passed on; a pointer going down or up is passed on alone.
	 */
	public boolean onTouch(final MotionEvent pEvent) {
		int action = pEvent.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			action = TouchEvent.ACTION_DOWN;
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			action = TouchEvent.ACTION_UP;
		}
		if (action == TouchEvent.ACTION_MOVE) {
			for (int i = 0; i < pEvent.getPointerCount(); i++) {
				onTouchEvent(new TouchEvent(pEvent.getX(i), pEvent.getY(i), action, pEvent.getPointerId(i), pEvent));
			}
		} else {
			final int index = pEvent.getActionIndex();
			onTouchEvent(new TouchEvent(pEvent.getX(index), pEvent.getY(index), action, pEvent.getPointerId(index), pEvent));
		}
		return true;
	}

	private void onTouchEvent(final TouchEvent pTouchEvent) {
		final Camera camera = getCamera();
		if (camera.hasHUD() && camera.getHUD().onSceneTouchEvent(pTouchEvent)) {
			return;
		}
		if (mScene != null) {
			mScene.onSceneTouchEvent(pTouchEvent);
		}
	}
}
