/*
 * Parameterized Robolectric tests run on every HtmlN screen class found between 121103 and 121168.
 * Each test launches the screen, takes its WebView and WebViewClient, and checks the title, the
 * page loaded, the ad banner, link handling by scheme, refresh, the error dialog, back, downloads,
 * Up and geolocation. Links are tapped through shouldOverrideUrlLoading, and the main looper is
 * idled so that posted work runs before the started intent is read. setUp clears the static
 * interstitial so each screen sets it up on its own activity.
 */
package com.jalvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The jobs of an HTML Archive screen, run over every screen in the build. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {

    /**
     * The name pattern puts the screen's class name into each test's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        List<Object[]> screens = new ArrayList<>();
        // Screens are found by class file on the class path, so numbers with no class in the build
        // are skipped.
        for (int n = 121103; n <= 121168; n++) {
            if (ScreenTest.class.getResource("/com/jalvivik/Html" + n + ".class") != null) {
                screens.add(new Object[] {"Html" + n});
            }
        }
        return screens;
    }

    private final String screen;
    private Activity activity;
    private WebView webView;
    private WebViewClient client;

    public ScreenTest(String screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() throws Exception {
        AdLoader.interstitial = null;
        activity = launch(null);
    }

    @SuppressWarnings("unchecked")
    private Activity launch(String page) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("com.jalvivik." + screen);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // The page path goes in as the navigation extra, which the screen loads from its asset
        // folder in place of index.html.
        if (page != null) {
            intent.putExtra("com.jalvivik.NAVIGATION_PAGE", page);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity launched = controller.get();
        // Every screen's layout holds its WebView as webView1, and its client handles each link.
        webView = launched.findViewById(R.id.webView1);
        client = shadowOf(webView).getWebViewClient();
        return launched;
    }

    private String string(String suffix) {
        // Screen strings carry the class name as a prefix, as in Html121103_activity_title, and
        // are looked up by name at run time.
        return activity.getString(activity.getResources().getIdentifier(screen + suffix, "string", "com.jalvivik"));
    }

    private Intent tap(String url) {
        // Each tapped link must be taken over from the WebView. Idling then runs posted work, and
        // the started intent, or null, is returned.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void noApps() {
        // From here Robolectric starts only intents that some activity resolves, so the scheme
        // links find no app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void launchShowsTitlePageAndAdBanner() {
        assertEquals(string("_activity_title"), activity.getTitle().toString());
        // With no extra, the screen loads index.html from its own asset folder.
        assertEquals("file:///android_asset/" + screen + "/index.html", shadowOf(webView).getLastLoadedUrl());
        LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
        // loadAd removes all views before adding the banner, so repeated loads still leave exactly
        // one.
        assertEquals(1, ads.getChildCount());
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
    }

    @Test
    public void navigationExtraLoadsThatPageOfTheArchive() throws Exception {
        launch("/other.html");
        assertEquals("file:///android_asset/" + screen + "/other.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void internalLinkOpensTheNamedScreenWithItsPage() {
        // The host names the screen, and the path becomes its page extra.
        Intent started = tap("andromo://Html121103/index.html");
        assertEquals(Html121103.class.getName(), started.getComponent().getClassName());
        assertEquals("/index.html", started.getStringExtra("com.jalvivik.NAVIGATION_PAGE"));
    }

    @Test
    public void unknownInternalLinkToasts() {
        assertNull(tap("andromo://NoSuchScreen"));
        // An unknown screen starts nothing, and the toast quotes the failing URL.
        assertEquals(activity.getString(R.string.failed_to_open_url, "andromo://NoSuchScreen"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schemeLinksStartTheirIntents() {
        // tel opens the dialer with the URI unchanged; filterHashCode compares the action and data
        // among the filter fields.
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555%20123")).filterHashCode(), tap("tel:555%20123").filterHashCode());
        // sms moves its ?body= into the sms_body extra and leaves only the number in the data.
        Intent sms = tap("sms:555?body=hi");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:555", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        // These schemes are viewed with the URI unchanged.
        String[] viewed = {"mailto:a@example.com", "geo:1,2", "market://details?id=x", "vnd.youtube:abc"};
        for (String url : viewed) {
            Intent view = tap(url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
    }

    @Test
    public void schemeLinksWithNoAppToast() {
        noApps();
        // Each scheme has its own toast when no app takes it; smsto and vnd.youtube share the
        // generic one.
        String[][] cases = {
                {"tel:555", activity.getString(R.string.dialer_not_available)},
                {"smsto:555", activity.getString(R.string.no_app_found_to_open_url)},
                {"mailto:a@example.com", activity.getString(R.string.no_email_clients_configured)},
                {"geo:1,2", activity.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=x", activity.getString(R.string.no_app_found_to_open_market_link)},
                {"vnd.youtube:abc", activity.getString(R.string.no_app_found_to_open_url)},
        };
        for (String[] c : cases) {
            assertNull(tap(c[0]));
            // The URL is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void webLinksAndTheWebkitFolderStayInTheWebView() {
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/webkit/"));
        // Web links and the webkit asset folder stay in the WebView, so the client returns false;
        // an empty URL is taken over.
        assertTrue(client.shouldOverrideUrlLoading(webView, ""));
    }

    @Test
    public void aboutBlankReplaysTheLastLink() {
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/a"));
        // about:blank is not shown; the client loads the last web link again instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());

        tap("geo:1,2");
        // After a scheme link, about:blank starts that link's intent again.
        assertEquals("geo:1,2", tap("about:blank").getDataString());
    }

    @Test
    public void refreshShowsLoadingAndReloadsTheCurrentPage() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        client.onPageStarted(webView, "https://example.com/page", null);
        // The refresh item is disabled while a page loads and enabled again once it finishes.
        assertFalse(refresh.isEnabled());
        client.onPageFinished(webView, "https://example.com/page");
        assertTrue(refresh.isEnabled());

        webView.loadUrl("https://example.com/other");
        // Refresh reloads the page the client last saw finish, not the WebView's latest load.
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void failingMainPageShowsErrorDialogWhoseRetryReloads() {
        client.onPageStarted(webView, "https://example.com/page", null);
        // An error on a subresource, not on the page being loaded, shows no dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://example.com/image.png");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An error on the main page blanks the WebView and shows a dialog whose Retry reloads the
        // failed page once the looper runs.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://example.com/page");
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backWalksTheWebViewHistoryFirst() {
        shadowOf(webView).pushEntryToHistory("file:///android_asset/" + screen + "/index.html");
        shadowOf(webView).pushEntryToHistory("file:///android_asset/" + screen + "/second.html");
        // With two history entries, back goes back in the WebView and is reported as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // The client handles a gone render process, and back is still handled afterwards.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void downloadWithNoViewerFallsBackToTheBrowser() {
        // No app views the PDF type and only the registered browser views https, so the download
        // opens as a plain URL with no MIME type.
        noApps();
        String url = "https://example.com/file.pdf";
        ComponentName browser = new ComponentName("browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, started.getDataString());
        assertNull(started.getType());
    }

    @Test
    public void upLeadsToTheContentsFromEveryOtherScreen() {
        boolean start = screen.equals("Html121103");
        // Only the contents screen shows no Up; each other screen's Home starts the contents
        // screen and finishes itself.
        assertEquals(!start, (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(activity).getNextStartedActivity();
        if (start) {
            // The contents screen has no parent name other than itself, so Home falls through and
            // starts nothing.
            assertNull(up);
        } else {
            assertEquals(Html121103.class.getName(), up.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void geolocationIsDenied() {
        // The answer starts as true, so a false result shows that the prompt was denied rather
        // than left unanswered.
        final boolean[] answer = {true};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = allow;
            }
        });
        assertFalse(answer[0]);
    }
}
