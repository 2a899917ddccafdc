/*
 * Robolectric tests on the built app check four things: the launcher opens the contents screen,
 * whose page links every other screen; the screen layout samples the hardware canvas limits once
 * and then stops drawing; internal and web links are told apart; and IntentUtils opens links, sms
 * and browser intents. The link-opening test clears AdLoader.interstitial first, so the
 * interstitial and its receiver are set up again on that test's activity.
 */
package com.jalvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.ViewGroup;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start and the link rules its screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * One application serves the whole class, for its package manager, assets and the record of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensTheContentsWhichLinkEveryOtherScreen() throws Exception {
        // The launch intent comes from the manifest, and its component must be the contents
        // screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Html121103.class.getName(), launch.getComponent().getClassName());
        String page;
        try (InputStream in = app.getAssets().open("Html121103/index.html")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // page as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The manifest declares 64 activities, so adding or removing a screen breaks this count as
        // well as the link check below.
        assertEquals(64, screens.length);
        for (ActivityInfo screen : screens) {
            String name = screen.name.substring(screen.name.lastIndexOf('.') + 1);
            assertEquals(name, !name.equals("Html121103"), page.contains("href=\"andromo://" + name + "\""));
        }
        // The market item has its own link, checked apart from the activity loop.
        assertTrue(page.contains("href=\"andromo://Market293315\""));
    }

    @Test
    public void screenLayoutRecordsTheHardwareCanvasLimitsOnce() {
        Activity activity = Robolectric.buildActivity(Html121103.class).setup().get();
        MaxTextureSizeLinearLayout layout = (MaxTextureSizeLinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A view marked willNotDraw skips onDraw, so drawing must still be on before the first
        // frame or the limits are never sampled.
        assertFalse(layout.willNotDraw());
        // The canvas reports 4096 by 2048, so the values read back below can only come from this
        // canvas.
        layout.onDraw(new Canvas() {
            @Override
            public boolean isHardwareAccelerated() {
                return true;
            }

            @Override
            public int getMaximumBitmapWidth() {
                return 4096;
            }

            @Override
            public int getMaximumBitmapHeight() {
                return 2048;
            }
        });
        assertEquals(4096, RenderLimits.maxBitmapWidth);
        assertEquals(2048, RenderLimits.maxBitmapHeight);
        // Once sampled, the layout turns drawing off, so later frames do not sample again.
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void internalAndWebLinksAreToldApart() {
        assertTrue(UriUtils.isInternalLink(Uri.parse("andromo://Html121103")));
        assertFalse(UriUtils.isInternalLink(Uri.parse("https://example.com")));
        assertTrue(UriUtils.isWebUri(Uri.parse("http://example.com")));
        assertTrue(UriUtils.isWebUri(Uri.parse("https://example.com")));
        assertFalse(UriUtils.isWebUri(Uri.parse("ftp://example.com")));
        // Escapes are decoded for display: %20 comes back as a space.
        assertEquals("andromo://No Such", UriUtils.toDisplayString(Uri.parse("andromo://No%20Such")));
    }

    @Test
    public void internalLinkOpensOnlyScreensOfThisApp() {
        AdLoader.interstitial = null;
        Activity activity = Robolectric.buildActivity(Html121103.class).setup().get();
        // NoSuchScreen fails Class.forName. UriUtils is a class but neither an activity nor the
        // market item. Both return false before anything starts.
        assertFalse(IntentUtils.openInternalLink(activity, Uri.parse("andromo://NoSuchScreen")));
        assertFalse(IntentUtils.openInternalLink(activity, Uri.parse("andromo://UriUtils")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With no ad loaded, show runs the open action at once. The link has no path, so no page
        // extra is put.
        assertTrue(IntentUtils.openInternalLink(activity, Uri.parse("andromo://Html121103")));
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("com.jalvivik.NAVIGATION_PAGE"));
    }

    @Test
    public void smsIntentWithoutBodyHasNoBodyExtra() {
        // Without ?body= the split yields one part, so only the number goes into the URI and no
        // sms_body extra is put.
        Intent intent = IntentUtils.createIntent(Uri.parse("smsto:555"), "smsto");
        assertEquals("smsto:555", intent.getDataString());
        assertFalse(intent.hasExtra("sms_body"));
    }

    @Test
    public void browserOpensInANewTaskFromOutsideAnActivityAndFailsWithNone() {
        // The application is not an Activity, so FLAG_ACTIVITY_NEW_TASK is added.
        IntentUtils.openInBrowser(app, "https://example.com/");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // From here Robolectric starts only intents that a registered activity resolves, and none
        // is registered, so the same call throws.
        shadowOf(app).checkActivities(true);
        assertThrows(ActivityNotFoundException.class, () -> IntentUtils.openInBrowser(app, "https://example.com/"));
    }
}
