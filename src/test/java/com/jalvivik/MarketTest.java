/*
 * Tests the market item Market293315 on each branch. Opened through an internal link, it views the
 * app's market URI. With the sublink swapped in through a resources wrapper, it falls back to Play
 * web pages when only a browser exists. It opens the Amazon Appstore on an Amazon device, and the
 * alternate store URL when IntentUtils.alternateStoreUrl is set. On those last two branches a
 * sublink without details?id= starts nothing. tearDown clears the static URL so that later tests
 * take the other branches.
 */
package com.jalvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The market item on each of its branches. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        IntentUtils.alternateStoreUrl = null;
    }

    /** Runs the market item with the given sublink in place of the app's and returns what it started. */
    private String open(final String sublink) {
        final Resources base = app.getResources();
        // The copy answers getString for the sublink id with the given text and leaves every other
        // id to the app's resources.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Market293315_sublink ? sublink : super.getString(id);
            }
        };
        // The wrapper returns itself as the application context, so the swapped resources are read
        // even when the item asks for the application context.
        new Market293315().runIntent(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        });
        Intent started = shadowOf(app).getNextStartedActivity();
        // Returns the data of the started intent, or null when nothing started.
        return started == null ? null : started.getDataString();
    }

    @Test
    public void startPageLinkOpensTheMarketWithThePlayWebPageAsFallback() {
        // With a fresh interstitial and no ad loaded, the link runs the market item at once.
        AdLoader.interstitial = null;
        IntentUtils.openInternalLink(Robolectric.buildActivity(Html121103.class).setup().get(), Uri.parse("andromo://Market293315"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // This build's own sublink names the app's package.
        assertEquals("market://details?id=com.jalvivik", started.getDataString());

        // From here no market app resolves; only the browser registered below views http and
        // https.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Each sublink falls back to a Play web page: details and search open over http, dev over
        // https.
        assertEquals("http://play.google.com/store/apps/details?id=com.jalvivik", open("details?id=com.jalvivik"));
        assertEquals("https://play.google.com/store/apps/dev?id=1", open("dev?id=1"));
        assertEquals("http://play.google.com/store/search?q=x", open("search?q=x"));
    }

    @Test
    public void amazonDeviceOpensTheAppstoreAndToastsWithoutAnId() {
        // The manufacturer is compared with "Amazon" ignoring case, and a details?id= sublink
        // becomes the android?p= Appstore id.
        ShadowBuild.setManufacturer("Amazon");
        assertEquals("amzn://apps/android?p=com.jalvivik", open("details?id=com.jalvivik"));
        // A sublink not starting with details? yields no id, so nothing starts and a toast says
        // the market link cannot open.
        assertNull(open("developer?id=Me"));
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alternateStoreOpensItsUrlAndNothingWithoutAnId() {
        // The app id is appended straight after this URL.
        IntentUtils.alternateStoreUrl = "https://store.example/apps/";
        assertEquals("https://store.example/apps/com.jalvivik", open("details?id=com.jalvivik"));
        // Without an id this branch starts nothing and, unlike the Amazon branch, shows no toast.
        assertNull(open("developer?id=Me"));
        assertNull(ShadowToast.getLatestToast());
    }
}
