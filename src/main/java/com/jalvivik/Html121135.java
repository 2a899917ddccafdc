/*
 * Shows packaged HTML pages in a WebView inside a toolbar activity, with a content ad below the
 * page. onCreate configures the WebView, picks the start page from an intent extra, saved state or
 * a string resource, and attaches PageClient and ChromeClient. PageClient routes each navigation:
 * internal links and the dialer, SMS, mail, map, market and video schemes leave through intents,
 * while ordinary pages load in place; it also keeps currentUrl and isLoading for the refresh menu
 * item and offers a Retry dialog when the main page fails. ChromeClient answers database quota and
 * geolocation prompts, parking a geolocation callback in pendingGeoCallback and pendingGeoOrigin
 * until onRequestPermissionsResult or the rationale dialog answers it.
 */
package com.jalvivik;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvivik.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The overrides below tell AndromoActivity which layout, title and analytics labels to use; the
 * fields hold WebView state shared by the lifecycle methods and the two inner clients.
 */
public class Html121135 extends AndromoActivity {

    /**
     * -1 means the theme has not been resolved yet; onCreate replaces it with the ThemeResolver
     * result, so resolution happens once per instance.
     */
    int colorTheme = -1;

    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, and page callbacks can fire before that, so every
     * use here checks for null first.
     */
    MenuItem refreshItem;
    /**
     * Last page URL other than about:blank seen by onPageStarted; refresh and Retry reload it, and
     * showRetryDialog compares failing URLs against it to ignore sub-resource errors.
     */
    private String currentUrl;
    /**
     * Set true in onPageStarted and false in onPageFinished, so a menu built in the middle of a
     * load can still show the loading state.
     */
    private boolean isLoading = false;
    /**
     * True between onResume and onPause; the Retry dialog is only shown while it is true.
     */
    private boolean isResumed;
    /**
     * Initialised false and not reassigned in this class. While false, handleUrl sends sms and
     * smsto links through launchUri and skips the generic external-app branch; while true, non-web
     * URIs are resolved and opened outside the WebView instead.
     */
    private boolean externalSchemesEnabled = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and ChromeClient's prompt handling;
     * while false, every page request for location is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds four zoom and viewport settings in onCreate; the on-screen zoom buttons stay hidden
     * either way.
     */
    private boolean zoomEnabled = true;
    /**
     * Set together with pendingGeoOrigin only when a runtime permission request is needed;
     * onRequestPermissionsResult answers the callback and clears both.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Request code that onRequestPermissionsResult uses to recognise the location request; any
     * other code is passed to the base class.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Fine and coarse location are requested together, and the grant check requires every entry to
     * be granted.
     */
    private static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121135_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper declared further down, passing the "material" key.
        return helper.isParentReachable(this, "material");
    }

    // Helper methods

    @Override
    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
        // look up by id.
        setContentView(R.layout.webview_main);
    }

    /**
     * Used by onResume and onPause to forward those calls to the WebView; it does nothing once
     * onRenderProcessGone has set webView to null.
     */
    private void invokeWebViewMethod(String name) {
        // Calls the named no-argument WebView method via reflection, ignoring any failure.
        if (webView == null)
            return;
        try {
            Method method = WebView.class.getMethod(name);
            method.invoke(webView);
        } catch (NoSuchMethodException e) {
            // do nothing
        } catch (IllegalAccessException e) {
            // do nothing
        } catch (InvocationTargetException e) {
            // do nothing
        }
    }

    /**
     * Only turns the loading indicator on; onPageFinished hides it directly. Called from
     * onPageStarted and from onCreateOptionsMenu when a load is already running.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
    }

    // AndromoActivity handler methods

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    // Activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check keeps an already resolved theme from being looked up again.
        if (colorTheme == -1)
            colorTheme = ThemeResolver.resolveThemeId(this);

        setToolbarTitle(R.string.Html121135_activity_title);

        // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
        // call getInstance on it.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // With geolocationEnabled false, the WebView keeps its default geolocation setting and
        // ChromeClient denies prompts anyway.
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageClient());

        // general settings
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        // Enable support for Web SQL DB
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name, e.g. "com.jalvivik" gives
        // "/data/data/com.jalvivik/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        // Enable support for HTML5 DOM Storage
        webView.getSettings().setDomStorageEnabled(true);

        // Enable mixed content on Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets secure pages load some insecure content; third-party cookies
            // are accepted for this WebView only.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // API level 7 specific settings
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoom settings
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hides the on-screen zoom buttons while pinch zoom stays available whenever built-in zoom
        // is on.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        // With overview mode and a wide viewport, a page is laid out at its declared width and
        // zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // handle download links
        webView.setDownloadListener(new DownloadListener() {
            // Content the WebView will not render arrives here and is handed to another app rather
            // than being downloaded inside the activity.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Open content link in viewer
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                // Try a viewer for the MIME type first; if no activity accepts it, hand the URL to
                // IntentUtils.openInBrowser instead.
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // load link or index page
        String startPage = "";
        // Start page precedence: a non-empty NAVIGATION_PAGE extra wins, then the saved WebView
        // state, then the default content string resource.
        Intent i = getIntent();
        if (i != null) {
            // getStringExtra returns null when the extra is absent, which the null check below
            // treats like an empty value.
            startPage = i.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (startPage != null && !startPage.equals("")) {
            startPage = "file:///android_asset/Html121135" + startPage;
            webView.loadUrl(startPage);
        }
        else {
            // Saved state is only restored when no page was requested, so an explicit navigation
            // replaces the old back stack.
            if (savedInstanceState != null)
                webView.restoreState(savedInstanceState);
            else
                webView.loadUrl(getString(R.string.Html121135_webview_content));
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    // Action bar menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so the page callbacks can toggle the loading indicator after the menu exists.
        refreshItem = menu.findItem(R.id.refresh);

        // Show the loading state on the refresh item
        if (isLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Refresh reloads currentUrl rather than calling reload, because after a failure the
        // WebView is showing about:blank, while currentUrl still holds the real page since
        // onPageStarted skips about:blank.
        if (itemId == R.id.refresh) {
            // webView is null after onRenderProcessGone has destroyed it, and then refresh does
            // nothing.
            if (webView != null) {
                if (currentUrl != null)
                    webView.loadUrl(currentUrl);
                else
                    webView.reload();
            }
            // The refresh item counts as handled even when there was no WebView to reload.
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Content view methods

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the WebView back/forward list in the same bundle that onCreate passes to
            // restoreState.
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a location request with a waiting geolocation callback is handled here; any other
        // result goes to the base class.
        if (requestCode != REQUEST_LOCATION_PERMISSION || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean granted = false;
        // Access is granted only if the array is non-empty and every entry is granted; {GRANTED,
        // DENIED} gives false, and an empty array from an interrupted request also counts as a
        // denial.
        if (grantResults.length > 0) {
            granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        // The last argument false asks the WebView not to retain the decision; clearing the
        // pending fields afterwards makes later results fall through to the base class.
        pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");

        // Cookie syncing runs only while the activity is resumed and is stopped again in onPause.
        CookieSyncManager.getInstance().startSync();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the WebView history; only when there is none does it reach the
        // base handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Reached from the back key only when onKeyDown passed it on because the WebView had no
        // history.
        super.onBackPressed();
    }

    // Checks whether the parent activity can be reached

    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();

    // Clients

    final class PageClient extends WebViewClient {

        // URL of the last handled request, replayed when "about:blank" is requested
        String lastRequestUrl = "";

        /**
         * about:blank is skipped so the blank page loaded by showRetryDialog never overwrites
         * currentUrl, which Retry and refresh rely on to reload the real page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank"))
                currentUrl = url;

            isLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hidden directly here because updateRefreshItem only shows the indicator.
            isLoading = false;
            if (refreshItem != null)
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);

            // Flushes cookies after each finished page.
            CookieSyncManager.getInstance().sync();

            // After a failure the WebView ends on about:blank; wiping history there leaves
            // onKeyDown nothing to go back to, so back falls through to the activity.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
            // A null or empty URL is recorded and the load cancelled by returning true.
            if (loadUrl == null || loadUrl.equals("")) {
                lastRequestUrl = loadUrl;
                return true;
            }

            Uri loadUri = Uri.parse(loadUrl);
            return handleUrl(view, loadUri);
        }

        /**
         * The request-based overload passes the request's Uri straight to handleUrl, so both
         * overloads share one routing path.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri loadUri = request.getUrl();
            return handleUrl(view, loadUri);
        }

        /**
         * Returns true when the URL was handled outside the WebView or cancelled, false to let the
         * WebView load it. Internal links and tel are checked first, sms only while external
         * schemes are off, then mailto, geo, market and vnd.youtube; with external schemes on, the
         * generic branch returns before the about:blank replay is reached. Handled branches record
         * lastRequestUrl so the replay can repeat them.
         */
        private boolean handleUrl(WebView view, Uri loadUri) {
            String scheme = loadUri.getScheme();
            String url = loadUri.toString();

            // Check if this is an Andromo navigation URL
            if (UriUtils.isInternalLink(loadUri)) {
                // Navigation to another Andromo page
                if (!IntentUtils.openInternalLink(Html121135.this, loadUri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(loadUri)), Toast.LENGTH_SHORT).show();
                // Recorded even when opening the internal link failed, so an about:blank replay
                // retries it.
                lastRequestUrl = loadUri.toString();
                return true;
            }
            // If phone call URL
            else if ("tel".equals(scheme)) {
                // The tel URI is normalised before building; ACTION_DIAL opens the dialer with the
                // number filled in rather than placing the call.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(loadUri), 5432), R.string.dialer_not_available);
                return true;
            }

            if (!externalSchemesEnabled) {
                // if SMS URL
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    Uri smsUri = IntentFactory.buildUri(loadUri, 5432);
                    // launchUri records smsUri as lastRequestUrl and shows its own toast if no app
                    // accepts it.
                    launchUri(smsUri, scheme);
                    return true;
                }
            }

            // If email link
            if ("mailto".equals(scheme)) {
                // launchIntent shows the given toast when no activity accepts the intent; the
                // result is not checked here, so the link still counts as handled.
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(loadUri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            // geo map link
            if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(loadUri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            // Google Play Store link
            if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(loadUri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            // YouTube link
            if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(loadUri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // If external app links are enabled
            if (externalSchemesEnabled) {
                // externalUrl and externalUri stay null until resolution succeeds; ex marks an
                // exception from isWebUri or resolveUri.
                String externalUrl = null;
                Uri externalUri = null;
                boolean ex = false;
                try {
                    // let the WebView load URLs it handles itself
                    if (UriUtils.isWebUri(loadUri)) {
                        lastRequestUrl = url;
                        return false;
                    }

                    // convert to an external app URL
                    externalUri = IntentFactory.resolveUri(loadUri);
                    externalUrl = externalUri.toString();
                }
                catch (Exception e) {
                    ex = true;
                }
                // A missing app only produces a toast; the link still counts as handled and
                // externalUrl is recorded. Any other exception drops to the failure messages
                // below.
                if (!ex) {
                    // it was processed correctly
                    try {
                        try {
                            IntentUtils.openInBrowser(view.getContext(), externalUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastRequestUrl = externalUrl;
                        return true;
                    } catch (Exception e) {
                        // fall through to the failure message
                    }
                }

                // external app URL could not be processed correctly
                if (UriUtils.isWebUri(loadUri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(loadUri))), Toast.LENGTH_SHORT).show();
                    lastRequestUrl = url;
                }
                else if (externalUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                    lastRequestUrl = externalUrl;
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(loadUri)), Toast.LENGTH_SHORT).show();
                    lastRequestUrl = url;
                }

                // Everything reaching this point in the external branch is cancelled, since web
                // URIs already returned false above.
                return true;
            }

            // Let the WebView load the webkit asset folder itself
            String initialUrl = "file:///android_asset/webkit/";
            if (initialUrl.equals(url)) {
                return false;
            }

            // On "about:blank", replay the last handled request
            if ("about:blank".equalsIgnoreCase(url)) {
                Uri parsedUri = Uri.parse(lastRequestUrl);
                String lastScheme = parsedUri == null ? null : parsedUri.getScheme();
                if ("andromo".equals(lastScheme) ||
                        "tel".equals(lastScheme) ||
                        "mailto".equals(lastScheme) ||
                        "geo".equals(lastScheme) ||
                        "market".equals(lastScheme) ||
                        "vnd.youtube".equals(lastScheme) ||
                        "sms".equals(lastScheme) ||
                        "smsto".equals(lastScheme))
                    handleUrl(view, parsedUri);
                else
                    view.loadUrl(lastRequestUrl);
                return true;
            }

            // Recorded before the WebView loads it, so a later about:blank replay reloads this
            // page.
            lastRequestUrl = url;
            return false;     // return false if web view should handle, return true if native app handled (via startActivity)
        }

        /**
         * lastRequestUrl is set before the attempt so a failed launch can still be replayed; any
         * exception from startActivity is caught, and a text id of 0 suppresses the toast.
         */
        private boolean launchIntent(final String action, final Uri uri, final int unavailableToastTextId) {
            lastRequestUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (unavailableToastTextId != 0)
                    Toast.makeText(getApplicationContext(), unavailableToastTextId, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * The intent comes from IntentUtils.createIntent for the given scheme; on failure a fixed
         * no-app toast is shown and false returned.
         */
        private boolean launchUri(Uri uri, String scheme) {
            lastRequestUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * The older callback and the request-based one both funnel the failing URL into
         * showRetryDialog.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        /**
         * This overload also fires for sub-resources, which the URL comparison in showRetryDialog
         * filters out.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            String url = request.getUrl().toString();
            showRetryDialog(view, url);
        }

        /**
         * Replaces the failed page with about:blank, which onPageStarted keeps out of currentUrl
         * and onPageFinished uses to clear history. The dialog is only built while the activity is
         * resumed and not finishing; Cancel leaves the blank page showing.
         */
        private void showRetryDialog(final WebView view, final String failingUrl) {
            // make sure the failing request is for the main page,
            // so it does not look out of context when a Retry is performed
            if (currentUrl == null || !currentUrl.equals(failingUrl))
                return;

            // stop loading any remaining content
            view.loadUrl("about:blank");

            // display Retry dialog
            if (isResumed && !isFinishing()) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121135.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // currentUrl still holds the failing page, so Retry repeats the same load.
                        if (currentUrl != null)
                            view.loadUrl(currentUrl);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        /**
         * Returning true reports the crash as handled so the app process is not killed; with
         * webView set to null, the lifecycle, menu and back-key paths skip their WebView calls.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // close crashed webview
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Empty override; resource loads need no handling here.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Defers to the default, so no request is intercepted.
            return super.shouldInterceptRequest(view, url);
        }

    }

    /**
     * Handles browser-level requests from the page: storage quota growth and geolocation prompts.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated database size
            long newQuota = estimatedSize * 2;
            // Other quota figures are ignored: an estimated size of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(newQuota);
        }

        /**
         * Disabled geolocation is denied, and with both permissions held the origin is allowed at
         * once; otherwise the callback is stored and either a rationale dialog is shown or the
         * permission requested directly, with the answer coming from onRequestPermissionsResult or
         * from the dialog's negative button or cancel.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Deny if geolocation is not enabled
            if (!geolocationEnabled) {
                // With retain false, the WebView asks again on the next request from this origin.
                callback.invoke(origin, false, false);
                return;
            }

            // Check runtime permission
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121135.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Html121135.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // Location runtime permission is required
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // A rationale is shown when the platform reports that the user has denied either
                // permission before.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html121135.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Html121135.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Build dialog options
                    String launchLocationMessage = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // OK asks the system; the answer arrives in
                                    // onRequestPermissionsResult with REQUEST_LOCATION_PERMISSION.
                                    ActivityCompat.requestPermissions(Html121135.this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Cancel in the dialog denies the page's request without
                                    // asking the system.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Dismissing the dialog by back or an outside touch also denies the
                            // request.
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };

                    // Show dialog
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121135.this);
                    builder.setMessage(launchLocationMessage)
                            .setPositiveButton(android.R.string.ok, onClickListener)
                            .setNegativeButton(android.R.string.cancel, onClickListener)
                            .setOnCancelListener(onCancelListener)
                            .create()
                            .show();
                } else {
                    // No rationale needed, so the system request goes out directly and its answer
                    // reaches onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Html121135.this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
                }
            }
        }


    }

}
