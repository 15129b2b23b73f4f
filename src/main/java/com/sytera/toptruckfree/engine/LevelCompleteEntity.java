/*
 * Builds the level-cleared panel: a background sprite, repeat, next, truck-select, leaderboard and
 * achievement buttons, a time label and a star display. Presses of the first three only set flags,
 * which the get...Pressed methods read and the matching setters clear. setTime records the run
 * through GameData, then fills the label and stars on the UI thread. Buttons take touches only
 * after registerTouchAreas has added them to the scene, and stop after unRegisterTouchAreas.
 */
package com.sytera.toptruckfree.engine;

import com.sytera.googleplay.AVGoogleGameService;
import com.sytera.textureManager.TextureManager;
import com.sytera.toptruckfree.LevelXMLIndex;
import com.sytera.toptruckfree.Settings;
import com.sytera.toptruckfree.engine.toptruckitems.StarHolder;
import com.sytera.toptruckfree.screens.TopTruck;
import com.sytera.ui.PressButton;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;

public class LevelCompleteEntity extends Entity {

    private boolean repeatPressed = false;
    private boolean nextPressed;
    private boolean truckPressed = false;
    private PressButton nextBtn, repeatBtn, truckBtn, leaderboard, ach;
    private ChangeableText timeText;
    private Sprite back;
    private StarHolder starHolder;
    private Scene scene;
    private TopTruck activity;
    private int w, h;

    public LevelCompleteEntity(int width, int height, final TextureManager texture, final Scene scene, Font ftFont, final TopTruck topTruck, final AVGoogleGameService gp) {
        this.scene = scene;
        activity = topTruck;

        back = new Sprite(0, 0, texture.getTextureRegion("level_cleared-hd"));

        attachChild(back);
        h = height;
        w = width;
        // Scale is relative to a 480-pixel-high screen, and at 0.9 or below it is cut a further
        // 30%; for example, height 320 gives 0.667, then about 0.467. Only the leaderboard and
        // achievement buttons use it.
        float scale = h/480f;
        
  
        if (!(scale>0.9f))
        	scale = scale*0.7f;

        // Centres the background on the entity's origin, shifted 100 pixels left; the buttons,
        // label and stars are placed from its position.
        back.setPosition(-back.getWidth() / 2 - 100, -back.getHeight() / 2);

        // Transparent child rectangle of 138 by 110 that replaces the button's own hit test
        // through the contains override below, widening the tap area beyond the texture.
        final Rectangle rect = new Rectangle(-5, -40, 138, 110);
        rect.setColor(1, 1, 1, 0);
        repeatBtn = new PressButton(30 + back.getX(), 175 + back.getY(), texture.getTextureRegion("reset"), topTruck, true, 1, 0, 1, 5) {

            @Override
            public boolean contains(final float pX, final float pY) {
                return rect.contains(pX, pY);
            }

            @Override
            public void onClick() {
                repeatPressed = true;
            }
        };
        repeatBtn.attachChild(rect);
        attachChild(repeatBtn);

        final Rectangle rect2 = new Rectangle(-5, -40, 99, 110);
        rect2.setColor(1, 1, 1, 0);
        nextBtn = new PressButton(back.getX() + 440, back.getY() + 175, texture.getTextureRegion("next"), topTruck, true, 1, 0, 1, 5) {

            @Override
            public boolean contains(final float pX, final float pY) {
                return rect2.contains(pX, pY);
            }

            @Override
            public void onClick() {
                nextPressed = true;
            }
        };
        nextBtn.attachChild(rect2);
        attachChild(nextBtn);

        // The placeholder holds every character the time display uses; AndEngine's ChangeableText
        // sizes its text buffer from the initial string.
        timeText = new ChangeableText(0, 0, ftFont, "0123456789:");
        timeText.setPosition(back.getX() + back.getWidth() / 2 * back.getScaleX() - timeText.getWidth() / 2, back.getHeight()
                * back.getScaleY() - timeText.getHeight() / 2);
        attachChild(timeText);

        starHolder = new StarHolder(texture, topTruck);
        starHolder.setPosition(back.getX() + back.getWidth() / 2 * back.getScaleX(), -60);

        attachChild(starHolder);
        
        
        truckBtn = new PressButton(0, 0, texture.getTextureRegion("truck select")) {

            @Override
            public void onClick() {
                truckPressed = true;

            }
        };
        truckBtn.setScaleCenter(0, 0);
        truckBtn.setScale(0.5f);
        // Scaled to half size around its top-left corner, so shifting left by a quarter of the
        // unscaled width centres it on x = 0, just below the background.
        truckBtn.setPosition(-truckBtn.getWidth() / 4, back.getY() + back.getHeight() * back.getScaleY()+2);
        attachChild(truckBtn);
        
        leaderboard = new PressButton(345 + back.getX(), 190 + back.getY(), texture.getTextureRegion("leaderboardsquare")) {

            @Override
            public void onClick() {
                // When not signed in this only starts sign-in, and the user must tap again to see
                // the leaderboards.
                if (gp.isSignedIn())
                    gp.showLeaderboards();
                else
                    gp.signIn();
            }
        };

        leaderboard.setScaleCenter(0, 0);
        leaderboard.setScale(scale);
        
        // Horizontal centre of the background; the leaderboard sits just right of it and
        // achievements just left, both 70 scaled pixels above the background's top.
        float centre = back.getX()+back.getWidth()/2*back.getScaleX();
        leaderboard.setPosition(centre+5.5f,back.getY()-70*scale );
        attachChild(leaderboard);
        
        ach = new PressButton(345 + back.getX(), 190 + back.getY(), texture.getTextureRegion("achievementsquare")) {
        	
        	@Override
        	public void onClick() {
        		if (gp.isSignedIn())
        			gp.showAchievements();
        		else
        			gp.signIn();
        	}
        };
        ach.setScaleCenter(0, 0);
        ach.setScale(scale);
        ach.setPosition(centre-ach.getWidth()*ach.getScaleX()-5,back.getY()-70  *scale);
        attachChild(ach);

    }
    
