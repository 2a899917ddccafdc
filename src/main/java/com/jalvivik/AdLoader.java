/*
 * Stand-in for the ad network, which is not rebuilt here: a banner is a plain placeholder view
 * with the word "Ad" on it, and the network reports that it has started as soon as it is asked.
 * An interstitial ad loads on the main thread's next turn and shows as a plain dialog that its
 * Close button ends.
 */
package com.jalvivik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivik.ads.AdConfig;

public class AdLoader {

    static Interstitial interstitial;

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

    /**
     * The interstitial, set up on first use together with the audio receiver. Its ads show on the
     * given activity.
     */
    static InterstitialHelperBase interstitial(Activity activity) {
        if (interstitial == null) {
            InterstitialHelperBase.appContext = activity.getApplicationContext();
            InterstitialHelperBase.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(InterstitialHelperBase.appContext);
            InterstitialHelperBase.serviceReceiver = new InterstitialHelperBase.AudioServiceReceiver();
            InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.serviceReceiver, new IntentFilter(""));
            interstitial = new Interstitial();
        }
        interstitial.activity = activity;
        return interstitial;
    }

    /** Asks the interstitial for the next ad, once the one it showed is done. */
    public static void requestNext() {
        if (interstitial.isShowing()) {
            interstitial.reset();
        }
        interstitial.tryLoad();
    }

    static class Interstitial extends InterstitialHelperBase {
        Activity activity;
        private int state = AdState.NOT_LOADED;

        @Override
        protected int getState() {
            return state;
        }

        @Override
        protected boolean isReady() {
            return state == AdState.LOADED;
        }

        @Override
        protected boolean isShowing() {
            return state == AdState.SHOWING;
        }

        @Override
        protected void reset() {
            state = AdState.NOT_LOADED;
        }

        /** Starts a load when none is loaded and shows a loaded ad. True while an ad loads or shows. */
        @Override
        protected boolean tryLoad() {
            if (state == AdState.NOT_LOADED) {
                state = AdState.LOADING;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == AdState.LOADING) {
                            state = AdState.LOADED;
                        }
                    }
                });
                return true;
            }
            if (isReady()) {
                return showAd(activity);
            }
            return state == AdState.LOADING;
        }

        @Override
        protected boolean showAd(Activity context) {
            state = AdState.SHOWING;
            // An ad cannot show on a closing screen: it fails, and what waits on it goes on.
            if (context.isFinishing()) {
                finishAdFailed();
                return false;
            }
            // Playback pauses while the ad shows, and the receiver keeps the item it paused.
            awaitingItem = true;
            AlertDialog ad = new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null).create();
            ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishAdClosed();
                }
            });
            ad.show();
            return true;
        }
    }
}
