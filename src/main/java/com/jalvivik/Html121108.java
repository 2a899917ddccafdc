/*
 * Hosts a WebView that shows either a bundled asset page named by the launching intent or a
 * default page URL from resources, and sends non-web links, downloads and location prompts out to
 * the system. onCreate configures the view and attaches two inner clients. The chrome client grows
 * storage quotas and answers location prompts; when it must ask for the runtime permission, it
 * parks the pending callback in geoCallback and geoOrigin until onRequestPermissionsResult answers
 * it under request code 1. The page client routes every navigation through handleUrlOverride,
 * tracks currentUrl and pageLoading for the refresh menu item, and replaces a failed main page
 * with about:blank plus a retry dialog. onResume and onPause forward to the view, start or stop
 * cookie syncing, and toggle isResumed, which gates that dialog.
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

import java.lang.reflect.InvocationTargetException;

public class Html121108 extends AndromoActivity
{
    /**
     * Both permissions are requested together under request code 1, and the result counts as a
     * grant only when every entry in grantResults is granted.
     */
    private static String[] locationPermissions =
    {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Shared by all instances; isParentReachable passes it this activity and the "material"
     * argument.
     */
    private static AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();
    private int unusedState = -1;
    WebView webView;
    /**
     * The last URL whose load started, excluding about:blank. Refresh and the retry dialog read
     * it, so the blank page shown after an error cannot replace the page they need to retry.
     */
    private String currentUrl;
    /**
     * Starts false. While false, sms and smsto links use launchIntentForUri, and other unknown
     * schemes fall through to the final checks in handleUrlOverride instead of being resolved and
     * sent to a browser.
     */
    private boolean externalSchemeMode = false;
    /**
     * Set true in onResume and false in onPause. handleReceivedError builds its dialog only while
     * this is true, so a paused activity never gets one.
     */
    private boolean isResumed;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshMenuItem;
    /**
     * Set in onPageStarted and cleared in onPageFinished. It lets onCreateOptionsMenu show the
     * loading indicator when the menu is built after a load has already begun.
     */
    private boolean pageLoading = false;
    /**
     * Starts false. While false, onCreate leaves geolocation off in the settings and the chrome
     * client denies every location prompt at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives all four zoom-related settings in onCreate, so they always change together.
     */
    private boolean zoomEnabled = true;
    /**
     * The pending location request kept while the permission dialog is open.
     * onRequestPermissionsResult invokes it and then clears it together with geoOrigin.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Chrome client for the view; it handles storage quotas and location prompts and reads the
     * outer activity's geolocation fields.
     */
    private class GeolocationChromeClient extends WebChromeClient
    {
        /**
         * For example, an estimatedSize of 5,000,000 bytes is granted a quota of 10,000,000.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Make sure we have enough space for future growth
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Answers in one of three ways. It denies at once when geolocation is off, allows at once
         * when both location permissions are already granted, and otherwise asks the user. Every
         * invoke passes false as the third argument, so WebView does not keep the decision for
         * later prompts.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            if (geolocationEnabled == false) {
                callback.invoke(origin, false, false);
            } else {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121108.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Html121108.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Save for later, until the permission request is answered
                    geoCallback = callback;
                    geoOrigin = origin;
                    // The explanation dialog appears only when the system reports that the user
                    // turned down either permission before. Otherwise the permission request goes
                    // straight out below.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121108.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html121108.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        // One listener serves both buttons and switches on which button was
                        // pressed.
                        DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    // The answer arrives in onRequestPermissionsResult under
                                    // request code 1, which is where geoCallback gets invoked on
                                    // this path.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request location permission.
                                        ActivityCompat.requestPermissions(Html121108.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Deny location access.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Back or a tap outside the dialog cancels it instead of pressing Cancel.
                        // Without this listener the page's location prompt would never be
                        // answered.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                // Deny location access.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Html121108.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, choiceListener)
                            .setNegativeButton(android.R.string.cancel, choiceListener)
                            .setOnCancelListener(cancelListener)
                            .create().show();
                    } else {
                        // Request location permission.
                        ActivityCompat.requestPermissions(Html121108.this, locationPermissions, 1);
                    }
                }
            }
        }
    }

    /**
     * Page client: decides which navigations leave the app, tracks the loading state and
     * currentUrl, and recovers from load errors and renderer loss.
     */
    final class WebPageClient extends WebViewClient
    {
        /**
         * The URL most recently seen, loaded or launched by the router. When a navigation targets
         * about:blank, handleUrlOverride replays this value instead.
         */
        String lastUrl = "";

        /**
         * Returns true when the app consumed the link and the WebView must not load it, and false
         * to let the WebView load it. Branch order matters: internal links come first, then tel,
         * sms/smsto (only while externalSchemeMode is false), mailto, geo, market and vnd.youtube,
         * each sent to an external intent. For example, a geo: link starts ACTION_VIEW and returns
         * true, so the current page stays on screen.
         */
        private boolean handleUrlOverride(WebView view, Uri uri)
        {
            String urlScheme = uri.getScheme();
            String command = uri.toString();

            // A failed internal link still gets recorded and consumed; only a toast with its
            // display form reports the failure.
            if (UriUtils.isInternalLink(uri) == true) {
                if (IntentUtils.openInternalLink(Html121108.this, uri) == false) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(urlScheme) == true) {
                // tel links are normalized first and opened with ACTION_DIAL, which fills in the
                // dialer without placing the call.
                launchIntentWithToast(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (externalSchemeMode == false && ("sms".equals(urlScheme) == true || "smsto".equals(urlScheme) == true)) {
                // While externalSchemeMode is true, sms links skip this branch and reach the
                // generic resolution below instead.
                launchIntentForUri(IntentFactory.buildUri(uri, 5432), urlScheme);
                return true;
            } else if ("mailto".equals(urlScheme) == true) {
                launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(urlScheme) == true) {
                launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(urlScheme) == true) {
                launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(urlScheme) == true) {
                launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else {
                // Generic path for other schemes: web URIs stay in the WebView, and anything else
                // is resolved and handed to a browser.
                if (externalSchemeMode == true) {
                    Uri convertedUri = null;
                    String convertedUrl = null;

                    try {
                        if (UriUtils.isWebUri(uri) == true) {
                            lastUrl = command;
                            return false;
                        }

                        // If resolveUri or anything after it throws, the empty catch below ends
                        // the try. convertedUri may already be set by then, and the toast chosen
                        // afterwards depends on it.
                        convertedUri = IntentFactory.resolveUri(uri);
                        convertedUrl = convertedUri.toString();
                        try {
                            // Attempt to open the converted URL.
                            IntentUtils.openInBrowser(view.getContext(), convertedUrl);
                        } catch (ActivityNotFoundException e) {
                            // No screens found to handle specified URL, provide toast
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }

                        lastUrl = convertedUrl;
                        return true;
                    } catch (Exception ex) {
                    }

                    // Reached only after something in the try threw. Every path from here returns
                    // true, so the WebView never loads the link itself.
                    if (UriUtils.isWebUri(uri) == true) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (convertedUri != null) {
                        // Resolution worked but a later step threw, so the toast names the
                        // converted form and lastUrl records it.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(convertedUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = convertedUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = command;
                    return true;
                }

                // This exact asset URL goes to the WebView untouched and is not recorded in
                // lastUrl.
                if ("file:///android_asset/webkit/".equals(command) == true) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(command) == true) {
                    uri = Uri.parse(lastUrl);
                    boolean shouldOverride = false;

                    if (uri != null) {
                        String scheme = uri.getScheme();
                        // This list mirrors the schemes that have their own branches above, plus
                        // one more. A new scheme branch needs adding here too, or replayed links
                        // of that scheme would load in the WebView.
                        if ("andromo".equals(scheme) == true || "tel".equals(scheme) == true || "mailto".equals(scheme) == true || "geo".equals(scheme) == true || "market".equals(scheme) == true || "vnd.youtube".equals(scheme) == true || "sms".equals(scheme) == true || "smsto".equals(scheme) == true) {
                            shouldOverride = true;
                        }
                    }

                    if (shouldOverride == true) {
                        // The recursive call's result is ignored; it relaunches the outside app
                        // and overwrites lastUrl.
                        handleUrlOverride(view, uri);
                    } else {
                        view.loadUrl(lastUrl);
                    }

                    return true;
                } else {
                    // An ordinary link: remembered for replay and loaded by the WebView.
                    lastUrl = command;
                    return false;
                }
            }
        }

        /**
         * Records the URI before launching, so about:blank would replay even a launch that failed.
         * Any exception while building or starting the intent shows a generic toast and returns
         * false, which its one caller ignores.
         */
        private boolean launchIntentForUri(Uri uri, String scheme)
        {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Works like launchIntentForUri but with an explicit action. A toastMessageId of 0
         * suppresses the toast; every call here passes a real string id.
         */
        private boolean launchIntentWithToast(String action, Uri uri, int toastMessageId)
        {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);

                return true;
            } catch (Exception ex) {
                if (toastMessageId != 0) {
                    Toast.makeText(getApplicationContext(), toastMessageId, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        /**
         * Acts only when the failure is for currentUrl, so errors for other URLs, such as a page's
         * sub-resources, leave the page alone. The blank page it loads is skipped by
         * onPageStarted, so currentUrl keeps the failed address for Retry.
         */
        private void handleReceivedError(final WebView view, String failingUrl)
        {
            if (currentUrl != null) {
                if (currentUrl.equals(failingUrl) == true) {
                    // Specified URL failed to load.
                    view.loadUrl("about:blank");

                    // Show dialog with retry option.
                    if (isResumed == true && isFinishing() == false) {
                        // Retry reloads currentUrl as it stands when the button is pressed, not
                        // the failingUrl captured here; the two differ only if another page
                        // started in between.
                        new android.support.v7.app.AlertDialog.Builder(Html121108.this)
                            .setTitle("No Internet connection")
                            .setMessage("Please check your connection and try again.")
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reload current page.
                                    if (currentUrl != null) {
                                        view.loadUrl(currentUrl);
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                    }
                }
            }
        }

        /**
         * Stops the loading indicator and flushes cookies to storage. Clearing history on
         * about:blank makes canGoBack false, so Back after an error leaves the activity instead of
         * returning to a failed page.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            pageLoading = false;

            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
            }

            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank") == true) {
                // Clear history if navigating to the blank
                view.clearHistory();
            }
        }

        /**
         * Returning true tells the system the app handled the lost renderer, so the app process is
         * not killed with it. The menu, back key, state saving and lifecycle forwarding all check
         * the field for null afterwards.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // Set webView to null to indicate that web view should be recreated if needed
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Overload used on API 24 and up; both overloads end in handleUrlOverride.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // OVERRIDE URL
            return handleUrlOverride(view, request.getUrl());
        }

        /**
         * Older overload: a null or empty URL is consumed without loading anything.
         */
        @Override
        public boolean shouldOverrideUrlLoading (WebView view,String url)
        {
            if (url == null || url.equals("") == true) {
                lastUrl = url;
                return true;
            } else {
                // OVERRIDE URL
                return handleUrlOverride(view, Uri.parse(url));
            }
        }

        /**
         * about:blank is skipped so that the blank page shown after an error does not overwrite
         * the URL that refresh and Retry need.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (url.equals("about:blank") == false) {
                currentUrl = url;
            }

            pageLoading = true;
            updateRefreshMenuItem();
        }

        /**
         * Both error overloads reduce the failure to its URL and hand it to handleReceivedError.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            int errorCode = error.getErrorCode();
            String url = request.getUrl().toString();
            handleReceivedError(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            handleReceivedError(view, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view,url);
        }
    }

    /**
     * Calls a public no-argument WebView method by name through reflection, so this compiles even
     * against platforms that lack it. Reflection failures are swallowed, and nothing happens while
     * the view is null.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException ex) {
            } catch (IllegalAccessException ex) {
            } catch (InvocationTargetException ex) {
            }
        }
    }

    /**
     * Delegates to the shared helper with this activity and the "material" argument.
     */
    @Override
    protected boolean isParentReachable ()
    {
        return navigationHelper.isParentReachable(Html121108.this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Html121108_activity_title);
    }

    /**
     * -1 means not yet resolved; onCreate resolves it once.
     */
    int theme = -1;

    @Override public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (theme == -1) {
            theme = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121108_activity_title);

        // Must run before onResume, onPause and onPageFinished call CookieSyncManager.getInstance,
        // which fails when no instance exists.
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new GeolocationChromeClient());
        if (geolocationEnabled == true) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebPageClient());

        // Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);

        // Enable the auto-open of windows
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Enable light touch navigation
        webView.getSettings().setLightTouchEnabled(true);

        // Enable database and storage
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Allow mixed HTTP and HTTPS content on APIs 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Accepting third-party cookies applies only to this view and only on API 21 and up.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Enable plugin state
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, pinch zoom works while the on-screen zoom buttons stay hidden,
        // and pages open zoomed out to their full width through the wide viewport and overview
        // mode.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Enable download listener for WebView
        webView.setDownloadListener(new DownloadListener() {
            // Hands the file to any app registered for its URL and MIME type. When none exists,
            // the URL goes to a browser instead.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No screens found to handle URI, open the URL instead
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
        }});

        // Remember the URL to load, if any
        String url = "";

        // Launched from another activity? Look for the frament name resource (for a static page) to load
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        // url is null when the intent carries no extra, and empty when the extra is blank; both
        // fall back to saved state or the default page.
        if (url != null && url.equals("") == false) {
            // Page inside the asset folder
            String executionString = "file:///android_asset/Html121108" + url;
            webView.loadUrl(executionString);
        } else {
            // Load content from previous destroyed instance or default HTML page
            if (savedInstanceState != null) {
                // Used only when no page extra is present. Because a recreated activity keeps its
                // intent, a page extra always wins over saved state.
                webView.restoreState(savedInstanceState);
            } else {
                // See strings.xml for the HTML page URL
                webView.loadUrl(getString(R.string.Html121108_webview_content));
            }
        }

        // Enable the ad
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.jalvivik.ads.AdConfig.CONTENT);
    }

    /**
     * Only shows the loading state; onPageFinished hides it again.
     */
    protected final void updateRefreshMenuItem()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
        }
    }

    /**
     * The menu may be built after a load has already started, so the pageLoading check restores
     * the indicator.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (pageLoading == true) {
            updateRefreshMenuItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Refresh loads currentUrl rather than calling reload, so after an error, while the view shows
     * about:blank, it retries the failed page. reload is used only before any page has started.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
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

    /**
     * Back walks the WebView history first; with no history, or no view, the activity's default
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        default:
           return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * An empty grantResults, as from an interrupted request, counts as a denial. Clearing the
     * pending fields after invoking stops a later result from reusing a callback already answered.
     * With no pending callback, control falls through to the default.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 1 :
                if (geoCallback != null && geoOrigin != null) {
                    boolean permissionGranted = false;
                    if (grantResults.length > 0) {
                        permissionGranted = true;
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                permissionGranted = false;
                                break;
                            }
                        }
                    }

                    geoCallback.invoke(geoOrigin, permissionGranted, false);
                    geoCallback = null;
                    geoOrigin = null;
                    break;
                }
                // No pending location request: fall through to the default handling
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stores the view's history in the bundle; onCreate restores it only when no page extra is
     * present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    /**
     * Forwards onResume to the view, restarts cookie syncing, and allows error dialogs again.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        isResumed = true;
    }

    /**
     * Mirrors onResume: pauses the view, stops cookie syncing, and blocks error dialogs while
     * paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Loads the content ad into the same container that onCreate uses.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Enable the ad
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.jalvivik.ads.AdConfig.CONTENT);
    }

    /**
     * The candidate parent activities come from a string array resource rather than being fixed in
     * code.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
