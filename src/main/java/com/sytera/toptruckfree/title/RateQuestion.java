/*
 * Shows a rating prompt in two steps: the first yes tap swaps the heading for a rate image and
 * drops the don't-ask option, and the second yes tap removes the dialog and opens the app's store
 * page. No and don't-ask both close the dialog by unregistering its touch areas and detaching it
 * from its parent, and don't-ask also tells the TitleScreen to stop asking. The scene passed in is
 * kept so the same touch areas registered here can be removed later.
 */
package com.sytera.toptruckfree.title;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.screens.TitleScreen;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class RateQuestion extends Entity{
	private Sprite back;
	private Sprite topText;
	private Sprite yes;
	private Sprite no;
	private Sprite dontAsk;
	private TextureManager texture;
	private Scene scene;
	private TitleScreen titles;
	/**
	 * ASK until the first yes tap and RATE afterwards; it decides which branch the yes button
	 * takes.
	 */
	private state curState;
	
	private enum state{
		ASK,
		RATE
	}
	
	public RateQuestion(TextureManager texture, Scene scene, TitleScreen titles){
		this.scene = scene;
		curState = state.ASK;
		this.titles = titles;
		this.texture = texture;
		
		back = new Sprite(0, 0, texture.getTextureRegion("back"));
		attachChild(back);
		
		topText = new Sprite(0, 0, texture.getTextureRegion("top text"));
		
		topText.setPosition(back.getWidth() / 2 - topText.getWidth() / 2, 30);
		attachChild(topText);
		
		yes = new Sprite(0, 0, texture.getTextureRegion("yes")){
			@Override
	 		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	 			// Only a finger release triggers the action, while returning true consumes every
	 			// touch event on this sprite, including down and move.
	 			switch(pSceneTouchEvent.getAction()){
	 			case TouchEvent.ACTION_UP:
	 				yesOneEvent();
	 				break;
	 			}
	 			return true;
			}
		};
		
		// The three buttons are centered on a vertical line two thirds of the way across the
		// background and stacked 70 units apart.
		yes.setPosition(back.getWidth() *  ( 2f / 3f) - yes.getWidth() / 2, 180);
		attachChild(yes);
		scene.registerTouchArea(yes);
		
		no = new Sprite(0,0, texture.getTextureRegion("no")){
			@Override
	 		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	 			switch(pSceneTouchEvent.getAction()){
	 			case TouchEvent.ACTION_UP:
					noEvent();
	 				break;
	 			}
	 			return true;
			}
		};
		
		no.setPosition(back.getWidth() *  ( 2f / 3f) - no.getWidth() / 2, 250);
		attachChild(no);
		
		scene.registerTouchArea(no);
		
		dontAsk = new Sprite(0,0, texture.getTextureRegion("dont ask")){
			@Override
	 		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	 			switch(pSceneTouchEvent.getAction()){
	 			case TouchEvent.ACTION_UP:
	 				dontAskAgainEvent();
	 				break;
	 			}
	 			return true;
			}
		};
		
		dontAsk.setPosition(back.getWidth() *  ( 2f / 3f) - dontAsk.getWidth() / 2, 320);
		attachChild(dontAsk);
		scene.registerTouchArea(dontAsk);
		
	}
	
	private void noEvent(){
		scene.unregisterTouchArea(yes);
		scene.unregisterTouchArea(no);
		scene.unregisterTouchArea(dontAsk);
		// The null check lets this run without error if the dialog has already been detached.
		if (getParent() != null)
			getParent().detachChild(this);
	}
	
	private void dontAskAgainEvent(){
		noEvent();
		titles.setDontAskAgain(true);
	}
	
	private void yesOneEvent(){
	
		if (curState == state.ASK){
			titles.runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					detachChild(topText);
					detachChild(dontAsk);
					Sprite topText2 = new Sprite(0, 0, texture.getTextureRegion("rate"));
					topText2.setPosition(back.getWidth() / 2 - topText2.getWidth() / 2, 30);
					attachChild(topText2);
					scene.unregisterTouchArea(dontAsk);
				}
			});
			// The state changes at once while the texture swap waits for the update thread, so a
			// quick second tap already takes the RATE branch.
			curState = state.RATE;
		}else{
			
			titles.runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					noEvent();
				}
			});
			
			// The link is built from the running app's package name; if no activity can open it,
			// the exception is caught and only the dialog removal takes effect.
			Intent myIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + titles.getPackageName()));
			try {
				titles.startActivity(myIntent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}
	
	/**
	 * Reports the background sprite's size as the dialog's size.
	 */
	public float getWidth(){
		return back.getWidth();
	}
	
	public float getHeight(){
		return back.getHeight();
	}
	
}
