/*
 * Builds a window for choosing the control method, centered on this entity's origin, with two
 * press buttons that each carry an animated hint: a ControlSlider above the slider button and a
 * rocking phone sprite above the accelerometer button. The owner must call update() every frame to
 * drive both animations, and both buttons are registered as touch areas on the given scene during
 * construction.
 */
package com.sytera.toptruckfree.title;

import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.screens.TitleScreen;
import com.sytera.ui.PressButton;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;

public class ControlScreen extends Entity {
	private int phoneDirection = 1;
	private ControlSlider slider;
	private Sprite phone;
	public ControlScreen(final TextureManager controlTexture, Scene scene, final TitleScreen titleScreen){
		
		Sprite back = new Sprite(0, 0, controlTexture.getTextureRegion("controll method window"));
		// Shifting by half its size centers the window on this entity's origin, so the button
		// offsets below are measured from the window's top-left corner.
		back.setPosition(-back.getWidth() / 2, -back.getHeight() / 2);
		attachChild(back);
		
		PressButton sliderBtn = new PressButton(0,0, controlTexture.getTextureRegion("slider"), titleScreen){

			@Override
			public void onClick() {
				titleScreen.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
				
			}
			
		};
	
		sliderBtn.setPosition(-back.getWidth() / 2 + 400, -back.getHeight() / 2 + 220);
		attachChild(sliderBtn);
		scene.registerTouchArea(sliderBtn);
		
		slider = new ControlSlider(controlTexture);
		
		// Coordinates are relative to sliderBtn: the slider is centered over the button and sits
		// 10 units above its top edge.
		slider.setPosition(sliderBtn.getWidth() / 2 - slider.getWidth() / 2, -(slider.getHeight() + 10));
		sliderBtn.attachChild(slider);
		
		Rectangle rect = new Rectangle(-65, -90, 230, 130);
		rect.setColor(0, 1, 0, 0);
		sliderBtn.attachChild(rect);
		
		PressButton accellBtn = new PressButton(0,0, controlTexture.getTextureRegion("acceleromiter"), titleScreen){

			@Override
			public void onClick() {
				titleScreen.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
				
			}
			
		};
		
		accellBtn.setPosition(-back.getWidth() / 2 + 35, -back.getHeight() / 2 + 220);
		attachChild(accellBtn);
		scene.registerTouchArea(accellBtn);
		
		phone = new Sprite(0,0, controlTexture.getTextureRegion("phone"));
		
		// Relative to accellBtn: centered horizontally on it and raised by 1.3 times the phone's
		// own height above its top edge.
		phone.setPosition(accellBtn.getWidth() / 2 - phone.getWidth() / 2, -phone.getHeight() * 1.3f);
		accellBtn.attachChild(phone);
		
		Rectangle rect1 = new Rectangle(-20, -90, 300, 130);
		rect1.setColor(0, 1, 0, 0);
		accellBtn.attachChild(rect1);
		
		
	}
	
	public void update(){
		
		// Rotates 2 degrees per call and reverses only once past ±40, so starting at 0 the phone
		// climbs to 42, then falls to -42, then climbs again, swinging about ±42 degrees.
		phone.setRotation(phone.getRotation() + (phoneDirection * 2));
		if (phone.getRotation() < -40){
			phoneDirection = 1;
		}else if (phone.getRotation() > 40){
			phoneDirection = -1;
		}
		
		slider.update();
	}
	
}
