/*
 * Stand-in for the ad network, which is not rebuilt here: a banner is a plain placeholder view
 * with the word "Ad" on it, and the network reports that it has started as soon as it is asked.
 */
package com.jalvivik;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivik.ads.AdConfig;

public class AdLoader {

    /** Starts the network and runs onStarted on the main thread once it has started. */
    static void start(Runnable onStarted) {
        new Handler(Looper.getMainLooper()).post(onStarted);
    }

    /** Puts the placement's banner into the layout, in place of the one it shows. */
    public static void loadAd(Activity activity, LinearLayout layout, AdConfig placement) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        layout.removeAllViews();
        layout.addView(banner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
