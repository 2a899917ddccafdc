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
 * WebView Activity.
 */
public class Html121131 extends AndromoActivity {
    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();

    /**
     * The ID of the detected theme that this Activity is running in.
     */
    int themeResId = -1;

    /**
     * Whether the activity is currently resumed.
     */
    private boolean resumed;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolve the detected theme
        if (themeResId == -1) {
            // Resolved only while still unset, so the theme is detected once per instance.
            themeResId = ThemeResolver.resolveThemeId(this);
        }


        // Set up the action bar title
        setToolbarTitle(R.string.Html121131_activity_title);

        // Set up cookie syncing
        CookieSyncManager.createInstance(this);

        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new WebChromeHandler());
        if (this.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        this.webView.setWebViewClient(new WebPageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);

        // Enables database and DOM storage
        this.webView.getSettings().setDatabaseEnabled(true);
        // Databases go under this app's private data directory, built from the package name.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);

        // Make sure we load http and https content in the WebView for API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure content load on secure pages. It and the
            // third-party cookie setting exist only from API 21.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugins are supported for API 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }


        // Zoom and viewport settings follow the zoom flag.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden in every
        // case.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        // Overview mode and wide viewport are switched together with zoom, so disabling zoom also
        // lays pages out at device width.
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        // Opens downloads with a matching app, or in the browser if there is none
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Hands the download to any app registered for the URL and MIME type. If none
                // exists, the browser opens the URL instead.
                final Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Load the page passed in the intent, the saved state or the default content
        String contentUrl = "";
        final Intent intent = this.getIntent();
        if (intent != null) {
            contentUrl = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        if (contentUrl != null && !contentUrl.equals("")) {
            contentUrl = "file:///android_asset/Html121131" + contentUrl;
            this.webView.loadUrl(contentUrl);
        } else if (savedInstanceState != null) {
            // Saved state is used only when the intent names no page, so a page passed in the
            // intent wins over restored history.
            this.webView.restoreState(savedInstanceState);
        } else {
            // Fallback when there is neither a page extra nor saved state.
            this.webView.loadUrl(getString(R.string.Html121131_webview_content));
        }

        // Load ads into the content layout
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // The menu can be created after a load has started, so the refresh item is brought up to
        // date here.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load ads into the content layout
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent e) {
        // Back walks WebView history first and leaves the activity only when there is no history
        // or no WebView.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, e);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (this.webView != null) {
                    // After an error the WebView shows about:blank, so reload() would only reload
                    // the blank page. currentUrl still holds the real page.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
        }
    }

    /**
     * Calls the named no-argument WebView method by reflection, ignoring any failure.
     *
     * @param methodName The name of the method to call
     */
    private void invokeWebViewMethod(final String methodName) {
        if (this.webView != null) {
            try {
                // Only public, no-argument methods are found. Failures are swallowed so the
                // activity lifecycle carries on regardless.
                final Method method = WebView.class.getMethod(methodName);

                method.invoke(this.webView);
            } catch (final NoSuchMethodException e) {
                // Failures are ignored
            } catch (final IllegalAccessException e) {
            } catch (final InvocationTargetException e) {
            }
        }
    }

    private int pendingFlag = -1;


    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121131_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Handles page loading, errors and links with special schemes for the WebView.
     */
    final class WebPageClient extends WebViewClient {
        /**
         * The last URL to be opened.
         */
        String lastUrl = "";

        /**
         * Launches an intent for the specified action and URI. Catches any exception thrown while starting the activity.
         *
         * @param action The intent action.
         * @param uri    The URI to open.
         * @param errorStringResourceId The resource ID of the error message to show if the intent could not be launched.
         * @return true if the intent was launched, false if not.
         */
        private boolean launchIntent(final String action, final Uri uri, final int errorStringResourceId) {
            // Recorded before launching, so an about:blank that follows can launch the same intent
            // again.
            this.lastUrl = uri.toString();

            try {
                final Intent intent = new Intent(action, uri);

                startActivity(intent);
                return true;
            } catch (final Exception e1) {
                // A resource ID of 0 means the failure is silent.
                if (errorStringResourceId != 0) {
                    Toast.makeText(getApplicationContext(), errorStringResourceId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {

        }

        /**
         * Opens the specified URI in an external application.
         *
         * @param uri               The URI to open.
         * @param originalSchemeText The original scheme text from the URI.
         * @return true if the URI was handled.
         */
        private boolean openExternalUri(final Uri uri, final String originalSchemeText) {
            // Remember the last URL
            this.lastUrl = uri.toString();

            try {
                final Intent intent = IntentUtils.createIntent(uri, originalSchemeText);
                startActivity(intent);
                return true;
            } catch (final Exception e) {
                // Notify the user that this link cannot be opened
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Processes the specified URI, launching external applications and activities where needed. If the return value
         * is true, the
         * URI was handled completely and no further processing should be performed.
         *
         * @param uri The URI to process.
         * @return true if no further processing is needed; false if the caller should perform it's default action for the
         *         specified URI.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {
            final String uriText = uri.toString();
            final String scheme = uri.getScheme();
            final String fullUrl = uri.toString();

            // External intents are checked before any scheme, so a URI matching both takes this
            // branch.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121131.this, uri)) {
                    // Notify the user that this link cannot be opened
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                this.lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // Handle telephone calls
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            } else if (!Html121131.this.externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Launch the messaging app
                openExternalUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // Launch the mail client
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                // Launches a map app
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                // Launches the Play Store
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                // Launches YouTube
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (Html121131.this.externalHandling) {
                // External handling, such as a browser
                Uri cleanUrl = null;
                String cleanUrlText = null;
                Uri originalUri = uri;

                try {
                    // These are left for the WebView to load
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = uriText;
                        return false;
                    }

                    cleanUrl = IntentFactory.resolveUri(uri);
                    cleanUrlText = cleanUrl.toString();
                    try {
                        // Open the normalized URL in the browser
                        IntentUtils.openInBrowser(view.getContext(), cleanUrlText);
                    } catch (final ActivityNotFoundException e) {
                        // Notify the user that this link cannot be opened
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = cleanUrlText;

                    // Counted as handled even when no browser was found; the user only sees the
                    // toast.
                    return true;
                } catch (final Exception e) {
                    // Notify the user that this link cannot be opened
                    if (UriUtils.isWebUri(originalUri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(originalUri))),
                                Toast.LENGTH_SHORT).show();
                    } else if (cleanUrl != null) {
                        // Show the normalized URI if one could be generated.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(cleanUrl)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = cleanUrlText;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(originalUri)), Toast.LENGTH_SHORT).show();
                    }

                    this.lastUrl = uriText;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(fullUrl)) {
                // Let the WebView load the webkit asset directory.
                return false;
            } else if ("about:blank".equalsIgnoreCase(fullUrl)) {
                // On about:blank, a link with a special scheme that was opened last is handled again;
                // any other last URL is loaded in the WebView.

                boolean rerouted = false;
                // Reached when about:blank is requested, as happens after a load error clears the
                // page. lastUrl then decides what to do instead of showing the blank page.
                final Uri newUrl = Uri.parse(this.lastUrl);

                if (newUrl != null) {
                    final String newScheme = newUrl.getScheme();

                    // Special schemes are sent through handleUrl again, so the same intent is
                    // launched again. Any other URL is loaded back into the WebView.
                    rerouted = "andromo".equals(newScheme)
                            || "tel".equals(newScheme)
                            || "mailto".equals(newScheme)
                            || "geo".equals(newScheme)
                            || "market".equals(newScheme)
                            || "vnd.youtube".equals(newScheme)
                            || "sms".equals(newScheme)
                            || "smsto".equals(newScheme);
                }

                if (rerouted) {
                    handleUrl(view, newUrl);
                } else {
                    view.loadUrl(this.lastUrl);
                }

                // Always reports the blank URL as handled, so the WebView never navigates to
                // about:blank through this path.
                return true;
            } else {
                this.lastUrl = uriText;
                return false;
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            final Uri uri = request.getUrl();
            // API 24+ variant. Both overloads go through handleUrl, so scheme rules live in one
            // place.
            return this.handleUrl(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // A null or empty URL is consumed without loading anything, and lastUrl takes that
            // value.
            if ((url == null) || url.equals("")) {
                this.lastUrl = url;
                return true;
            } else {
                final Uri uri = Uri.parse(url);
                return this.handleUrl(view, uri);
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
            }
            // Flush cookies now.
            CookieSyncManager.getInstance().sync();

            // If the page that finished was an about:blank page, clear the history.
            if (url.equals("about:blank")) {
                // Clearing history here keeps the blank page, and the failed page before it, out
                // of the back stack that onKeyDown walks.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // about:blank is not remembered as the current URL.
            if (!url.equals("about:blank")) {
                // about:blank is never stored. Refresh and Retry therefore reload the page that
                // failed, not the blank page that replaced it.
                currentUrl = url;
            }
            loading = true;
            updateRefreshItem();
        }

        /**
         * Shows an alert to the user to retry loading the page. This only fires for the current page; other failing
         * URLs are ignored.
         *
         * @param view    The WebView to use.
         * @param url     The URL that we attempted to load.
         */
        private void showRetryDialog(final WebView view, final String url) {
            // Only the current URL is handled
            if (currentUrl == null || !currentUrl.equals(url)) {
                return;
            }

            // Clear the failed page
            view.loadUrl("about:blank");

            // A dialog needs an activity that is in the foreground and not finishing, so the
            // prompt is skipped otherwise. The page stays blank until the user refreshes.
            if (!Html121131.this.resumed || Html121131.this.isFinishing()) {
                return;
            }

            // Ask the user to check the connection
            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121131.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");

            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    // Reads currentUrl at click time, so a page started since the dialog opened is
                    // the one reloaded.
                    if (currentUrl != null) {
                        view.loadUrl(currentUrl);
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }


        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
            // The renderer is gone; release the WebView.
            if (Html121131.this.webView != null) {
                // Returning true keeps the app process alive after the renderer dies. From here on
                // webView is null, so every later use must check for null.
                Html121131.this.webView.destroy();
                Html121131.this.webView = null;
            }
            return true;
        }
    }

    /**
     * Handles database quota requests and geolocation permission prompts.
     */
    final class WebChromeHandler extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize,
                                            final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates. For example, an estimate of 5 MB allows a
            // quota of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }


        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {

                // Check for permission
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(Html121131.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (android.support.v4.content.ContextCompat.checkSelfPermission(Html121131.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // Both location permissions are already granted: allow this origin, without
                    // retaining the decision.
                    callback.invoke(origin, true, false);
                } else {
                    // Request permission to do so
                    geoCallback = callback;
                    geoOrigin = origin;
                    // When neither permission needs a rationale, the system dialog is shown
                    // directly. Otherwise an explanation comes first, and the user can still
                    // decline there.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121131.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Html121131.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Request permission directly
                        ActivityCompat.requestPermissions(Html121131.this, locationPermissions, PERMISSIONS_REQUEST_CODE);
                    } else {
                        // Alert the user that this app requires location tracking
                        String locationAlertText = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Force permission request
                                        ActivityCompat.requestPermissions(Html121131.this, locationPermissions, PERMISSIONS_REQUEST_CODE);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Deny the request
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Deny the request
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        // The positive button asks the system again. The negative button or
                        // cancelling denies the stored origin without asking the system.
                        new android.support.v7.app.AlertDialog.Builder(Html121131.this)
                                .setMessage(locationAlertText)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(onCancelListener)
                                .create().show();

    }
    }
    } else {
        // Geolocation is disabled
        callback.invoke(origin, false, false);
    }
    }
    }

    /**
     * The WebView that this activity uses. Null after its renderer process is gone.
     */
    WebView webView;

    MenuItem refreshItem;

    private boolean loading = false;

    private boolean geolocationEnabled = false;

    private boolean zoomEnabled = true;

    private final static int PERMISSIONS_REQUEST_CODE = 1;

    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * The current URL that is being displayed.
     */
    private String currentUrl;

    /**
     * The callback to use for geolocation permission requests.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    private boolean externalHandling = false;


    @Override
    public void onPause() {
        super.onPause();

        // Pause the WebView
        invokeWebViewMethod("onPause");

        // Stop syncing cookies.
        CookieSyncManager.getInstance().stopSync();

        // The retry dialog checks this flag, so no dialog is shown while paused.
        this.resumed = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // Without a stored callback there is nothing to answer, so the result is passed
                // on.
                if ((this.geoCallback != null) && (this.geoOrigin != null)) {
                    // If request is cancelled, the result arrays are empty.
                    boolean anyDenied = grantResults.length == 0;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            anyDenied = true;
                            break;
                        }
                    }

                    // The third argument is false, so the decision is not retained and the page is
                    // asked again next time.
                    this.geoCallback.invoke(this.geoOrigin, !anyDenied, false);
                    // Cleared so that a later result with this code and no pending prompt goes to
                    // super instead of invoking a stale callback.
                    geoCallback = null;
                    geoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume the WebView
        invokeWebViewMethod("onResume");

        // Start syncing cookies.
        CookieSyncManager.getInstance().startSync();

        this.resumed = true;

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // No WebView state is saved once the renderer is gone and webView is null.
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
