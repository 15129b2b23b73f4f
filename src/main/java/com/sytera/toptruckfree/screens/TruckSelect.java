/*
 * Builds a truck-picking screen whose gallery shows a truck image for each unlocked truck and a
 * pack image for each pack not yet owned, based on flags in the "Settings" preferences. makeView
 * fills two parallel lists, slots (ids) and mThumbIds (drawables), which the inner ImageAdapter
 * renders by position. Tapping a pack starts an in-app purchase through AVInAppManager, and
 * tapping a truck stores its id under "truck" and closes the screen. restorePurchases copies
 * purchase counts from the manager into the preference flags. Whenever it reports a change (on
 * start, on a purchase result or when prices arrive), the whole view is rebuilt.
 */
package com.sytera.toptruckfree.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytera.inapp.AVInAppManager;
import com.sytera.inapp.PriceReciever;
import com.sytera.math.Point;
import com.sytera.toptruckfree.GameData;
import com.sytera.toptruckfree.R;
import com.sytera.toptruckfree.Settings;

import java.util.ArrayList;
import java.util.Arrays;

public class TruckSelect extends AVActivity implements PriceReciever{

	/**
	 * Drawable ids; entry i is the picture for slots entry i.
	 */
	private ArrayList<Integer> mThumbIds;
	/**
	 * Gallery entries in display order: truck ids such as "02" or pack names such as "truckpack3".
	 */
	private ArrayList<String> slots;
	/**
	 * Product ids passed to requestPurchase and getAmountPurchased; this one is only checked in
	 * restorePurchases, never requested here.
	 */
	public static final String TOP_TRUCK_LEVELS = "all_trucks_all_level_no1";
	public static final String TRUCK_PACK_1 = "top_truck_pack_1";
	protected static final String TRUCK_PACK_2 = "top_truck_pack_2";
	protected static final String TRUCK_PACK_3 = "top_truck_pack_3";
	protected static final String TRUCK_PACK_4 = "unlock_army_truck";
	protected static final String TRUCK_PACK_5 = "unlock_enigmamachine_truck_top_truck_free";


	/**
	 * Total stars from the game data, compared with 98 and 108 to unlock trucks 15 and 14 and
	 * shown in the locked-pack overlays.
	 */
	private int stars;
	
	private AVInAppManager inAppManager;
	
