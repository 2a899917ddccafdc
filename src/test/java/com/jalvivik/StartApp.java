/*
 * Launches the app's launcher activity under Robolectric and prints its class, title and the URL
 * its WebView last loaded. When the link property is set, it hands the link to the WebView's
 * client and reports the result. The show method is used again when the link starts another
 * activity of this package.
 */
package com.jalvivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * README's start: Robolectric, as the host, starts the app from its launcher and prints what the
 * screen shows. Given -Dlink=..., it follows that link the way a tap would and prints where it went.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent's component names the activity class; show would throw if the app
        // declared no launcher activity.
        Activity screen = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String link = System.getProperty("link");
        if (link == null) {
            return;
        }
        System.out.println("tap " + link);
        WebView webView = screen.findViewById(R.id.webView1);
        // True means the client handles the link itself, so the WebView does not load it.
        boolean leaves = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        // Runs work the client posted to the main thread, such as a toast, before the checks
        // below.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Checked in order: a screen of this app, an outside intent, a toast, then the WebView's
        // own page.
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
            show(next);
        } else if (next != null) {
            System.out.println("started " + next.getAction() + " " + next.getDataString());
        } else if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        } else {
            System.out.println((leaves ? "blocked; shows " : "stays in the WebView; shows ") + shadowOf(webView).getLastLoadedUrl());
        }
    }

    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through creation, start and resume, so the layout and its
        // WebView exist.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        WebView webView = screen.findViewById(R.id.webView1);
        System.out.println(type.getSimpleName() + " \"" + screen.getTitle() + "\" shows " + shadowOf(webView).getLastLoadedUrl());
        return screen;
    }
}
