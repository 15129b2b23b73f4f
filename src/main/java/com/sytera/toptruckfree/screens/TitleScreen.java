/*
 * Runs the title screen. On creation it signs in to Google Play, loads the dynamic ads and starts
 * loading their images, and makes sure the shared GameData exists. It then inflates the layout,
 * scales the widgets to the screen height and wires up the buttons. Each of the three square ad
 * slots shows an active ad's bitmap and opens its link, or opens a fixed store package if no such
 * ad exists. Launch counters in the "AVAds" preferences decide when the rating dialog and the big
 * advert appear. The ads field is filled in onCreate, so the ad lookups and showBigAdvert depend
 * on it having run first.
 */
package com.sytera.toptruckfree.screens;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.sytera.games.MoreGames;
import com.sytera.toptruckfree.GameData;
import com.sytera.toptruckfree.R;
import com.sytera.toptruckfree.Settings;
import com.sytera.webaccess.AVDynamicAdvertManager;
import com.sytera.webaccess.BigAd;
import com.sytera.webaccess.DynamicAdData;

import java.util.ArrayList;

public class TitleScreen extends AVActivity {
    /**
     * Static, so it is shared by every instance; showBigAdvert only goes on when it is true and
     * clears it, so each time it is set at most one big ad is shown. Nothing in this class sets it
     * to true.
     */
    public static boolean showBig = false;
    private AVDynamicAdvertManager adDatabase;
    /**
     * Filled from the ad manager in onCreate and read by the slot lookups, showBigAdvert and
     * bigAdHandler; it is null until onCreate runs.
     */
    private ArrayList<DynamicAdData> ads;

