/*
 * Hosts one WebView screen that shows a bundled asset page, a restored saved state or a URL from a
 * string resource, and decides where each clicked link goes. In-app links go to IntentUtils.
 * Phone, SMS, mail, map, store and video links go to other apps through intents, and ordinary web
 * links stay in the view. WebClient tracks page loads, which drive the refresh item's loading
 * indicator and currentUrl, and shows a retry dialog when the current page fails. ChromeClient
 * answers geolocation prompts, keeping the callback and origin in fields until
 * onRequestPermissionsResult delivers the outcome. onCreate must run before the other callbacks,
 * since it finds the view, installs both clients and creates the CookieSyncManager instance they
 * use.
 */
package com.jalvivik;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Html121153 extends AndromoActivity {
    /**
     * Set to null when the render process dies, so the key, menu, save-state and reflection paths
     * each check for null before using it.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs; page events before that only set pageLoading, and menu
     * creation then replays the loading indicator from that flag.
     */
    MenuItem refreshItem;

    /**
     * -1 marks the theme as unresolved; onCreate fills it once from ThemeResolver.
     */
    int mode = -1;

    /**
     * Shared by every instance of this activity and used only by isParentReachable.
     */
    private static ParentChecker helper = new ParentChecker();

    /**
     * Holds the last page that started loading other than about:blank. The error dialog compares
     * failing URLs against it, and both Retry and the refresh item reload it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the error dialog is shown only while it is true.
     */
    private boolean resumed;

    private int requestCode = -1;
    /**
     * When true, handleUrl passes non-web links to the browser after resolving them, and SMS links
     * fall through to that branch. It starts false, so the in-view branch applies.
     */
    private boolean externalMode = false;
    private boolean pageLoading = false;
    /**
     * When false, onCreate leaves WebView geolocation off and ChromeClient denies every prompt at
     * once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds the prompt waiting for a permission answer. Only one pair is kept, so a newer prompt
     * replaces an older one, and onRequestPermissionsResult clears both fields after answering.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Both permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches on.
     */
    private static String[] locationPermissions = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    /* Calls the specified no-parameter method on the web view using reflection. */
    private void invokeWebViewMethod(String methodName) {
        // Looks up a public no-argument method by name and calls it on the current view. A missing
        // method, or an exception thrown inside the call, is swallowed so the lifecycle callback
        // that called it still completes. Does nothing once the view has been destroyed.
        if (this.webView != null) {
            Method method = null;
            try {
                method = WebView.class.getMethod(methodName);
                method.invoke(this.webView);
            } catch (NoSuchMethodException e) {
                // Can safely ignore
            } catch (IllegalAccessException e) {
                // Can safely ignore
            } catch (InvocationTargetException e) {
                // Can safely ignore
            }
        }
    }

    /* Web Chrome Client - Handles interesting web page events. */
    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimated; for example, an estimate of 5 MB yields a
            // 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Every prompt ends with the callback being invoked with one of three outcomes: granted at
         * once, decided by the system request (possibly after a rationale dialog), or denied. The
         * third argument is false, so the WebView does not retain the decision across prompts.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Check if geolocation is enabled
            if (geolocationEnabled) {

                // Check if permission already granted
                if (ContextCompat.checkSelfPermission(Html121153.this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Html121153.this, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // Permission has already been granted
                    callback.invoke(origin, true, false);

                } else {

                    // Keep the geo permissions callback until the permission result arrives
                    geoCallback = callback;
                    geoOrigin = origin;

                    // A rationale for either permission is enough to show the explanatory dialog
                    // before the system request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            Html121153.this, ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(
                            Html121153.this, ACCESS_COARSE_LOCATION)) {



                        // A custom dialog is shown prior to sending out the permission request
                        // if the user has previously denied the permission.
                        final String reason = getString(R.string.location_permission_request);

                        // One listener serves both buttons, which are told apart by the which
                        // argument.
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Cancel answers the stored callback with a denial right away;
                                    // no system request is made.
                                    case DialogInterface.BUTTON_NEGATIVE:

                                        /*
                                         * Negative button clicked.
                                         * User denied access.
                                         */
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    // OK only starts the system request; the stored callback is
                                    // answered later in onRequestPermissionsResult.
                                    case DialogInterface.BUTTON_POSITIVE:

                                        /*
                                         * Positive button clicked.
                                         */
                                        ActivityCompat.requestPermissions(Html121153.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog without pressing a button counts as a denial, so
                        // the page's prompt is still answered.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                /*
                                 * User cancelled.
                                 * User denied access
                                 */
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };


                        AlertDialog.Builder diagBuilder = new AlertDialog.Builder(Html121153.this)
                                .setMessage(reason)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(cancelListener);

                        // The page's prompt stays pending until one of the three paths above
                        // invokes the stored callback.
                        diagBuilder.create().show();

                    } else {

                        // Request both fine and coarse location permissions from the system.
                        ActivityCompat.requestPermissions(Html121153.this,
                                locationPermissions, 1);

                    }
                }
            } else {
                // Geolocation is turned off for this screen, so the origin is refused and the
                // answer is not kept.
                callback.invoke(origin, false, false);
            }
        }
    }

    /* Web View Client - Handles interesting web page events. */
    final class WebClient extends WebViewClient {
        /**
         * Records the last URL that handleUrl saw. When the view later navigates to about:blank,
         * this value is replayed.
         */
        String lastUrl = "";

        /**
         * Starts a plain intent built from the action and URI and returns true when the start call
         * succeeds. Any exception is caught and shows the toast, unless the message id is 0.
         * lastUrl is set before the attempt, so a failed launch is still recorded.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * On any failure the same no-app toast is shown, whatever scheme holds.
         */
        private boolean openExternalApp(Uri uri, String scheme) {
            // IntentUtils.createIntent builds the intent from both the URI and its scheme; lastUrl
            // is recorded before the attempt, as in launchIntent.
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        private boolean handleUrl(final WebView view, final Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Internal links are consumed even when opening fails; the toast is the only sign of
            // failure.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121153.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // The number is normalized before the URI is built, and ACTION_DIAL only fills in the
            // dialer without placing a call.
            if ("tel".equals(scheme)) {
                launchIntent(Intent.ACTION_DIAL,
                        IntentFactory.buildUri(UriUtils.normalize(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }

            // In external mode SMS links skip this branch and reach the browser path below.
            if (!externalMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalApp(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418),
                        R.string.no_email_clients_configured
                );
                return true;
            }

            if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location
                );
                return true;
            }

            if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link
                );
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5383),
                        R.string.no_app_found_to_open_url
                );
                return true;
            }

            // Web URIs stay in the view. Any other URI is resolved and handed to the browser, with
            // lastUrl set to the resolved address.
            if (externalMode) {
                String goToUrl = null;
                Uri browseUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    // resolveUri or toString may throw; the catch below chooses a toast and return
                    // value from how far this got.
                    browseUri = IntentFactory.resolveUri(uri);
                    goToUrl = browseUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), goToUrl);
                    } catch (ActivityNotFoundException e) {
                        // Show a message toast
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = goToUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT
                        ).show();
                    } else if (browseUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(browseUri)),
                                Toast.LENGTH_SHORT
                        ).show();
                        lastUrl = goToUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            } else {
                // This asset URL is always loaded by the view itself.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                } else {
                    // An about:blank navigation replays lastUrl. If lastUrl has one of the listed
                    // schemes, handleUrl runs again so the matching intent is started again.
                    // Otherwise lastUrl is loaded back into the view. For example, a lastUrl of
                    // "geo:0,0" starts the map intent again instead of loading it as a page.
                    if ("about:blank".equalsIgnoreCase(url)) {
                        boolean doDefault = false;
                        Uri newUri = Uri.parse(lastUrl);
                        if (newUri != null) {
                            String lastUriScheme = newUri.getScheme();
                            if ("andromo".equals(lastUriScheme) || "tel".equals(lastUriScheme) || "mailto".equals(lastUriScheme)
                                    || "geo".equals(lastUriScheme) || "market".equals(lastUriScheme) || "vnd.youtube".equals(lastUriScheme)
                                    || "sms".equals(lastUriScheme) || "smsto".equals(lastUriScheme)) {
                                doDefault = true;
                            }
                        }
                        if (doDefault) {
                            handleUrl(view, newUri);
                        } else {
                            view.loadUrl(lastUrl);
                        }
                        return true;
                    } else {
                        // Ordinary page in non-external mode: recorded and left to the WebView.
                        lastUrl = url;
                        return false;
                    }
                }
            }
        }

        /**
         * Only a failure of the page in currentUrl counts; failures for other URLs, such as
         * subresources, are ignored. The view is blanked first so the error page is not shown.
         * onPageStarted skips about:blank, so currentUrl still holds the failed address. The
         * dialog appears only while the activity is resumed and not finishing.
         */
        private void showErrorDialog(final WebView view, String errorUrl) {
            if (currentUrl != null && currentUrl.equals(errorUrl)) {
                view.loadUrl("about:blank");
                if (resumed && !Html121153.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html121153.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reloads the failed page, because the blank load did not overwrite
                            // currentUrl.
                            if (currentUrl != null) {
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
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading flag before hiding the indicator, so a menu created later does
            // not show it again.
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.hideLoading(refreshItem);
            }
            // Writes cookies to storage after each page.
            CookieSyncManager.getInstance().sync();
            // Clearing history after a blank page keeps the back key from returning to it or to
            // the failed page behind it.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so the error blanking and the blank replay in handleUrl
            // never replace the real page address.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            showLoadingState();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older error callback; it routes to the same dialog as the newer one below.
            showErrorDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // Newer error callback; it passes the request URL so that showErrorDialog applies the
            // same currentUrl check.
            showErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys the dead view and drops the reference; returning true tells the system the
            // app has handled the crash, so the app keeps running without a page.
            if (Html121153.this.webView != null) {
                Html121153.this.webView.destroy();
                Html121153.this.webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer API path; it hands the request URI straight to handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are consumed and recorded, so nothing is loaded for them.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastUrl = url;
                return true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the theme only on the first create, while mode is still unresolved.
        if (mode == -1) {
            mode = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121153_activity_title);

        // Set up a CookieSyncManager.
        CookieSyncManager.createInstance(this);

        // Find the WebView
        webView = (WebView) findViewById(R.id.webView1);

        // Configure the WebView - JavaScript enabled, storage enabled, other settings.
        webView.setWebChromeClient(new ChromeClient());
        // Must match the flag the geolocation prompt handler checks, or prompts would be refused
        // even with the setting on.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebClient());
        // Script may open windows without a user gesture, and DOM storage and the database store
        // are both on for pages that need them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // On Lollipop and later, mixed content is allowed in compatibility mode and third-party
        // cookies are accepted for this view.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // The plugin setting is applied only above ECLAIR_MR1.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A viewer for the MIME type is tried first. If none exists, the URL is passed to
        // IntentUtils.openInBrowser instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Pairs the download URL with the server's MIME type, so a viewer registered for
                // that type can open it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String secondActivityIndexStr = "";
        Intent intent = getIntent();
        if (intent != null) {
            secondActivityIndexStr = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (secondActivityIndexStr != null && !secondActivityIndexStr.equals("")) {
            String url = "file:///android_asset/Html121153" + secondActivityIndexStr;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html121153_webview_content));
        }
        // Fills the content ad slot once the view is set up; onDelayedAdLoad repeats this later.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Captures the refresh item so page callbacks can animate it, and shows the loading state
        // right away if a page is already loading.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showLoadingState();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the view's history first and falls to the activity only when there is nothing
        // to go back to or the view is gone.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Refresh prefers currentUrl over reload(), so it reaches the real page even
                    // when the view is showing the blank error page.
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

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie sync; clearing resumed keeps error dialogs from
        // opening while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Make sure it's our original location permissions request.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            // Check that the permissions were granted
            boolean permissionGranted = false;
            // Granted only when the result array is non-empty and every entry is granted; an empty
            // array counts as denied. For example, [GRANTED, DENIED] gives false.
            if (grantResults.length > 0) {
                permissionGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }
                }
            }
            // Answers the stored prompt and then clears both fields, so a late or repeated result
            // reaches super instead.
            geoCallback.invoke(geoOrigin, permissionGranted, false);
            geoCallback = null;
            geoOrigin = null;
        } else {
            // Results for other request codes, or with no stored prompt, go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counterpart of onPause; it resumes the WebView and cookie sync and allows error dialogs
        // again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves the view's history so that onCreate can restore it when no navigation extra is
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

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu calls it again once the item has
     * been captured.
     */
    protected final void showLoadingState() {
        if (refreshItem != null) {
            MenuItemCompat.showLoading(refreshItem);
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Reads the parent activity class names from an array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121153_activity_title);
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper, passing this activity and "material".
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }
}
