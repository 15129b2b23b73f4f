/*
 * Shows a full-screen advert for another game with an exit button, centered on a w by h screen.
 * Tapping the advert passes the advertised package id to MoreGames.openStore, and the exit button
 * removes the advert and both of its touch areas on the update thread.
 */
package com.sytera.toptruckfree.title;

import com.sytera.games.MoreGames;
import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.screens.TitleScreen;
import com.sytera.ui.PressButton;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class StartAd extends Entity{

	private Sprite big;
	private PressButton quit;
	private Scene scene;
	private TitleScreen activity;
	public StartAd(TextureManager textures, int w, int h, Scene scene, final TitleScreen activity){
		this.scene = scene;
		// Screens shorter than 480 shrink the advert: for h = 320 the ratio is about 0.67, so the
		// advert is stretched to w by 320 and the exit button scaled to 0.67, while for h = 720
		// the ratio is 1.5, newScale stays 1 and the advert keeps its texture size.
		float ratioHeight = h / 480f;
		float newScale = ratioHeight < 1 ? ratioHeight : 1;
		this.activity = activity;
		Rectangle border = new Rectangle(-10, -10, 820, 500);
		border.setColor(1, 1, 1, 1);
		attachChild(border);
		if (ratioHeight < 1){
			big = new Sprite(0, 0, w, h, textures.getTextureRegion("bike mania free full screen add")){
				
				@Override
				public final boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
					switch(pSceneTouchEvent.getAction()) {
						case TouchEvent.ACTION_UP:
							MoreGames.openStore(activity, "com.sytera.bikemaniafree");
							break;
					}
					return true;
				}
				
			};
		} else {
			
			big = new Sprite(0, 0, textures.getTextureRegion("bike mania free full screen add")){
				
				@Override
				public final boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
					switch(pSceneTouchEvent.getAction()) {
						case TouchEvent.ACTION_UP:
							MoreGames.openStore(activity, "com.sytera.bikemaniafree");
							break;
					}
					return true;
				}
				
			};
			
		}
		
		scene.registerTouchArea(big);
		attachChild(big);
		
		quit = new PressButton(0,0, textures.getTextureRegion("exit"), activity){

			@Override
			public void onClick() {
				quitTime();
			}
			
		};
		
		// Scaling from the top-left corner keeps the button's position fixed, so the offset below
		// can subtract the scaled width and leave a 30-unit margin inside the advert's right edge.
		quit.setScaleCenter(0, 0);
		quit.setScale(newScale);
		quit.setPosition(big.getX() + big.getWidth() - (quit.getWidth() * quit.getScaleX()) - 30, 30);
		attachChild(quit);
		scene.registerTouchArea(quit);
		
		// Centers the whole entity on the screen using the advert's scaled size; the border and
		// exit button move with it as children.
		setPosition(w / 2f - ((big.getWidth() * big.getScaleX()) * 0.5f), h / 2f - ((big.getHeight() * big.getScaleY()) * 0.5f));
		
	}

	private void quitTime() {
		activity.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				// Running the removal through runOnUpdateThread keeps the scene graph from
				// changing while the engine is updating it during touch handling.
				detachSelf();
				scene.unregisterTouchArea(quit);
				scene.unregisterTouchArea(big);
				
			}
		});
		
	}
	
}
