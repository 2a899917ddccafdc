/*
 * Shows one screen built around a WebView that loads a bundled HTML page, keeps a toolbar refresh
 * spinner in step with page loads, and decides where each tapped link goes. A page path passed in
 * the launching intent takes precedence, then saved state, then a default content string.
 * PageClient records the current page in pageUrl and the last link it dealt with in pendingUrl.
 * Internal links and the tel, sms, mailto, geo, market and vnd.youtube schemes are handed to other
 * activities through intents, and a later about:blank navigation replays pendingUrl. ChromeClient
 * parks geolocation prompts in pendingGeoCallback/pendingGeoOrigin until
 * onRequestPermissionsResult answers them, and the lifecycle methods pause and resume the WebView
 * and cookie sync.
 */
package com.jalvivik;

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

public class Html121123 extends AndromoActivity {
    /**
     * One instance shared by every instance of this activity. It is created in the static
     * initializer and used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker helper;
    /**
     * Fine and coarse location, always requested together with request code 1.
     * onRequestPermissionsResult matches on that same code.
     */
    private static String[] locationPermissions;
    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshMenuItem;
    WebView webView;
    /**
     * The WebView prompt is held here while a permission request or rationale dialog is pending.
     * onRequestPermissionsResult answers only when both this and pendingGeoOrigin are non-null,
     * then clears both.
     */
    private GeolocationPermissions.Callback pendingGeoCallback;
    private String pendingGeoOrigin;
    /**
     * The last URL other than about:blank whose load started. Refresh, the Retry button and the
     * failure check in onLoadFailed all compare against or reload it.
     */
    private String pageUrl;
    /**
     * True between onResume and onPause. onLoadFailed shows its dialog only while this is true.
     */
    private boolean resumed;
    /**
     * Picks between two routing modes in handleUrlOverride. When true, web URIs load in place and
     * other URIs are resolved and opened outside. When false, sms links go to a messaging app and
     * about:blank triggers a replay. Only the constructor sets it, to false.
     */
    private boolean externalLinksInApp;
    /**
     * When false, pages asking for location are denied at once and WebView geolocation is left
     * off.
     */
    private boolean geolocationEnabled;
    /**
     * True from onPageStarted to onPageFinished, so a menu built in the middle of a load can still
     * show the spinner.
     */
    private boolean pageLoading;
    /**
     * Feeds the five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled;
    private int pendingAction;
    /**
     * -1 means not yet resolved, and onCreate resolves it only in that case.
     */
    int themeId;

    /**
     * Tracks load state for the spinner and the failure dialog, and intercepts navigations. Its
     * shouldOverrideUrlLoading returns true when the app has dealt with a URL itself and false
     * when the WebView should load it.
     */
    final class PageClient extends WebViewClient {
        /**
         * The URL most recently handled or handed off. A later about:blank request reloads or
         * re-dispatches it. It starts as an empty string.
         */
        String pendingUrl;

        PageClient() {
            super();
            this.pendingUrl = "";
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the flag and spinner that onPageStarted set.
            Html121123.this.pageLoading = false;
            if (Html121123.this.refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(Html121123.this.refreshMenuItem);
            }
            // Flushes cookies gathered during the load to persistent storage.
            CookieSyncManager.getInstance().sync();
            // onLoadFailed loads about:blank after a failed main page. Clearing history once it
            // finishes means Back cannot step onto the blank page or the pages before it, so Back
            // leaves the activity instead.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps pageUrl on the real page, so Retry and Refresh reload
            // that page and not the blank placeholder.
            if (!url.equals("about:blank")) {
                Html121123.this.pageUrl = url;
            }
            Html121123.this.pageLoading = true;
            // Spinner shows only if the menu already exists; otherwise onCreateOptionsMenu
            // restores it from pageLoading.
            Html121123.this.showRefreshLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Callback used by older platforms; both error callbacks funnel into onLoadFailed with
            // the failing URL.
            onLoadFailed(view, failingUrl);
        }

