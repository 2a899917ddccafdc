/*
 * Shows HTML content in a WebView inside a toolbar activity, loading a bundled asset page named by
 * an intent extra, a saved WebView state, or a default URL from resources. onCreate configures the
 * WebView and attaches two inner clients: the chrome client answers storage-quota and geolocation
 * prompts, and the view client decides by scheme whether each navigated URL loads in place or is
 * handed to another app. Fields link the pieces. pageUrl and pageLoading are set by page callbacks
 * and read by the refresh menu and the offline dialog. geoCallback and geoOrigin hold a pending
 * geolocation prompt until onRequestPermissionsResult answers it, and resumed, kept by onResume
 * and onPause, decides whether the offline dialog may appear.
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
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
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

public class Html121117 extends AndromoActivity {

    /**
     * Static, so one checker serves every instance; it is used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

    WebView webView;
    MenuItem refreshItem;

    /**
     * -1 means not yet resolved; onCreate fills it from the theme only when it still holds -1.
     */
    int windowColor = -1;

    private int requestCode = -1;
    /**
     * When true, handleUrlLoading lets web links load in place and resolves other links to open in
     * a browser; when false, sms and smsto links go to launchExternalUri instead.
     */
    private boolean openExternally = false;
    /**
     * True between onPageStarted and onPageFinished, so a refresh item created mid-load can still
     * show its loading state.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt answer; when false, every prompt
     * is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together.
     */
    private boolean zoomEnabled = true;
    /**
     * Last non-blank URL that started loading; refresh, Retry and the offline-dialog match all
     * read it.
     */
    private String pageUrl;

    /**
     * Set true in onResume and false in onPause; showOfflineDialog shows nothing while it is
     * false.
     */
    private boolean resumed;
    /**
     * Fine and coarse location are requested together, and the grant check in the chrome client
     * needs both.
     */
    private final static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Set together with geoOrigin before a permission request and cleared after
     * onRequestPermissionsResult answers the prompt, so a result arriving with no pending prompt
     * goes to the superclass.
     */
    private android.webkit.GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Matched in onRequestPermissionsResult to tell this request from others.
     */
    private final static int PERMISSION_REQUEST_LOCATION = 1;

    /**
     * Looks up a public no-argument WebView method by name and calls it through reflection. A
     * missing method or a failing call is swallowed, and a null webView, as after
     * onRenderProcessGone, makes the call a no-op.
     */
    private void invokeWebViewMethod(final String methodName) {
        if(webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * refreshItem is null until the options menu exists, which is why onCreateOptionsMenu calls
     * this again when a page is already loading.
     */
    protected final void updateRefreshItem() {
        if(refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121117_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the "material" key.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(windowColor == -1) {
            // A color that is already set is kept, so the theme is resolved at most once per
            // instance.
            windowColor = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121117_activity_title);

        // Must run before the CookieSyncManager.getInstance() calls in onResume, onPause and
        // onPageFinished.
        CookieSyncManager.createInstance(this);

        // The view comes from the layout set in setContentView().
        webView = (WebView)findViewById(R.id.webView1);

        webView.setWebChromeClient(new CustomWebChromeClient());

        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);

        // Enable HTML5 Web Storage / Local Storage.
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name; for a package named com.jalvivik this gives
        // "/data/data/com.jalvivik/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and per-WebView third-party cookies are API 21 calls, so older
        // devices skip both.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }

        // Enable browser plugins (if any).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
        }

        // Pinch zoom follows zoomEnabled, while the next line always hides the on-screen zoom
        // buttons.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        webView.getSettings().setDisplayZoomControls(false);

        // Enable zoom in web view.
        webView.getSettings().setSupportZoom(zoomEnabled);
        // Overview mode and wide viewport fit wide pages to the screen width when zoom is enabled.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Support for downloads in Web View.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                // Any app that handles this URL and MIME type receives the download; the catch
                // below covers the case where none is installed.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    // Cannot handle the MIME type; hand the URL off instead.
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Init Web View content.
        String navigationPage = "";
        if (null != this.getIntent()) {
            navigationPage = this.getIntent().getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        // A non-empty extra wins over saved state; only without one is the saved WebView state
        // restored, and a fresh start loads the default URL from resources.
        if (null != navigationPage && !navigationPage.equals("") ) {
            final String pageAddress = "file:///android_asset/Html121117" + navigationPage;
            webView.loadUrl(pageAddress);
        }
        else {
            if(savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            }
            else {
                webView.loadUrl(getString(R.string.Html121117_webview_content));
            }
        }

        // onDelayedAdLoad repeats this same call into the same container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Answers WebView storage-quota requests and geolocation prompts.
     */
    final class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota,
                                            final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Flow: disabled means deny; both permissions held means allow without retaining the
            // decision; otherwise the prompt is stored and either a rationale dialog or the system
            // request follows, with the answer arriving in onRequestPermissionsResult.
            if(geolocationEnabled) {
                if((ContextCompat.checkSelfPermission(Html121117.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(Html121117.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    callback.invoke(origin, true, false);
                }
                else {
                    // Permissions are not granted yet. Ask for permission... Once denied, ask again.
                    geoCallback = callback;
                    // Stored before any request so the dialog handlers and
                    // onRequestPermissionsResult can answer the same prompt later.
                    geoOrigin = origin;
                    // The rationale dialog appears only when the system reports that a rationale
                    // should be shown for either permission; otherwise the request goes straight
                    // out.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(Html121117.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html121117.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        final String message = getString(R.string.location_permission_request);

                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK starts the system request, whose answer comes back in
                                // onRequestPermissionsResult; Cancel denies the prompt at once.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121117.this, locationPermissions, PERMISSION_REQUEST_LOCATION);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Html121117.this);
                        android.support.v7.app.AlertDialog alert = alertBuilder.setMessage(message).
                                setPositiveButton(android.R.string.ok, listener).
                                setNegativeButton(android.R.string.cancel, listener).
                                setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(final DialogInterface dialog) {
                                        // Dismissing the dialog without a button also denies, so
                                        // the page still gets an answer.
                                        geoCallback.invoke(geoOrigin, false, false);
                                    }
                                }).
                                create();
                        alert.show();
                    }
                    else {
                        ActivityCompat.requestPermissions(Html121117.this, locationPermissions, PERMISSION_REQUEST_LOCATION);
                    }
                }
            }
            else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Routes each navigation by scheme and reacts to page start, finish and load errors.
     */
    final class CustomWebViewClient extends WebViewClient {
        /**
         * Last URI handled or handed off; the about:blank branch reads it to reopen what came
         * before the blank page. Starts empty.
         */
        String lastUri = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, returning true, and recorded in lastUri; any other
            // URL goes to handleUrlLoading.
            boolean shouldOverride = true;
            if(url != null && !url.equals("")) {
                final Uri uri = Uri.parse(url);
                shouldOverride = handleUrlLoading(view, uri);
            }
            else {
                lastUri = url;
            }

            return shouldOverride;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based variant passes the request URI straight to handleUrlLoading.
            final Uri uri = request.getUrl();

            return handleUrlLoading(view, uri);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest (final WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Show error notification to user.
            showOfflineDialog(view, failingUrl);
        }

        /**
         * The request-based error variant feeds the request URL as a string into the same dialog
         * path as the older overload.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            rerr.getErrorCode();
            showOfflineDialog(view, req.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed WebView is destroyed and dropped. Returning true tells the framework the
            // crash was handled, and later code checks webView for null before using it.
            if(webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Loading ends here, so the refresh item stops showing progress.
            pageLoading = false;

            if(refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
            }

            // Flushes cookies after every finished page.
            CookieSyncManager.getInstance().sync();

            if(url.equals("about:blank")) {
                // Don't keep the blank page in the history.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The blank placeholder is never recorded, so Retry and refresh still target the page
            // that failed.
            if(!url.equals("about:blank")) {
                pageUrl = url;
            }

            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Acts only when the failing URL equals pageUrl, the main page; a failure on any other
         * URL, such as a single image, shows nothing.
         */
        private void showOfflineDialog(WebView view, String failingUrl) {
            final String url = failingUrl;
            if(pageUrl != null && pageUrl.equals(url)) {
                // Replace the failed page with a blank one.
                view.loadUrl("about:blank");

                // Show dialog only if we are not in background.
                if((resumed == true) && !isFinishing()) {

                    // Reached only while the activity is resumed and not finishing.
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121117.this);

                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // User clicked the retry button. Reload the page.
                            if(pageUrl != null) {
                                // pageUrl still holds the failed URL here, because the blank
                                // placeholder was not recorded.
                                view.loadUrl(pageUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Returns true when the link is consumed here, whether opened in another app or replaced,
         * and false to let the WebView load it. Checks run in a fixed order: internal links, tel,
         * sms or smsto (only when openExternally is false), mailto, geo, market, vnd.youtube, the
         * openExternally catch-all, the webkit asset URL, about:blank, and finally plain loading.
         * Most branches update lastUri.
         */
        private boolean handleUrlLoading(WebView view, final Uri inputUri) {
            Uri uri = inputUri; // Uri is readonly
            final String scheme = uri.getScheme();

            final String urlString = uri.toString();

            // Internal links are consumed even when opening fails, in which case a toast names the
            // link.
            if (UriUtils.isInternalLink(uri)) {
                // Handle Andromo links.
                final boolean urlOpened = IntentUtils.openInternalLink(Html121117.this, uri);

                if(!urlOpened) {
                    // Show a toast saying that the link is not functional.
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUri = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The tel URI is normalized before it is built; ACTION_DIAL opens the dialer with
                // the number instead of calling it.
                launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // With openExternally true these schemes skip this branch and reach the
                // openExternally catch-all.
                launchExternalUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // mailto, geo, market and vnd.youtube each go through launchIntentWithFallback
                // with their own error message.
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if (openExternally) {
                // Web URIs load in place with a false return. Any other URI is resolved and opened
                // in a browser, and a missing app gives a toast. Any exception leads to the catch,
                // which also ends by consuming the link.
                Uri externalUri = null;
                String externalUriString = null;
                try {
                    if(UriUtils.isWebUri(uri)) {
                        lastUri = urlString;
                        return false;
                    }

                    externalUri = IntentFactory.resolveUri(uri);
                    externalUriString = externalUri.toString();

                    try {
                        IntentUtils.openInBrowser(view.getContext(), externalUriString);
                    } catch (final android.content.ActivityNotFoundException e) {
                        // No app found to open the link.
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUri = externalUriString;
                    return true;
                }
                catch(Exception ex) {
                    // The toast names the trimmed original URI for web links, the resolved URI
                    // when resolving succeeded, and the original URI otherwise.
                    if(UriUtils.isWebUri(uri)) {
                        // Show a toast saying that the link is not functional.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(externalUri != null) {
                            // Show a toast saying that the link is not functional.
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                            lastUri = externalUriString;
                            return true;
                        }
                        else {
                            // Show a toast saying that the link is not functional.
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                lastUri = urlString;
                return true;
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            }
            // Check for the "about:blank" url.
            else if("about:blank".equalsIgnoreCase(urlString)) {
                // Check for the last uri.
                uri = Uri.parse(lastUri);
                boolean externalUri = false;
                if(uri != null) {
                    final String uriScheme = uri.getScheme();
                    externalUri = "andromo".equals(uriScheme) || "tel".equals(uriScheme) || "mailto".equals(uriScheme) ||
                            "geo".equals(uriScheme) || "market".equals(uriScheme) || "vnd.youtube".equals(uriScheme) ||
                            "sms".equals(uriScheme) || "smsto".equals(uriScheme);
                }
                if(externalUri) {
                    handleUrlLoading(view, uri);
                }
                else {
                    view.loadUrl(lastUri);
                }

                return true;
            }

            // Default case: record the URL and let the WebView load it.
            lastUri = urlString;
            return false;
        }

        /**
         * Records the URI, then starts the intent from IntentUtils.createIntent. Any exception
         * shows a toast and returns false.
         */
        private boolean launchExternalUri(final Uri uri, final String uriScheme) {
            lastUri = uri.toString();

            boolean result = true;
            try {
                startActivity(IntentUtils.createIntent(uri, uriScheme));
            } catch (Exception e) {
                result = false;

                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return result;
        }

        /**
         * Records the URI and starts an intent with the given action. On any exception it returns
         * false, and a toast appears unless errorResId is 0.
         */
        private boolean launchIntentWithFallback(final String intentString, final Uri uri, final int errorResId) {
            lastUri = uri.toString();

            boolean result = true;
            try {
                startActivity(new Intent(intentString, uri));
            } catch (final Exception e) {
                result = false;

                if(errorResId != 0) {
                    Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
            }

            return result;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Captured so page callbacks can toggle its loading state; a page already loading shows it
        // right away.
        refreshItem = menu.findItem(R.id.refresh);
        if(pageLoading == true) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Handle the back-navigation for the HTML viewer.
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Check for "back" key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            // Back walks the WebView history first; only with no history left does the activity
            // handle the key.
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
                if(webView != null) {
                    if(pageUrl != null) {
                        // pageUrl is preferred over reload() because after a failure the current
                        // page is the blank placeholder, while pageUrl still names the page that
                        // failed. The event is consumed even when webView is null.
                        webView.loadUrl(pageUrl);
                    }
                    else {
                        webView.reload();
                    }
                }
                return true; // consume event.
            default: // For "home", "parent", etc., allow lower layers to process...
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView through reflection, then stops cookie syncing; resumed turns false so
        // no offline dialog appears in the background.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    // Result of the location permission request for geolocation.
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        // Only the location request code with a pending prompt is handled here; every other result
        // goes to the superclass.
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION: {
                // Check if we have any proper previous request.
                if(geoCallback == null || geoOrigin == null) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                }
                // If request is cancelled, the result arrays are empty.
                boolean permissionGranted = false;
                // Granted only when the array is non-empty and every entry is granted: fine
                // granted with coarse denied gives false, and an empty array from a cancelled
                // request also gives false.
                if (grantResults.length > 0) {
                    permissionGranted = true;
                    for(int grantResult:grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            permissionGranted = false;
                            break;
                        }
                    }
                }
                geoCallback.invoke(geoOrigin, permissionGranted, false);
                // Clearing the prompt lets a later stray result fall through to the superclass.
                geoCallback = null;
                geoOrigin = null;
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the WebView and cookie syncing, and lets the offline dialog show again.
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState ) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Pairs with restoreState in onCreate, which restores only when no page extra was
            // given.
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
        // The layout must contain webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
        // look up.
        setContentView(R.layout.webview_main);
    }
}
