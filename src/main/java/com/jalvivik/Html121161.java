/*
 * An activity that shows bundled HTML content in a WebView and sends links the page cannot show
 * itself to other apps. onCreate sets up the view (JavaScript, storage, zoom, downloads), picks
 * the start page and loads ads. HtmlViewClient checks each navigated URL to decide whether the
 * WebView loads it or an intent takes it, and records the last started URL, which refresh and the
 * retry dialog reuse. HtmlChromeClient answers page geolocation requests; when runtime permission
 * is missing it keeps the callback and origin in fields that onRequestPermissionsResult or its
 * dialog later answers. The lifecycle methods pause and resume the WebView and cookie syncing, and
 * keep the resumed flag that gates the retry dialog.
 */
package com.jalvivik;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Html121161 extends AndromoActivity {

    /**
     * The content view. It is destroyed and set to null when the render process is gone, which is
     * why later uses check for null.
     */
    WebView webView;

    /**
     * -1 means not yet resolved; onCreate fills it once from ThemeResolver.
     */
    int themeId = -1;

    private int lastId = -1;

    /**
     * Null until onCreateOptionsMenu runs, so every loading-indicator call checks it first.
     */
    MenuItem refreshItem;
    /**
     * Never assigned in this class, so it stays false and handleUrl takes its else branch. When
     * true, sms links would skip their own case and fall into the external-opener branch with
     * other non-web links.
     */
    private boolean useExternalOpener = false;
    /**
     * True from onPageStarted until onPageFinished, so a menu created in the middle of a load can
     * still show the indicator.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt handling; while false, every page
     * request for location is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives four zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Both location permissions are requested together under request code 1, the code that
     * onRequestPermissionsResult handles.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Pending geolocation answer, kept while the rationale dialog or the system permission dialog
     * is open; a newer request overwrites an older unanswered one.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();

    /**
     * Calls a public no-argument WebView method by name through reflection; it does nothing if the
     * view is gone, and swallows the exception if the method is missing or throws. The lifecycle
     * methods use it for onPause and onResume.
     */
    private void invokeWebView(String methodname) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodname).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Ignored when the method cannot be invoked
            }
        }
    }

    /**
     * Puts the refresh item into its loading state; onPageStarted calls this, and so does
     * onCreateOptionsMenu when a load is already running.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Html121161_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The most recent URL, other than about:blank, that started loading; refresh reloads it and
     * showRetryDialog compares against it.
     */
    private String lastUrl;

    /**
     * True from onResume until onPause; the retry dialog only appears while it is set.
     */
    private boolean resumed;

    final class HtmlChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier,
                                            long currentQuota,
                                            long estimatedSize,
                                            long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimate, e.g. a 5 MB estimate gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both permissions must already be granted to allow at once; if either is missing,
                // the request goes through the runtime permission flow instead.
                if (((android.support.v4.content.ContextCompat.checkSelfPermission(Html121161.this, Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED) &&
                        ((android.support.v4.content.ContextCompat.checkSelfPermission(Html121161.this, Manifest.permission.ACCESS_COARSE_LOCATION)) == PackageManager.PERMISSION_GRANTED)) {
                    // The final false tells the WebView not to remember the decision, so the next
                    // request from this origin is asked again.
                    callback.invoke(origin, true, false);
                } else {
                    // Kept so that the dialog buttons or onRequestPermissionsResult can answer the
                    // page once the user decides.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // A rationale dialog is shown first if the system says an explanation is due
                    // for either permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121161.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html121161.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        final String msg = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request code 1 leads back to the case handled in
                                        // onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Html121161.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel denies the page at once, without asking the
                                        // system.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        // Backing out of the dialog counts as Cancel, so the page is not left
                        // waiting for an answer.
                        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Html121161.this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Html121161.this, locationPermissions, 1);
                    }
                }
            } else {
                // With geolocation off, the page is always refused.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Routes every navigation through handleUrl, tracks page load state for the refresh item, and
     * turns load errors for the current page into a retry dialog.
     */
    @SuppressWarnings("deprecation")
    final class HtmlViewClient extends WebViewClient {

        /**
         * URL of the last link this client handed off or let load; the about:blank case in
         * handleUrl retries it.
         */
        String currentUrl = "";

        private void showRetryDialog(final WebView view, String url) {
            // Acts only when the failing URL is the page that last started loading, so errors for
            // any other URL are ignored.
            if (Html121161.this.lastUrl != null && Html121161.this.lastUrl.equals(url)) {
                // Replaces the error page with a blank one; when about:blank finishes,
                // onPageFinished clears the history.
                view.loadUrl("about:blank");
                // No dialog is built for a paused or finishing activity, since it would have no
                // visible window to attach to.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121161.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Html121161.this.lastUrl != null) {
                                // Reads lastUrl when the button is clicked; loading about:blank
                                // does not change it, so it still names the failed page.
                                view.loadUrl(Html121161.this.lastUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }

        /**
         * Records the URI as currentUrl before trying, builds the intent with
         * IntentUtils.createIntent, and turns any failure into a toast and a false result. The
         * callers here ignore that result.
         */
        private boolean openIntent(Uri uri, String scheme) {
            currentUrl = uri.toString();
            try {
                Intent intentView = IntentUtils.createIntent(uri, scheme);
                startActivity(intentView);
                return true;
            } catch (Exception e) {
                // Exception thrown, no apps found
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself because it was handed off or
         * refused, and false to let the WebView load it. Checks run in order: internal links, then
         * tel, sms, mailto, geo, market and vnd.youtube, then either the external-opener branch or
         * the default branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {

            String scheme = uri.getScheme();
            String urlString = uri.toString();

            // Internal links are never loaded in the WebView; even a failed open returns true,
            // after a toast.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121161.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                currentUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                startIntent(Intent.ACTION_DIAL,
                        IntentFactory.buildUri(UriUtils.normalize(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }

            // The sms and smsto schemes are only handled here when the external opener is off.
            if (!useExternalOpener && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }

            // External-opener mode: web URIs still load inside the WebView, and any other URI goes
            // to the browser after IntentFactory.resolveUri.
            if (useExternalOpener) {
                Uri externalUri = null;
                String externalUrl = null;

                try {
                    // Handle Andromo specials
                    if (UriUtils.isWebUri(uri)) {
                        currentUrl = urlString;
                        // The only path in this branch that returns false.
                        return false;
                    }

                    // If resolveUri or toString throws, the catch below leaves externalUri or
                    // externalUrl null, and the error toast falls back to the original URI.
                    externalUri = IntentFactory.resolveUri(uri);
                    externalUrl = externalUri.toString();

                    try {
                        IntentUtils.openInBrowser(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        // Exception thrown, no apps found
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Counted as handled even when no browser was found, because that case only
                    // shows a toast.
                    currentUrl = externalUrl;
                    return true;
                } catch (Exception ex) {
                    // Fall through and show an error
                }

                // The error toasts use the most specific URL known: a trimmed web URI, then the
                // resolved URI, then the original.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT)
                            .show();
                    currentUrl = urlString;
                    return true;
                }

                if (externalUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                    currentUrl = externalUrl;
                    return true;
                }

                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                        UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                // Falls through to the final return true, so this failure is still reported as
                // handled.
                currentUrl = urlString;
            } else {
                // Let WebView handle the asset itself
                if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                }
                // A navigation to about:blank replays currentUrl: if its scheme is one of those
                // listed, it is run through handleUrl again so the matching app handles it;
                // otherwise it is loaded in the WebView. Either way the blank page itself is never
                // loaded.
                if ("about:blank".equalsIgnoreCase(urlString)) {
                    // Retry the last URL
                    Uri currentUri = Uri.parse(currentUrl);
                    boolean isSupported = false;
                    if (currentUri != null) {
                        String currentScheme = currentUri.getScheme();
                        if ("andromo".equals(currentScheme) || "tel".equals(currentScheme) ||
                                "mailto".equals(currentScheme) || "geo".equals(currentScheme) || "market".equals(currentScheme) ||
                                "vnd.youtube".equals(currentScheme) || "sms".equals(currentScheme) || "smsto".equals(currentScheme)) {
                            isSupported = true;
                        }
                    }
                    if (isSupported) {
                        // Attempt fallback
                        handleUrl(view, currentUri);
                    } else {
                        view.loadUrl(currentUrl);
                    }
                    return true;
                } else {
                    // Let anything else (i.e. normal URLs) load
                    currentUrl = urlString;
                    return false;
                }
            }
            return true;
        }

        /**
         * Records the URI, then starts an activity for the given action; a failure returns false
         * and shows errMsgResId, unless it is 0, which means no toast.
         */
        private boolean startIntent(String action, Uri intentUri, int errMsgResId) {
            currentUrl = intentUri.toString();
            try {
                Intent intentView = new Intent(action, intentUri);
                startActivity(intentView);
                return true;
            } catch (Exception e) {
                // Exception thrown, no apps found
                if (errMsgResId != 0) {
                    Toast.makeText(getApplicationContext(), errMsgResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the loading state that onPageStarted set and hides the indicator.
            Html121161.this.loading = false;
            if (Html121161.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(Html121161.this.refreshItem);
            }
            // Writes the session's cookies to storage after each page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // about:blank is what showRetryDialog loads after a failure. Clearing the history
                // here means canGoBack returns false, so the back key falls through to the
                // activity instead of stepping back to the failed page.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // about:blank is skipped so that lastUrl keeps naming the failed page for retry and
            // refresh.
            if (!url.equals("about:blank")) {
                Html121161.this.lastUrl = url;
            }
            Html121161.this.loading = true;
            Html121161.this.updateRefreshItem();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error overloads hand the failing URL to showRetryDialog, which checks it
            // against lastUrl.
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            showRetryDialog(view, failingUrl);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

            // Destroys the dead view and clears the field; the lifecycle, back-key and refresh
            // code check webView for null.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            // Returning true tells the system the app has dealt with the lost render process.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
            return super.shouldInterceptRequest(view, urlString);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overrides end in handleUrl; a true result keeps the WebView from loading the
            // URL.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {

            // Null or empty URLs are taken as handled and never loaded.
            if (urlString == null || urlString.equals("")) {
                currentUrl = urlString;
                return true;
            }

            return handleUrl(view, Uri.parse(urlString));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme is resolved only once, on the first create.
        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121161_activity_title);

        // Create browser cookie manager
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        // Both clients are attached before any URL is loaded, so even the first navigation passes
        // through them.
        webView.setWebChromeClient(new HtmlChromeClient());

        // Only ever switched on; the prompt handling also checks the same flag.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // Ensure links open in WebView
        webView.setWebViewClient(new HtmlViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Builds the path from the package name, e.g.
        // "/data/data/com.jalvivik/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        // Handle mixed content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content in compatibility mode and third-party cookies; both APIs exist only on
            // Lollipop and later, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Handle zoom
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        // Together with overview mode, the wide viewport makes pages open zoomed out to fit the
        // screen width when zoom is enabled.
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Handle downloads
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Offers the file to any app that can view its URL and MIME type; if no app can,
                // the URL is opened in the browser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles the download type, so the URL itself is opened in the browser.
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Load the navigation page if one was passed, otherwise restore or load the start page
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            // Navigated to start page
            String startPage = "file:///android_asset/Html121161" + navigationPage;
            webView.loadUrl(startPage);
        } else if (savedInstanceState != null) {
            // Re-load all the data into the WebView
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(this.getString(R.string.Html121161_webview_content));
        }

        // Load ads into the content layout
        AdLoader.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The item is captured here; if a page is already loading, the indicator is shown right
        // away.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loading) {
            this.updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();
        // Repeats the same content ad request that onCreate makes.
        AdLoader.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and only falls through to the activity when there
        // is nothing left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.refresh:
                if (webView != null) {
                    // lastUrl is preferred, so after a failure the failed page is requested again,
                    // not the about:blank page that replaced it.
                    if (lastUrl != null) {
                        webView.loadUrl(lastUrl);
                    } else {
                        webView.reload();
                    }
                }
                // Nothing else to do, return true
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView and cookie syncing, and clears resumed so that no retry dialog opens
        // while paused.
        invokeWebView("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionRequestHandled = false;
        switch (requestCode) {
            // A pending geolocation request is allowed only if the results are non-empty and all
            // granted; e.g. [GRANTED, DENIED] gives false, and an empty, cancelled result also
            // denies. The pending pair is then cleared. Other codes, or code 1 with nothing
            // pending, go to super.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (geoCallback != null && geoOrigin != null) {
                    permissionRequestHandled = true;
                    boolean granted = false;
                    if (grantResults.length > 0) {
                        granted = true;
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                            }
                        }
                    }
                    geoCallback.invoke(geoOrigin, granted, false);
                    geoCallback = null;
                    geoOrigin = null;
                }

                break;
            }
        }
        if (!permissionRequestHandled) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView and cookie syncing are resumed, and resumed is set so the
        // retry dialog may show again.
        invokeWebView("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the state of the WebView
        if (webView != null) {
            // The WebView state is written. onCreate restores it when no navigation page was
            // passed.
            webView.saveState(outState);
        }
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
    protected void setContentView() {

        // The webview_main layout is the one expected to contain webView1 and contentAdLayout,
        // which onCreate looks up.
        super.setContentView(R.layout.webview_main);
    }
}