    public boolean getTruckPressed () {
    	return truckPressed;
    }
    
    public void setTruckPressed (boolean b) {
    	truckPressed =b;
    }
    
    public void registerTouchAreas() {
        scene.registerTouchArea(repeatBtn);
        scene.registerTouchArea(nextBtn);
        scene.registerTouchArea(truckBtn);
        scene.registerTouchArea(leaderboard);
        scene.registerTouchArea(ach);
    }

    public void unRegisterTouchAreas() {
        scene.unregisterTouchArea(repeatBtn);
        scene.unregisterTouchArea(nextBtn);
        scene.unregisterTouchArea(truckBtn);
        scene.unregisterTouchArea(leaderboard);
        scene.unregisterTouchArea(ach);
    }

	public void update() {
		starHolder.update();
	}

    public boolean getRepeatPressed() {
        return repeatPressed;
    }

    public void setRepeatPressed(boolean pressed) {
        repeatPressed = pressed;
    }

    public boolean getNextPressed() {
        return nextPressed;
    }

    public void setNextPressed(boolean pressed, Scene scene) {
        nextPressed = pressed;
    }

    /**
     * Takes the stars from the crowd, stores the run through GameData and shows the time as
     * seconds:hundredths; for example, 12345 ms gives 12:34 and 5070 ms gives 05:07.
     */
    public boolean setTime(final long duration, int level, int levelPack, Scene scene) {

        final int levelID = LevelXMLIndex.getLevelID(levelPack, level);
        final int stars = Settings.gameData.getStarsForCurrentLevel();
        
        int seconds = (int) duration / 1000;
        int mill = (int) ((duration % 1000) / 10);

        final boolean newScore = Settings.gameData.setLevelTime(levelID, duration, stars);

        String secondsTxt;
        String millisTxt;
        if (seconds < 10) {
            secondsTxt = "0" + seconds;
        } else {
            secondsTxt = "" + seconds;
        }

        if (mill < 10) {
            millisTxt = "0" + mill;
        } else {
            millisTxt = "" + mill;
        }

        // Label and stars stay hidden until the UI-thread runnable has set the new text and star
        // count, so the old values are not shown in between.
        timeText.setVisible(false);
        starHolder.setVisible(false);
        
        final String display = secondsTxt + ":" + millisTxt;
        activity.runOnUiThread(new Runnable() {

        	
            public void run() {
                timeText.setText(display);
                // Recentred after setText because the width depends on the new text; y sits at 30%
                // of the background height.
                timeText.setPosition(back.getX() + back.getWidth() / 2 * back.getScaleX() - timeText.getWidth() / 2, back.getHeight()
                        * back.getScaleY() * .3f - timeText.getHeight() / 2);
                
                
                starHolder.setStars(stars);
                timeText.setVisible(true);
                starHolder.setVisible(true);
            }
        });
        return newScore;

    }

    /**
     * Returns the same crowd-based count as setTime without storing anything.
     */
    public int getStars(final long duration, int level, int levelPack, Scene scene) {

        return Settings.gameData.getStarsForCurrentLevel();

    }

    public PressButton getNextButton() {
        return nextBtn;
    }

    public PressButton getRepeatButton() {
        return repeatBtn;
    }
}
