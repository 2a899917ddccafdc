/*
 * Tests the interstitial that AdLoader.interstitial sets up. show(action) with no ad loaded runs
 * the action at once and starts a load, which ends on the main looper's next turn. A loaded ad
 * shows a dialog and runs the action only once the dialog closes, or once when showing fails.
 * After an ad shows, the audio receiver keeps the item of the first Paused broadcast. setUp clears
 * the static fields so each test starts with NOT_LOADED and a fresh receiver.
 */
package com.jalvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The interstitial that internal links open through, and the audio receiver set up with it. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private Activity activity;
    private InterstitialHelperBase ads;
    /**
     * Counts the action's runs. JUnit builds a new instance for each test, so it starts at zero.
     */
    private int runs;
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            runs++;
        }
    };

    @Before
    public void setUp() {
        // The interstitial and the audio fields are static, so values from an earlier test would
        // otherwise carry into this one.
        AdLoader.interstitial = null;
        InterstitialHelperBase.awaitingItem = false;
        InterstitialHelperBase.currentItem = null;
        activity = Robolectric.buildActivity(Html121103.class).setup().get();
        ads = AdLoader.interstitial(activity);
    }

    /**
     * tryLoad moves NOT_LOADED to LOADING and posts the step to LOADED; idling the main looper
     * runs that post.
     */
    private void load() {
        ads.tryLoad();
        ShadowLooper.idleMainLooper();
        assertEquals(AdState.LOADED, ads.getState());
    }

    @Test
    public void withNoAdLoadedTheActionRunsAtOnceAndTheNextAdLoads() {
        ads.show(action);
        assertEquals(1, runs);
        assertEquals(AdState.LOADING, ads.getState());
        // While the ad is LOADING the action still runs at once, and no second load is started.
        ads.show(action);
        assertEquals(2, runs);
        // Running the posted step loads the ad without running the action again.
        ShadowLooper.idleMainLooper();
        assertEquals(2, runs);
        assertEquals(AdState.LOADED, ads.getState());
    }

    @Test
    public void aLoadedAdShowsAndTheActionRunsOnceItCloses() {
        load();
        // With an ad LOADED, show opens the dialog and holds the action back.
        ads.show(action);
        assertEquals(0, runs);
        assertEquals(AdState.SHOWING, ads.getState());
        // Close dismisses the dialog, and its dismiss listener calls finishAdClosed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, runs);
        // After the ad closes and the looper idles, the state is LOADED again, ready for the next
        // link.
        assertEquals(AdState.LOADED, ads.getState());
    }

    @Test
    public void anAdFailingWhileShowingRunsTheActionOnce() {
        load();
        // A finishing activity makes showAd fail through finishAdFailed, which must still run the
        // action exactly once.
        activity.finish();
        ads.show(action);
        ShadowLooper.idleMainLooper();
        assertEquals(1, runs);
    }

    @Test
    public void receiverKeepsTheItemOfTheFirstPauseAfterAnAdShows() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        AudioItem first = new AudioItem();
        // A pause that comes before any ad has shown is not kept.
        broadcasts.sendBroadcast(paused(new AudioItem()));
        assertNull(InterstitialHelperBase.currentItem);
        load();
        ads.show(action);
        // The first pause after the ad shows is kept; the second one does not replace it.
        broadcasts.sendBroadcast(paused(first));
        broadcasts.sendBroadcast(paused(new AudioItem()));
        assertSame(first, InterstitialHelperBase.currentItem);
    }

    /** The audio service's Paused broadcast, whose action and extra names the app keeps hidden. */
    private static Intent paused(final AudioItem item) {
        // The empty action matches the IntentFilter("") the receiver is registered with. The
        // getters answer for any extra name.
        return new Intent("") {
            @Override
            public String getStringExtra(String name) {
                return AudioPlayback.AudioState.Paused.name();
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T extends Parcelable> T getParcelableExtra(String name) {
                return (T) item;
            }
        };
    }
}