        @Override
        @TargetApi(value = Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // On API 23 and later this fires for subresources as well, and onLoadFailed ignores
            // any URL other than pageUrl.
            onLoadFailed(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, final RenderProcessGoneDetail detail) {
            // A WebView whose renderer has gone cannot be used again, so it is destroyed and
            // nulled. invokeWebViewMethod, onKeyDown, onOptionsItemSelected and
            // onSaveInstanceState all check for null.
            if (Html121123.this.webView != null) {
                Html121123.this.webView.destroy();
                Html121123.this.webView = null;
            }

            // Returning true reports the crash as handled, so the app process is not killed with
            // the renderer.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(value = Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24 path; both overloads share handleUrlOverride.
            return this.handleUrlOverride(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // A null or empty URL is swallowed (true means nothing loads) and recorded as
            // pendingUrl.
            if (urlString != null) {
                if (urlString.equals("")) {
                    this.pendingUrl = urlString;
                    return true;
                } else {
                    return this.handleUrlOverride(view, Uri.parse(urlString));
                }
            } else {
                this.pendingUrl = urlString;
                return true;
            }
        }

        /**
         * Checks run in a fixed order: internal link, tel, sms/smsto (only when externalLinksInApp
         * is false), mailto, geo, market, vnd.youtube, then the split on externalLinksInApp. The
         * first match wins, so moving a branch changes where a link ends up. Every handled branch
         * records pendingUrl.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String uriScheme;
            uriScheme = uri.getScheme();
            String resolvedUrl = uri.toString();
            // Internal links open another screen of the app. A failure shows a toast naming the
            // link, and true is returned either way.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121123.this, uri)) {
                    Toast.makeText(Html121123.this.getApplicationContext(), Html121123.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.pendingUrl = uri.toString();
                return true;
            } else if ("tel".equals(uriScheme)) {
                // The number is normalized before the dial URI is built. ACTION_DIAL opens the
                // dialer with the number filled in and places no call.
                startActivityWithAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // When externalLinksInApp is true, sms links skip this branch and reach the
            // external-opening branch below. startIntentForUri's result is ignored, so true is
            // returned even if no app was found.
            if (!Html121123.this.externalLinksInApp && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
                this.startIntentForUri(IntentFactory.buildUri(uri, 5432), uriScheme);
                return true;
            }

            if ("mailto".equals(uriScheme)) {
                // A null or non-zero message id is shown as a toast when no app takes the intent;
                // true is returned either way so the WebView never tries these schemes itself.
                startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(uriScheme)) {
                startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(uriScheme)) {
                startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(uriScheme)) {
                startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs stay in the WebView. Anything else is resolved by IntentFactory and sent to
            // an external app.
            if (Html121123.this.externalLinksInApp) {
                Uri modUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.pendingUrl = resolvedUrl;
                        return false;
                    }

                    modUri = IntentFactory.resolveUri(uri);
                    resolvedUrl = modUri.toString();
                    try {
                        // A missing app only shows a toast. The link still counts as handled and
                        // becomes pendingUrl.
                        IntentUtils.openInBrowser(view.getContext(), resolvedUrl);
                    } catch (ActivityNotFoundException onfe) {
                        // No app found to open URL
                        Toast.makeText(Html121123.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    this.pendingUrl = resolvedUrl;
                    return true;
                } catch (Exception mle) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Html121123.this.getApplicationContext(), Html121123.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                    } else if (modUri != null) {
                        Toast.makeText(Html121123.this.getApplicationContext(), Html121123.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(modUri)}), Toast.LENGTH_SHORT).show();
                        this.pendingUrl = resolvedUrl;
                        return true;
                    } else {
                        Toast.makeText(Html121123.this.getApplicationContext(), Html121123.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                    }

                    this.pendingUrl = uri.toString();
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(resolvedUrl)) {
                return false;
            } else {
                // A blank page replaces the last requested URL; retry it, handing app schemes back to this method
                if ("about:blank".equalsIgnoreCase(resolvedUrl)) {
                    Uri pendingUri = Uri.parse(this.pendingUrl);
                    boolean isAppSchema;
                    if (pendingUri != null) {
                        String mScheme = pendingUri.getScheme();
                        // The schemes checked mirror the ones dispatched above, so a pending app
                        // link goes back through its intent branch and is not loaded as a page.
                        isAppSchema = "andromo".equals(mScheme);
                        isAppSchema |= "tel".equals(mScheme);
                        isAppSchema |= "mailto".equals(mScheme);
                        isAppSchema |= "geo".equals(mScheme);
                        isAppSchema |= "market".equals(mScheme);
                        isAppSchema |= "vnd.youtube".equals(mScheme);
                        isAppSchema |= "sms".equals(mScheme);
                        isAppSchema |= "smsto".equals(mScheme);
                    } else {
                        isAppSchema = false;
                    }

                    if (isAppSchema) {
                        this.handleUrlOverride(view, pendingUri);
                        return true;
                    } else {
                        // Both branches return true, so about:blank itself is never loaded through
                        // this path.
                        view.loadUrl(this.pendingUrl);
                        return true;
                    }
                }
            }

            // Anything not matched above loads in the WebView and becomes the URL a later
            // about:blank replays.
            this.pendingUrl = resolvedUrl;
            return false;
        }

        /**
         * pendingUrl is set before the attempt, so a failed launch can still be replayed. The
         * intent comes from IntentUtils.createIntent with the scheme, and any exception becomes a
         * toast and a false result.
         */
        private boolean startIntentForUri(Uri intentUri, String scheme) {
            this.pendingUrl = intentUri.toString();
            try {
                Intent smsIntent = IntentUtils.createIntent(intentUri, scheme);
                Html121123.this.startActivity(smsIntent);
                return true;
            } catch (Exception exception) {
                Toast.makeText(Html121123.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Only a failure of the current main page counts. Failed images or scripts with other URLs
         * do nothing. The blank load hides the WebView's error page, and pageUrl keeps the failed
         * URL because onPageStarted skips about:blank.
         */
        private void onLoadFailed(WebView view, String failUrl) {
            if (Html121123.this.pageUrl != null && Html121123.this.pageUrl.equals(failUrl)) {
                view.loadUrl("about:blank");
                // The dialog is skipped when the activity is paused or finishing, since it needs a
                // window in the foreground.
                if (Html121123.this.resumed && !Html121123.this.isFinishing()) {
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121123.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    android.support.v7.app.AlertDialog.Builder retryButton = builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            // Reads pageUrl at click time, so it reloads whatever page most
                            // recently started.
                            if (Html121123.this.pageUrl != null) {
                                view.loadUrl(Html121123.this.pageUrl);
                            }
                        }
                    });

                    android.support.v7.app.AlertDialog.Builder cancelButton = retryButton.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            // Cancel leaves the blank page on screen; Refresh or Back are then the
                            // ways onward.
                            dlg.dismiss();
                        }
                    });

                    cancelButton.create().show();
                }
            }
        }

