/*
 * Builds one square tile for the level-select grid, sized from a 130px baseline times heightRatio.
 * It turns pack and position into a level id and creates the shared Settings.gameData if it is
 * missing. It then adds the level number and best time when the level is reachable, followed by a
 * row of three star images. Only the first numbered setUp builds the tile; the context-only
 * constructors route through the private setUp(Context), which builds pack 1, level 1 at ratio 1.
 */
package com.sytera.toptruckfree.levelselectitems;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.sytera.toptruckfree.GameData;
import com.sytera.toptruckfree.LevelXMLIndex;
import com.sytera.toptruckfree.R;
import com.sytera.toptruckfree.Settings;
import com.sytera.ui.TypeFaceTextView;

public class AVLevelSelectItem extends LinearLayout{

	public AVLevelSelectItem(Context context,  AttributeSet attrs){
		super(context,attrs);
		setUp(context);
	}
	public AVLevelSelectItem(Context context) {
		super(context);
		setUp(context);
	}
	public AVLevelSelectItem(Context context, int levelpack,int level,float heightRatio,int levelnum){
		super(context);
		setUp(levelpack,level,context,heightRatio,levelnum);
	}

	/**
	 * levelInPack is the 1-based position in the pack and levelnum is the label shown. heightRatio
	 * scales the 480px-tall baseline, e.g. a 720px screen gives 1.5 and a 195x195 tile.
	 */
	private void setUp(int levelpack,int levelInPack,Context context, float heightRatio, int levelnum) {
		
		// All progress lookups below use this id, and level-1 is read as the level before it in
		// the same numbering.
		int level = LevelXMLIndex.getLevelID(levelpack, levelInPack);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(130 * heightRatio), (int)(130 * heightRatio));		
		setLayoutParams(params);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/srgt6pack.ttf");
		// Creating GameData here keeps the lookups below from dereferencing a null shared
		// instance.
		if (Settings.gameData == null)
			Settings.gameData = new GameData(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.levelpanel);		

		int stars = Settings.gameData.getStarsForCompletedLevel(level);					
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams((int)(40 * heightRatio), (int)(40 * heightRatio));
				
		// A star count of -1 is treated as not completed, so the label appears for the first level
		// in a pack, after a completed previous level, or on a completed level.
		if (levelInPack == 1 || Settings.gameData.getStarsForCompletedLevel(level-1) != -1 || stars != -1){
			TypeFaceTextView text = new TypeFaceTextView(context);
			text.setTextSize(30 * heightRatio);
			text.setTypeface(font);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(context.getResources().getColor(R.color.yellow));
			text.setText("" + levelnum);
			addView(text);		
			
			if (Settings.gameData.getLevelData(level) != null){						
				int time = Settings.gameData.getLevelData(level).getTime();
				int timeinseconds = (int)((time / 1000.0f));
				int timeinms = time - (timeinseconds * 1000);
																		
				TypeFaceTextView timetxt = new TypeFaceTextView(context);
				timetxt.setTextSize(15 * heightRatio);
				timetxt.setTypeface(font);
				timetxt.setGravity(Gravity.CENTER);
				timetxt.setTextColor(context.getResources().getColor(R.color.yellow));
				timetxt.setText(timeinseconds + ":" + (timeinms < 100 ? "0" : "") + (timeinms/10));
				addView(timetxt);
			}
		}			
		
		// Stars appear only for completed levels, as filled images for the earned count and then
		// empty ones up to three; the middle star (i == 1) gets a 10px top margin.
		if (stars != -1){
			for (int i = 0; i < stars; i++){
				if (i == 1)
					starParams.topMargin = 10;
				else
					starParams.topMargin = 0;
				LinearLayout star = new LinearLayout(context);
				star.setBackgroundResource(R.drawable.levelstaryes);
				// starParams is changed on every pass, so each star gets its own copy.
				star.setLayoutParams(new LinearLayout.LayoutParams(starParams));
				layout.addView(star);
			}

			for (int i = stars; i < 3; i++){
				if (i == 1)
					starParams.topMargin = 10;
				else
					starParams.topMargin = 0;
				LinearLayout star = new LinearLayout(context);
				star.setBackgroundResource(R.drawable.levelstarno);
				star.setLayoutParams(new LinearLayout.LayoutParams(starParams));
				layout.addView(star);
			}	
		}
		
		
		layout.setGravity(Gravity.CENTER);		
		addView(layout);
	}
	
	private void setUp(Context context) {

		setUp(1,1,context,1.0f,1);
	}
}
