/*
 * Shows a centred, scaled offer image that starts a purchase of top_truck_pack_1 when tapped, with
 * a close button on its top-right corner that asks the activity to hide the offer. Touch areas
 * follow visibility: setVisible registers both buttons when shown and unregisters them when
 * hidden, so the buttons take taps only after setVisible(true).
 */
package com.sytera.toptruckfree.engine;

import com.sytera.inapp.AVInAppManager;
import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.screens.TopTruck;
import com.sytera.ui.PressButton;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;

public class TruckBuy extends Entity {

	private final PressButton back,close;
	private final Scene scene;

	public TruckBuy(final AVInAppManager inAppManager, final TextureManager texture, final TopTruck topTruck, final Scene scene, int w, int h, float scale) {
		this.scene = scene;
		
		back = new PressButton(0, 0, texture.getTextureRegion("truckpack1")) {


			public void onClick() {
				try {
					inAppManager.requestPurchase("top_truck_pack_1");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		

		
		
		
		close = new PressButton(0, 0, texture.getTextureRegion("closebutton")) {


			public void onClick() {
				topTruck.hideBuyTruck();
			}
		};	
		
		
		back.setScaleCenter(0, 0);
		back.setScale(scale);
		// Scale is applied from the top-left corner, so the scaled size is used to centre the
		// image on a w by h screen.
		back.setPosition(w / 2 - (back.getWidth() * scale) / 2, h / 2 - (back.getHeight() * scale) / 2);
		
		close.setScaleCenter(0, 0);
		close.setScale(scale);
		// Puts the close button's centre on the image's top-right corner.
		close.setPosition(back.getX()+(back.getWidth()*scale)-(close.getWidth()*scale)/2, back.getY()-(close.getHeight()*scale)/2);
		
		attachChild(back);
		attachChild(close);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b) {
			scene.registerTouchArea(back);
			scene.registerTouchArea(close);
		} else {
			scene.unregisterTouchArea(back);
			scene.unregisterTouchArea(close);
		}
	}

}