        /**
         * Records the action URI as pendingUrl before launching. An errorMsgId of 0 suppresses the
         * toast, and false means no activity could be started.
         */
        private boolean startActivityWithAction(String action, Uri actionUri, int errorMsgId) {
            this.pendingUrl = actionUri.toString();
            try {
                Intent actionIntent = new Intent(action, actionUri);
                Html121123.this.startActivity(actionIntent);
                return true;
            } catch (Exception e) {
                if (errorMsgId != 0) {
                    Toast.makeText(Html121123.this.getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    }

    /**
     * Handles browser-level requests from pages: database storage quota and location access.
     */
    final class ChromeClient extends WebChromeClient {
        ChromeClient() {
            super();
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimated need each time the quota runs out. For example, an
            // estimate of 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!Html121123.this.geolocationEnabled) {
                // Denied, and false for retain means the decision is not remembered.
                callback.invoke(origin, false, false);
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121123.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Html121123.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                // Both permissions are already held, so access is allowed. retain is false, so the
                // page is asked about again next time.
                callback.invoke(origin, true, false);
            } else {
                // Stored because the answer arrives later, either in onRequestPermissionsResult or
                // in the dialog listeners below.
                Html121123.this.pendingGeoCallback = callback;
                Html121123.this.pendingGeoOrigin = origin;
                boolean shouldRequest = false;
                // The system dialog is shown directly only when neither permission needs an
                // explanation. If either does, the rationale dialog comes first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121123.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Html121123.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    shouldRequest = true;
                }

                if (shouldRequest) {
                    ActivityCompat.requestPermissions(Html121123.this, Html121123.locationPermissions, 1);
                    return;
                } else {
                    String reason = Html121123.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK starts the system request, whose result reaches
                            // onRequestPermissionsResult. Cancel, like dismissing the dialog,
                            // denies the page at once.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    Html121123.this.pendingGeoCallback.invoke(Html121123.this.pendingGeoOrigin, false, false);
                                    break;
                                }
                                case DialogInterface.BUTTON_POSITIVE: {
                                    ActivityCompat.requestPermissions(Html121123.this, Html121123.locationPermissions, 1);
                                    break;
                                }
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Html121123.this.pendingGeoCallback.invoke(Html121123.this.pendingGeoOrigin, false, false);
                        }
                    };
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121123.this).setMessage(reason);
                    builder.setPositiveButton(android.R.string.ok, listener);
                    builder.setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                }
            }
        }
    }

    static {
        // Runs once per class load, before any instance exists.
        Html121123.helper = new ParentChecker();
        Html121123.locationPermissions = new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    }

    public Html121123() {
        super();
        // Defaults: theme unresolved, links routed by the false branch of handleUrlOverride,
        // geolocation off, zoom on, and no geolocation prompt pending.
        this.themeId = -1;
        this.pendingAction = -1;
        this.externalLinksInApp = false;
        this.pageLoading = false;
        this.geolocationEnabled = false;
        this.zoomEnabled = true;
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing method or a
     * failed call is silently ignored, and nothing happens while webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(this.webView);
            } catch (NoSuchMethodException noSuchMethod) {
            } catch (IllegalAccessException iae) {
            } catch (InvocationTargetException ite) {
            }
        }
    }

    /**
     * Called when a page starts and when the menu is built during a load.
     */
    protected final void showRefreshLoading() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshMenuItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Same string resource as the toolbar title set in onCreate.
        return this.getString(R.string.Html121123_activity_title);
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
        // Candidate parent activities come from a string-array resource, not from code.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Decided by the shared static helper with a fixed style argument.
        return Html121123.helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back presses while the WebView has history are already consumed in onKeyDown and never
        // reach here.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is resolved only once; a preset value is kept.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolveThemeId(this);
        }

        this.setToolbarTitle(R.string.Html121123_activity_title);
        // Must run before any CookieSyncManager.getInstance call, and the page callbacks, onPause
        // and onResume all make one.
        CookieSyncManager.createInstance(this);

        String fileUrl = "";
        this.webView = (WebView)this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        // The WebView setting is enabled only together with the flag that ChromeClient also
        // checks.
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }

        // Installs the routing client before any loadUrl below, so the first page already goes
        // through it.
        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // WebSQL databases are stored in the app's private databases directory.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // From Lollipop on, http content is allowed in https pages in compatibility mode, and
        // third-party cookies, which are off by default from that version, are accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // Applied on every API level above Eclair MR1.
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Pinch zoom without the on-screen buttons. Overview mode and a wide viewport let a page
        // fit the screen width while zoomEnabled holds.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads go to any app that views the content's MIME type. If none exists, the URL is
        // opened in a browser instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent("android.intent.action.VIEW");

                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html121123.this.startActivity(i);
                } catch (ActivityNotFoundException ae) {
                    IntentUtils.openInBrowser(Html121123.this.webView.getContext(), url);
                }
            }
        });
        Intent launchIntent = this.getIntent();
        if (launchIntent != null) {
            // The extra can be null, so the check below covers both null and empty.
            fileUrl = launchIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        if (fileUrl != null && !fileUrl.equals("")) {
            fileUrl = "file:///android_asset/Html121123" + fileUrl;
            this.webView.loadUrl(fileUrl);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(this.getString(R.string.Html121123_webview_content));
        }

        // The ad goes into the layout's content ad container; onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Captured so the page callbacks can toggle its spinner.
        this.refreshMenuItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            this.showRefreshLoading();
        }

        // The super call decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads into the same container and config as onCreate.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history before leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item other than refresh is left to the base class.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }

        if (this.webView != null) {
            // Loading pageUrl brings back the real page after a failure, whereas reload() would
            // only reload the blank placeholder. reload() is used when no page has started yet.
            if (this.pageUrl != null) {
                this.webView.loadUrl(this.pageUrl);
            } else {
                this.webView.reload();
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through the reflective helper and stops cookie syncing until
        // onResume.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();

        // From here on, onLoadFailed stops showing its dialog.
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted;
        // Results for other request codes, or arriving after the prompt was already answered or
        // never stored, go to the base class.
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Access is granted only if every result is PERMISSION_GRANTED. An empty result array,
        // which arrives when the request is interrupted, counts as denied.
        granted = true;
        if (grantResults.length > 0) {

            for (int i = 0; i < grantResults.length; ++i) {
                int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

        } else {
            granted = false;
        }

        // retain is false, so the page asks again next time. Clearing the pair afterwards stops a
        // later result from being sent to the same callback twice.
        this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes onPause: resumes the WebView, restarts cookie sync and lets failure dialogs show
        // again.
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // WebView history goes into the same bundle, and onCreate restores it when no page
            // extra was passed.
            this.webView.saveState(outState);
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
        // The layout must contain both webView1 and contentAdLayout, which onCreate looks up.
        this.setContentView(R.layout.webview_main);
    }
}
