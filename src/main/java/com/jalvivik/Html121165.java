/*
 * Shows HTML content in a WebView inside a toolbar activity, loading an asset page named by an
 * intent extra, a saved WebView state, or a URL from a string resource. WebPageClient records the
 * current page and the last requested URL. It sends non-web schemes to other apps through intents,
 * and when the current page fails it swaps in about:blank and offers a retry dialog.
 * WebChromeHandler answers geolocation prompts, parking the WebView callback in pendingGeoCallback
 * and pendingGeoOrigin until onRequestPermissionsResult with request code 1 resolves it. The
 * lifecycle methods pause and resume the WebView and cookie syncing, and pageLoading drives the
 * refresh item's loading indicator.
 */
package com.jalvivik;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class Html121165 extends AndromoActivity {
    /**
     * Starts at -1, which means unresolved; onCreate resolves it once through ThemeResolver.
     */
    int themeId = -1;

    private int savedIndex = -1;

    /**
     * When true, handleUrl skips its own sms/smsto handling and routes non-web links to a browser,
     * while http-style links still load in the WebView. When false, the last branch of handleUrl
     * decides.
     */
    private boolean openExternally = false;

    /**
     * Set true in onPageStarted and false in onPageFinished. onCreateOptionsMenu reads it because
     * the menu can be built after a load has already begun.
     */
    private boolean pageLoading = false;

    /**
     * The last page that started loading, excluding about:blank. Refresh and Retry reload it, and
     * showOfflineDialog compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * Gates both the WebView geolocation setting in onCreate and whether prompts in
     * WebChromeHandler are answered at all.
     */
    private boolean geolocationEnabled = false;
    /**
     * Applied to four zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds the WebView's geolocation answer callback and origin between the permission request
     * and its result; onRequestPermissionsResult clears both after answering.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Passed to requestPermissions with request code 1, which onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * True between onResume and onPause; showOfflineDialog shows no dialog while it is false.
     */
    private boolean isResumed;

    /**
     * Static, so one instance is shared by every activity instance.
     */
    private static ParentChecker themeHelper = new ParentChecker();

    /**
     * Can become null after onRenderProcessGone, so the methods that use it outside onCreate check
     * for null first.
     */
    WebView webView;

    // Refresh menu item
    MenuItem refreshMenuItem;

    // Calls a no-argument WebView method by name, ignoring any failure.
    private void callWebViewMethod(String name) {
        // The field is nulled when the renderer process is gone, so there may be nothing to call.
        if (webView == null) {
            return;
        }

        Method method;
        try {
            // A lookup by name at run time: a missing method leaves method null and the call is
            // skipped, and failures thrown by the invocation are swallowed.
            method = WebView.class.getMethod(name);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        if (method != null) {
            try {
                method.invoke(webView);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    // Will return an object representing individual options for the menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Use the XML to create individual options.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so the page callbacks can show and hide the loading indicator on it.
        refreshMenuItem = menu.findItem(R.id.refresh);

        // Let's reapply since it's possible that the item hasn't been present last we checked it.
        if (pageLoading) {
            // The menu can be created after onPageStarted has already run, so the indicator is
            // applied again here.
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected final void startRefreshAnimation() {
        // Does nothing until onCreateOptionsMenu has stored the item.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh case loads currentUrl rather than calling reload(), because after a failure
        // the WebView shows about:blank, which currentUrl never holds. The event is consumed even
        // when webView is null.
        switch (item.getItemId()) {
            // It's our own refresh item selection.
            case R.id.refresh:
                if (webView != null) {
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Sets the activity type for the analytics plugin
    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    // Sets the activity title for the analytics plugin
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121165_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (themeId == -1) {
            // themeId is -1 on every new instance, so in practice this runs on each creation.
            themeId = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121165_activity_title);

        // Initialize the WebView control, launch the HTML code.
        CookieSyncManager.createInstance(this);

        // Both clients are attached before any load starts so that the first page's callbacks are
        // seen.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new WebChromeHandler());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name; for package com.jalvivik the path is
        // /data/data/com.jalvivik/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, pages may mix secure and insecure content in compatibility mode,
            // and third-party cookies are accepted for this WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // Plugin support is switched on only on API levels above ECLAIR_MR1.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Enable zooming in web view
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden in every
        // case.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Add download listener
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Hands the download to any app that can view the URL with its MIME type; if none
                // exists, the URL goes to IntentUtils.openInBrowser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No app handles this type, hand the URL over instead
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String page = "";

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra yields null when the extra is absent, and the check below treats null
            // like empty.
            page = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (page != null && !page.equals("")) {
            String url = "file:///android_asset/Html121165" + page;
            webView.loadUrl(url);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html121165_webview_content));
            }
        }

        // The same ad slot is filled again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            // Consumes the key so the activity stays open while the page history has entries.
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops cookie syncing and clears isResumed, so an error arriving in the
        // background shows no dialog.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the only code this activity sends, from WebChromeHandler.
        switch (requestCode) {
            case 1: {
                // Without a parked geolocation callback, the result goes to the superclass
                // unchanged.
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    boolean granted = false;
                    // An empty result array, as when the request is interrupted, counts as denied.
                    // Otherwise every entry must be granted; for example, GRANTED followed by
                    // DENIED gives false.
                    if (grantResults.length > 0) {
                        granted = true;
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    }
                    // The third argument asks WebView not to retain the answer, so a later prompt
                    // asks again.
                    pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mirror of onPause: the WebView resumes, cookie syncing restarts and dialogs are
        // allowed again.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's back stack and state are written. onCreate restores them when no
        // navigation page extra is present.
        if (webView != null) {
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Passes the fixed key "material" to the shared themeHelper.
        return themeHelper.isParentReachable(this, "material");
    }

    final class WebPageClient extends WebViewClient {
        /**
         * The last URL this client let load or handed to another app, starting as empty. When
         * about:blank is requested, handleUrl uses it to load again or relaunch that URL.
         */
        String lastRequestedUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clearing the flag and hiding the indicator here pairs with onPageStarted for every
            // load.
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
            }

            // Cookie changes are flushed after each finished page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // After the offline placeholder loads, the back-forward list is emptied, so
                // canGoBack is false and onKeyDown passes Back on to the activity.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page started to load.
            // Don't remember about:blank as the current page
            if (!url.equals("about:blank")) {
                // Skipping about:blank keeps currentUrl on the failed page, which Retry and
                // refresh then reload.
                currentUrl = url;
            }

            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older error callback; the newer overload below routes to the same dialog.
            showOfflineDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // This callback can report failures of any resource, but showOfflineDialog acts only
            // when the URL equals currentUrl.
            showOfflineDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead WebView is destroyed and the field nulled, so later callbacks and lifecycle
            // methods skip it. Returning true tells the system the app has handled the loss.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From API level N the request carries a Uri; the String overload below serves older
            // levels.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and blocked.
            if (url == null || url.equals("")) {
                lastRequestedUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);

            return handleUrl(view, uri);
        }


        private void showOfflineDialog(final WebView view, String url) {
            // Reacts only to failures of the main page. Loading about:blank replaces the browser
            // error page, and because onPageStarted ignores about:blank, currentUrl keeps the
            // failed URL for Retry.
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");

                // No dialog is built while paused or finishing; the placeholder page is still
                // loaded.
                if (!isResumed || isFinishing()) {
                    return;
                }
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121165.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentUrl != null) {
                            // Retry reloads the page that failed. If it fails again, a fresh
                            // dialog appears.
                            view.loadUrl(currentUrl);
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

        /**
         * Returns true when it handled the URI itself, so the WebView does not load it, and false
         * to let the WebView load it. Checks run in order: internal links, tel, sms/smsto (only
         * when openExternally is false), mailto, geo, market, vnd.youtube, then the openExternally
         * branch, then the default branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();

            if (UriUtils.isInternalLink(uri)) {
                // A failure to open the internal link shows a toast with the link's display form,
                // and the link is still recorded and blocked.
                if (!IntentUtils.openInternalLink(Html121165.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastRequestedUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Use the Uri object to create intent.
                launchIntentWithAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // When openExternally is true, sms links skip this branch and fall through to the
                // external browser branch.
                Uri smsUri = IntentFactory.buildUri(uri, 5432);
                launchIntentForUri(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // Use the Uri object to create intent.
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                // Open geo point in external maps app.
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                // Open Google play marketplace.
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                // Each intent branch returns true whether or not an app was found, because
                // launchIntentWithAction reports failures itself with a toast.
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (openExternally) {
                // Try opening in external browser first.
                String url = null;
                // Web URIs still load in the WebView. Other URIs are resolved through
                // IntentFactory and sent to a browser, and a missing browser gives a toast while
                // still returning true. Any other exception in this block falls through to the
                // message below.
                Uri externalUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastRequestedUrl = uriString;
                        return false;
                    }
                    externalUri = IntentFactory.resolveUri(uri);
                    url = externalUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), url);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }

                    lastRequestedUrl = url;
                    return true;
                } catch (Exception ignored) {
                }

                // If external failed, show the URL
                Context context = getApplicationContext();
                // Picks the message text: web URIs are shown trimmed, a resolved URI is shown in
                // its resolved form, and anything else is shown as is. Every path blocks the
                // WebView load.
                CharSequence text;
                if (UriUtils.isWebUri(uri)) {
                    text = getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri)));
                } else if (externalUri != null) {
                    text = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri));
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    lastRequestedUrl = url;
                    return true;
                } else {
                    text = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                }
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                lastRequestedUrl = uriString;
                return true;
            } else if (!"file:///android_asset/webkit/".equals(uriString)) {
                // In the default branch, about:blank stands for returning to lastRequestedUrl. For
                // example, if it was a mailto link, handleUrl runs again and relaunches the mail
                // app. If it was an https page, that page is loaded in the WebView.
                if ("about:blank".equalsIgnoreCase(uriString)) {
                    Uri lastRequestedUri = Uri.parse(lastRequestedUrl);
                    boolean shouldRetryLastUrl = false;
                    if (lastRequestedUri != null) {
                        scheme = lastRequestedUri.getScheme();
                        shouldRetryLastUrl = "andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme);
                    }
                    if (shouldRetryLastUrl) {
                        handleUrl(view, lastRequestedUri);
                    } else {
                        view.loadUrl(lastRequestedUrl);
                    }
                    return true;
                } else {
                    // Any other URL is recorded and loaded by the WebView itself.
                    lastRequestedUrl = uriString;
                    return false;
                }
            }

            return false;
        }

        private boolean launchIntentWithAction(String action, Uri uri, int errorMessageResId) {
            // Recorded before launching, so a later about:blank request can relaunch the same
            // intent.
            lastRequestedUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // A zero resource id suppresses the toast; every call in handleUrl passes a
                // non-zero id.
                if (errorMessageResId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }


        private boolean launchIntentForUri(Uri uri, String scheme) {
            // Like launchIntentWithAction, but the intent comes from IntentUtils.createIntent with
            // the scheme, and any failure shows the generic "no app" toast.
            lastRequestedUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    final class WebChromeHandler extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, an estimate of 5 MB is granted a quota
            // of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                // With geolocation off, every origin is denied and the denial is not retained.
                callback.invoke(origin, false, false);
                return;
            }

            if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121165.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Html121165.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // If both location permissions are already held, access is allowed at once without
                // storing anything.
                callback.invoke(origin, true, false);
            } else {
                // Stored before any request so that onRequestPermissionsResult, or the dialog
                // below, can answer later.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121165.this, android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(Html121165.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // When no rationale is needed, the system permission request goes out
                    // directly. Otherwise the dialog explains first: OK sends the same request,
                    // while Cancel or dismissing the dialog denies the origin.
                    ActivityCompat.requestPermissions(Html121165.this, locationPermissions, 1);
                } else {
                    String message = getString(R.string.location_permission_request);
                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html121165.this, locationPermissions, 1);
                                    break;
                            }
                        }
                    };

                    new android.support.v7.app.AlertDialog.Builder(Html121165.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                }
                            })
                            .create()
                            .show();
                }
            }
        }
    }
}