	/**
	 * When true, picking a truck only closes this screen instead of opening PackSelectScreen, and
	 * the flag is reset to false.
	 */
	public static boolean fromGame = false;

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// The manager handles the purchase result first, so the flags checked just after can
		// include the new purchase.
		inAppManager.onActivityResult(requestCode, responseCode, intent);
		if (restorePurchases())
		{
			makeView();
		}
		
	}
	
    @Override	
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// inAppManager was already created by makeView in onCreate, so restorePurchases can use it
		// here.
		if (restorePurchases())
		{
			makeView();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics.sendScreenView("truck select");
		makeView();
	}

	private void makeView() {

		// Every rebuild replaces the content view and starts both lists empty, so rebuilding never
		// appends duplicate entries.
		setContentView(R.layout.truckselect);

		slots = new ArrayList<String>();
		mThumbIds = new ArrayList<Integer>();

		inAppManager = new AVInAppManager(this, this); 
		// Its result is ignored here; it runs before the flags are read below so purchases the
		// manager already knows appear in this build.
		restorePurchases();


		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);

		boolean boughtTruck1 = settings.getBoolean("boughtTruck1",false);
		boolean boughtTruck2 = settings.getBoolean("boughtTruck2",false);
		boolean boughtTruck3 = settings.getBoolean("boughtTruck3",false);
		boolean boughtTruck4 = settings.getBoolean("boughtTruck4",false);
		boolean boughtTruck5 = settings.getBoolean("boughtTruck5",false);
		boolean boughtLevels = settings.getBoolean("PURCHASED_LEVELS", false);

		// Truck 01 is always shown. With nothing owned and fewer than 98 stars the lists hold 6
		// entries (01 and truckpack1 to 5). With everything unlocked they hold 15 entries, in the
		// order of the id list in getView.
		slots.add("01");
		mThumbIds.add(R.drawable.truck1);
		if(boughtTruck1 || boughtLevels){
			slots.add("02");
			slots.add("04");
			slots.add("10");
			slots.add("12");
			slots.add("7");
			slots.add("3");
			slots.add("13");
			mThumbIds.add(R.drawable.truck2);
			mThumbIds.add(R.drawable.truck4);
			mThumbIds.add(R.drawable.truck10);
			mThumbIds.add(R.drawable.truck12);
			mThumbIds.add(R.drawable.truck7);
			mThumbIds.add(R.drawable.truck3);
			mThumbIds.add(R.drawable.truck13);
		}else{
			slots.add("truckpack1");
			mThumbIds.add(R.drawable.truckpack1);
		}

		if(boughtTruck2 || boughtLevels){
			slots.add("05");
			slots.add("06");
			slots.add("09");
			mThumbIds.add(R.drawable.truck5);
			mThumbIds.add(R.drawable.truck6);
			mThumbIds.add(R.drawable.truck9);
		}else{
			slots.add("truckpack2");
			mThumbIds.add(R.drawable.truckpack2);
		}

		if(boughtTruck3 || boughtLevels){
			slots.add("08");
			slots.add("11");
			mThumbIds.add(R.drawable.truck8);
			mThumbIds.add(R.drawable.truck11);
		}else{
			slots.add("truckpack3");
			mThumbIds.add(R.drawable.truckpack3);
		}

		// GameData is created lazily if no other screen has set it yet.
		if(Settings.gameData == null){
			Settings.gameData = new GameData(getApplicationContext());
		}
		stars = Settings.gameData.getTotalStars();

		// trucks 4 and 5 can also be unlocked by collecting enough stars
		if(boughtTruck4 || boughtLevels || stars >= 98){
			slots.add("15");
			mThumbIds.add(R.drawable.truck15);
		}else{
			slots.add("truckpack4");
			mThumbIds.add(R.drawable.truckpack4);
		}
		
		if(boughtTruck5 || boughtLevels || stars >= 108){
			slots.add("14");
			mThumbIds.add(R.drawable.truck14);
		}else{
			slots.add("truckpack5");
			mThumbIds.add(R.drawable.truckpack5);
		}

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/srgt6pack.ttf");
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int ht = displaymetrics.heightPixels;
		// Sizes are designed for a 480 px tall screen; for example, at 720 px the ratio is 1.5, so
		// the 50 px star becomes 75 px.
		float heightRatio = (float) ht / 480;


		ImageView star2 = (ImageView)findViewById(R.id.star2Img);
		star2.setLayoutParams(new LinearLayout.LayoutParams((int) (50*heightRatio),(int) (50*heightRatio)));

		TextView star2Txt = (TextView)findViewById(R.id.star2Txt);
		star2Txt.setText(stars+"");
		star2Txt.setTypeface(font);

		LinearLayout backBtn = (LinearLayout)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TruckSelect.this.finish();
			}
		});

		Gallery g = (Gallery) findViewById(R.id.truckGallery);
		g.setAdapter(new ImageAdapter(this));
		g.setSpacing((int) (100 * heightRatio));

		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					
					// The gallery position indexes slots directly, so it matches the entry the
					// adapter drew.
					String clickedOn = slots.get(position);

					if(clickedOn.equals("truckpack1")){
						inAppManager.requestPurchase(TRUCK_PACK_1);
					}else if(clickedOn.equals("truckpack2")){
						inAppManager.requestPurchase(TRUCK_PACK_2);
					}else if(clickedOn.equals("truckpack3")){
						inAppManager.requestPurchase(TRUCK_PACK_3);
					}else if(clickedOn.equals("truckpack4")){
						inAppManager.requestPurchase(TRUCK_PACK_4);
					}else if(clickedOn.equals("truckpack5")){
						inAppManager.requestPurchase(TRUCK_PACK_5);
					}else{

						// commit writes synchronously, so the chosen truck is saved before the
						// next screen starts.
						SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("truck", clickedOn);
						editor.commit();

						// Normal flow continues to pack selection; when fromGame is set, finishing
						// alone returns to the caller.
						if (!fromGame) {
							Intent myIntent = new Intent(getApplicationContext(), PackSelectScreen.class);
							startActivity(myIntent);
						} else {
							fromGame = false;
						}

						TruckSelect.this.finish();
					}
				} catch (Exception e) {}

			}
		});
		g.setMinimumHeight((int) (275 * heightRatio));


		System.out.println("You have " + Settings.gameData.getTotalStars() + " Stars");

		// Runs after the gallery is set up, so the back button and truck window get their scaled
		// sizes on each rebuild.
		correctSizes();
	}

	/**
	 * For each flag not yet set, asks the manager whether that product has a purchase count above
	 * zero and, if so, sets the flag. It never clears a flag. It returns true only when at least
	 * one flag was newly set; for example, with boughtTruck2 false and a count of 1 for pack 2, it
	 * writes true and returns true, so the caller rebuilds. It always calls commit, even when
	 * nothing changed.
	 */
	private boolean restorePurchases() {
		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);

		boolean boughtLevels = settings.getBoolean("PURCHASED_LEVELS", false);
		boolean boughtTruck1 = settings.getBoolean("boughtTruck1",false);
		boolean boughtTruck2 = settings.getBoolean("boughtTruck2",false);
		boolean boughtTruck3 = settings.getBoolean("boughtTruck3",false);
		boolean boughtTruck4 = settings.getBoolean("boughtTruck4",false);
		boolean boughtTruck5 = settings.getBoolean("boughtTruck5",false);
		boolean changed = false;
		SharedPreferences.Editor edit = settings.edit();
		if (!boughtLevels)
		{
			if (inAppManager.getAmountPurchased(TOP_TRUCK_LEVELS) > 0)
			{
				edit.putBoolean("PURCHASED_LEVELS", true);
				changed = true;
			}
		}
		
		if (!boughtTruck1)
		{
			if (inAppManager.getAmountPurchased(TRUCK_PACK_1) > 0)
			{
				edit.putBoolean("boughtTruck1", true);
				changed = true;
			}
		}
		
		if (!boughtTruck2)
		{
			if (inAppManager.getAmountPurchased(TRUCK_PACK_2) > 0)
			{
				edit.putBoolean("boughtTruck2", true);
				changed = true;
			}
		}
		
		if (!boughtTruck3)
		{
			if (inAppManager.getAmountPurchased(TRUCK_PACK_3) > 0)
			{
				edit.putBoolean("boughtTruck3", true);
				changed = true;
			}
		}
		
		if (!boughtTruck4)
		{
			if (inAppManager.getAmountPurchased(TRUCK_PACK_4) > 0)
			{
				edit.putBoolean("boughtTruck4", true);
				changed = true;
			}
		}
		
		if (!boughtTruck5)
		{
			if (inAppManager.getAmountPurchased(TRUCK_PACK_5) > 0)
			{
				edit.putBoolean("boughtTruck5", true);
				changed = true;
			}
		}
		edit.commit();
		return changed;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Releases the manager created by the last makeView call.
		inAppManager.onDestroy();
	}
	/**
	 * Only on screens not exactly 480 px tall, pins the back button bottom-left at 139 by 80 and
	 * centres the truck window at 527 by 390, both scaled by the height ratio. At 480 px the
	 * layout's own sizes stay in use.
	 */
	private void correctSizes() {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int ht = displaymetrics.heightPixels;
		float heightRatio = (float) ht / 480;

		if (ht != 480) {

			LinearLayout backBtn = (LinearLayout)findViewById(R.id.backBtn);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(139*heightRatio), (int)(80*heightRatio));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backBtn.setLayoutParams(params);


			ImageView truckWindow = (ImageView) findViewById(R.id.truckWindow);
			params = new RelativeLayout.LayoutParams((int)(527*heightRatio),(int)(390*heightRatio));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			truckWindow.setLayoutParams(params);

		}
	}


	/**
	 * Gallery positions index slots and mThumbIds directly, so both must be built in the same
	 * order; the sizes table is looked up by truck id.
	 */
	public class ImageAdapter extends BaseAdapter {

		private final Context mContext;

		public ImageAdapter(Context c) {

			mContext = c;
		}

		public int getCount() {
			// The count comes from mThumbIds, so slots must have at least as many entries for
			// getView not to run past its end.
			return mThumbIds.size();
		}

		public Object getItem(int position) {
			// The item is just its position; the click handler looks up slots itself.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new view on every call and does not reuse convertView, measuring the display
		 * again each time.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int ht = displaymetrics.heightPixels;
			float heightRatio = (float) ht / 480;


			// The star-locked packs get a stack that overlays the pack image with a star and a
			// "stars/needed" count.
			if(slots.get(position).equals("truckpack4") || slots.get(position).equals("truckpack5")){
				RelativeLayout layout = new RelativeLayout(mContext);
				view = layout;

				ImageView i = new ImageView(mContext);
				i.setImageResource(mThumbIds.get(position));			
				i.setAdjustViewBounds(true);
				i.setLayoutParams(new Gallery.LayoutParams((int)(449*heightRatio),(int)(271*heightRatio)));

				final LinearLayout starH = new LinearLayout(mContext);
				starH.setLayoutParams(new LinearLayout.LayoutParams((int)(449*heightRatio),LinearLayout.LayoutParams.WRAP_CONTENT));
				starH.setGravity(Gravity.RIGHT);


				LinearLayout h = new LinearLayout(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(140*heightRatio), (int) (200*heightRatio));
				lp.setMargins(0, 0,  (int) (10*heightRatio), 0);

				h.setLayoutParams(lp);
				h.setOrientation(LinearLayout.VERTICAL);
				h.setGravity(Gravity.CENTER);
				starH.addView(h);			

				ImageView s = new ImageView(mContext);
				s.setImageResource(R.drawable.levelstaryes);

				s.setLayoutParams(new Gallery.LayoutParams((int) (50 * heightRatio), (int) (50 * heightRatio)));

				h.addView(s);

				// These targets match the unlock thresholds checked in makeView: 98 for pack 4 and
				// 108 for pack 5.
				int amount = 98;
				
				if(slots.get(position).equals("truckpack5")){
					amount = 108;
				}
				
				TextView text = new TextView(mContext);
				text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				text.setGravity(Gravity.CENTER);
				text.setText(stars+"/"+amount);
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/srgt6pack.ttf");
				text.setTypeface(font);
				// The text grows only on screens taller than 480 px and is never shrunk below size
				// 15.
				if (heightRatio > 1)
					text.setTextSize(15 *heightRatio);
				else
					text.setTextSize(15);

				h.addView(text);

				layout.addView(i);
				layout.addView(starH);

			}else{

				// display sizes of the truck images, in gallery order when every pack is owned
				ArrayList<Point> sizes = new ArrayList<Point>();
				sizes.add(new Point(284,193));
				sizes.add(new Point(351,286));
				sizes.add(new Point(300,195));
				sizes.add(new Point(320,204));
				sizes.add(new Point(333,191));
				sizes.add(new Point(290,186));
				sizes.add(new Point(310,188));
				sizes.add(new Point(320,190));
				sizes.add(new Point(290,185));
				sizes.add(new Point(293,228));
				sizes.add(new Point(329,277));
				sizes.add(new Point(350,282));
				sizes.add(new Point(321,319));
				sizes.add(new Point(282,234));
				sizes.add(new Point(293,185));
				// For pack names indexOf returns -1, but those entries take the
				// startsWith("truck") branch below, so sizes is indexed only with real truck ids.
				int truck = Arrays.asList("01", "02", "04", "10", "12", "7", "3", "13", "05", "06", "09", "08",
						"11", "15", "14").indexOf(slots.get(position));


				ImageView i = new ImageView(mContext);

				i.setImageResource(mThumbIds.get(position));			
				i.setAdjustViewBounds(true);

				// truckpack1 to 3 start with "truck" and use the fixed 449 by 271 pack size; plain
				// truck ids do not start with "truck".
				if (slots.get(position).startsWith("truck")) {
					i.setLayoutParams(new Gallery.LayoutParams((int)(449 * heightRatio), (int)(271 * heightRatio)));
				} else {
					// Truck images use their table size scaled by the height ratio and by 0.8; for
					// example, "02" at ratio 1.5 gives 351 * 1.2 = 421 by 286 * 1.2 = 343.
					i.setLayoutParams(new Gallery.LayoutParams((int)(sizes.get(truck).x * heightRatio * 0.8F), (int)(sizes.get(truck).y * heightRatio * 0.8F)));
				}
				view = i;
			}
			return view;
		}

	}

	@Override
	public void gotPrices() {
		if (restorePurchases())
		{
			makeView();
		}
		
	}


}