    /**
     * Counts calls under "times opened" and shows the dialog from the second call on, until the
     * user rates. For example, the first launch reads 0, stores 1 and returns, while the second
     * launch reads 1, stores 2 and shows the dialog.
     */
    protected void showRateQuestion(final String appname, final String pkg) {

        final SharedPreferences settings = getSharedPreferences("AVAds",
                Context.MODE_PRIVATE);
        final int openTime = settings.getInt("times opened", 0);
        final boolean rated = settings.getBoolean("rated", false);
        final SharedPreferences.Editor editor = settings.edit();

        // Committed before the check, so every call is counted, even after rating.
        editor.putInt("times opened", openTime + 1);
        editor.commit();

        if (!(openTime > 0) || rated)
            return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate me in market");
        // Not cancelable, so the back key does not close the dialog and only the two buttons do.
        builder.setMessage(
                "Hello users, If you like " + appname + ", please give us 5 stars. Your sustained support is the source "
                        + "of our improvement").setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {

                        // If no app handles the market URI, the exception is ignored and "rated"
                        // is still set below, so the dialog stops appearing either way.
                        final Intent myIntent = new Intent(
                                Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + pkg));
                        try {
                            startActivity(myIntent);
                        } catch (final ActivityNotFoundException e) {
                        }
                        editor.putBoolean("rated", true);
                        editor.commit();

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                // Leaves "rated" false, so the dialog appears again on the next
                                // launch.
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        getGooglePlay().signIn();

        adDatabase = new AVDynamicAdvertManager(this);
        ads = adDatabase.getAds();
        // forceLoadImage is called on every ad before getAdImage reads their bm fields below.
        for (int i = 0; i < ads.size(); i++) {
            ads.get(i).forceLoadImage();
        }

        // Created only once and kept in a static field, so later creations of this screen reuse
        // the same GameData.
        if (Settings.gameData == null) {
            Settings.gameData = new GameData(getApplicationContext());
        }

        // Must come before correctScreenSize and every findViewById, which need the inflated
        // views.
        setContentView(R.layout.titlescreen);

        correctScreenSize();

        final LinearLayout playBtn = (LinearLayout) findViewById(R.id.playBtn);

        final LinearLayout settingsBtn = (LinearLayout) findViewById(R.id.settingsBtn);

        final LinearLayout ad1 = (LinearLayout) findViewById(R.id.ad1);
        final LinearLayout ad2 = (LinearLayout) findViewById(R.id.ad2);
        final LinearLayout ad3 = (LinearLayout) findViewById(R.id.ad3);


        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent myIntent = new Intent(getApplicationContext(),
                        TruckSelect.class);
                startActivity(myIntent);
            }
        });
        settingsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent myIntent = new Intent(getApplicationContext(),
                        SettingsScreen.class);
                startActivity(myIntent);
            }
        });


        // Each slot follows the same pattern. If an active ad has a bitmap, it becomes the
        // background and a tap tracks an event and opens that ad's link. Otherwise a tap opens a
        // fixed package without tracking.
        Bitmap adimg = getAdImage("SquareAd1");
        if (adimg != null) {
            ad1.setBackgroundDrawable(new BitmapDrawable(adimg));

            ad1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    analytics.trackEvent("AdClick", "baseslot", "", 0);
                    // The link is looked up again at tap time with the same search as the image.
                    MoreGames.openStore(TitleScreen.this, getAdLink("SquareAd1"));
                }
            });
        } else {
            ad1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    MoreGames.openStore(TitleScreen.this, "com.sytera.warzonegetaway");

                }
            });
        }


        adimg = getAdImage("SquareAd2");
        if (adimg != null) {
            ad2.setBackgroundDrawable(new BitmapDrawable(adimg));

            ad2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    analytics.trackEvent("AdClick", "middleslot", "", 0);
                    MoreGames.openStore(TitleScreen.this, getAdLink("SquareAd2"));
                }
            });
        } else {
            ad2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    MoreGames.openStore(TitleScreen.this, "com.sytera.mafiashootout");

                }
            });

        }

        adimg = getAdImage("SquareAd3");
        if (adimg != null) {
            ad3.setBackgroundDrawable(new BitmapDrawable(adimg));

            ad3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    analytics.trackEvent("AdClick", "topslot", "", 0);
                    MoreGames.openStore(TitleScreen.this, getAdLink("SquareAd3"));
                }
            });
        } else {
            ad3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    MoreGames.openStore(TitleScreen.this, "com.sytera.zombiedefense");

                }
            });
        }


        // Runs after ads is filled, since it scans ads for the big-ad slots.
        showBigAdvert();

        final LinearLayout achBtn = (LinearLayout) findViewById(R.id.achBtn);
        final LinearLayout leaderBtn = (LinearLayout) findViewById(R.id.leaderBtn);

        achBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When the player is not signed in, a tap starts sign-in instead of opening the
                // achievements.
                if (getGooglePlay().isSignedIn()) {
                    getGooglePlay().showAchievements();
                } else
                    getGooglePlay().signIn();
            }
        });
        leaderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getGooglePlay().isSignedIn()) {
                    getGooglePlay().showLeaderboards();
                } else
                    getGooglePlay().signIn();
            }
        });

        // Runs last, so the dialog sits on top of the fully built screen.
        showRateQuestion(getString(R.string.app_name), getPackageName());
    }

    // create a Handler instance
    private final Handler bigAdHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            final DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            final int ht = displaymetrics.heightPixels;
            // The layout is designed for a height of 480 px, so a 720 px screen gives a ratio of
            // 1.5.
            final float heightRatio = ht / 480f;

            final SharedPreferences settings = getSharedPreferences("AVAds",
                    Context.MODE_PRIVATE);
            final int openTime = settings.getInt("times opened2", 0);

            final SharedPreferences.Editor editor = settings.edit();
            editor.putInt("times opened2", openTime + 1);
            editor.commit();
            if (openTime >= 1) {
                // Any exception is ignored here, so a missing holder or a failed BigAd just leaves
                // the screen without the ad.
                try {
                    final LinearLayout bigAdHolder = (LinearLayout) findViewById(R.id.bigAdHolder);
                    final BigAd ad = new BigAd(getApplicationContext(), bigAdHolder, heightRatio, ads, openTime);
                    bigAdHolder.addView(ad);
                } catch (final Exception e) {
                }
            }

        }
    };

    /**
     * Shows the big ad only if this is not the first call (the "opens" counter read is 1 or more),
     * showBig is set, and an active BIGAD1 or BIGAD2 entry exists. For example, the first call
     * reads 0, stores 1 and returns.
     */
    public void showBigAdvert() {

        // This uses the same "AVAds" file as the rate question, but a different key.
        final SharedPreferences settings = getSharedPreferences("AVAds", Context.MODE_PRIVATE);
        final int openTime = settings.getInt("opens", 0);

        final SharedPreferences.Editor editor = settings.edit();
        // Incremented before all the checks, so every call counts, even ones that show nothing.
        editor.putInt("opens", openTime + 1);
        editor.commit();

        if (openTime < 1)
            return;
        if (!showBig)
            return;

        // Cleared before the slot check, so the flag is used up even when no big-ad slot turns out
        // to be active.
        showBig = false;
        boolean allowed = false;
        // There is no break, so the whole list is scanned and any active big-ad entry is enough.
        // An entry that throws is skipped rather than ending the scan.
        for (int i = 0; i < ads.size(); i++) {
            try {
                if (ads.get(i).slotid.equals("BIGAD1") && ads.get(i).getActive()) {
                    allowed = true;
                } else if (ads.get(i).slotid.equals("BIGAD2") && ads.get(i).getActive()) {
                    allowed = true;
                }
            } catch (final Exception e) {
            }
        }
        if (!allowed)
            return;
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int ht = displaymetrics.heightPixels;
        final float heightRatio = ht / 480f;

        try {
            final LinearLayout bigAdHolder = (LinearLayout) findViewById(R.id.bigAdHolder);
            final BigAd ad = new BigAd(getApplicationContext(), bigAdHolder, heightRatio, ads, openTime);
            bigAdHolder.addView(ad);
        } catch (final Exception e) {
        }

    }

    /**
     * Returns the bitmap of the first active ad whose slotid matches, or null if none matches. A
     * matching ad whose bm is still null also gives null, which sends the caller to its fallback.
     */
    public Bitmap getAdImage(final String slotid) {
        Bitmap bm = null;

        for (int i = 0; i < ads.size(); i++) {
            if (ads.get(i).slotid.equals(slotid) && ads.get(i).getActive()) {
                bm = ads.get(i).bm;


                break;
            }

        }

        return bm;
    }

    /**
     * Uses the same first-active-match search as getAdImage but returns adurl, or null if there is
     * no match.
     */
    public String getAdLink(final String slotid) {
        String url = null;

        for (int i = 0; i < ads.size(); i++) {
            if (ads.get(i).slotid.equals(slotid) && ads.get(i).getActive()) {
                url = ads.get(i).adurl;
                break;
            }

        }

        return url;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the drawables from the whole view tree so the ad bitmaps can be freed, then
        // suggests a garbage collection.
        unbindDrawables(findViewById(R.id.root));
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including on returning from the truck select or settings screens,
        // so each return counts as a view.
        analytics.sendScreenView("Title");

    }

    /**
     * Scales the fixed sizes, designed for a 480 px high screen, by height/480. At 720 px the play
     * and settings buttons become 219x219, achievements and leaderboards 129x103, the ad slots
     * 192x192 and the logo 649x660.
     */
    private void correctScreenSize() {
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int ht = displaymetrics.heightPixels;
        final float heightRatio = ht / 480f;

        // At exactly 480 px the sizes from the layout XML are kept unchanged.
        if (ht != 480) {

            final LinearLayout playBtn = (LinearLayout) findViewById(R.id.playBtn);
            final LinearLayout settingsBtn = (LinearLayout) findViewById(R.id.settingsBtn);

            // setLayoutParams replaces each view's params from the XML, so only these sizes and
            // any margins set here apply. The same params object is shared by both views.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (146f * heightRatio), (int) (146f * heightRatio));
            playBtn.setLayoutParams(params);
            settingsBtn.setLayoutParams(params);

            params = new LinearLayout.LayoutParams(
                    (int) (86f * heightRatio), (int) (69f * heightRatio));

            final LinearLayout achBtn = (LinearLayout) findViewById(R.id.achBtn);
            final LinearLayout leaderBtn = (LinearLayout) findViewById(R.id.leaderBtn);
            achBtn.setLayoutParams(params);
            leaderBtn.setLayoutParams(params);

            final LinearLayout ad1 = (LinearLayout) findViewById(R.id.ad1);
            final LinearLayout ad2 = (LinearLayout) findViewById(R.id.ad2);
            final LinearLayout ad3 = (LinearLayout) findViewById(R.id.ad3);


            params = new LinearLayout.LayoutParams(
                    (int) (128f * heightRatio), (int) (128f * heightRatio));
            // Margins are raw pixels and are not scaled by heightRatio.
            params.leftMargin = 5;
            params.bottomMargin = 5;
            ad1.setLayoutParams(params);
            ad2.setLayoutParams(params);
            ad3.setLayoutParams(params);

            final LinearLayout logo = (LinearLayout) findViewById(R.id.logo);

            params = new LinearLayout.LayoutParams(
                    (int) (433f * heightRatio), (int) (440f * heightRatio));
            logo.setLayoutParams(params);

        }

    }
}
