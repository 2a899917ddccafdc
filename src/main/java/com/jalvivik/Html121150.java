/*
 * Hosts one WebView that shows HTML pages bundled in the app's assets or a configured start URL,
 * with an ad slot below it. onCreate sets up the WebView and attaches two inner clients.
 * ChromeClient answers storage quota requests and geolocation prompts. PageViewClient decides for
 * each navigation whether the WebView loads the URL itself or hands it to another app, and shows a
 * retry dialog when a page fails. The clients and the activity share state: lastUrl feeds refresh
 * and retry, loading and refreshMenuItem drive the toolbar spinner, pendingGeoCallback and
 * pendingGeoOrigin hold a geolocation prompt until onRequestPermissionsResult answers it, and
 * resumed keeps error dialogs off an inactive screen.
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

public class Html121150 extends AndromoActivity {
    /**
     * Set in onPageStarted for every URL except about:blank. After an error swaps the page for a
     * blank one, it still names the failed page, which refresh and the Retry button then reload.
     */
    private String lastUrl;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu is built, so every use checks for
     * null first.
     */
    MenuItem refreshMenuItem;
    WebView webView;
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver the first time.
     */
    int colorTheme = -1;
    private int savedIndex = -1;
    /**
     * When true, handleUrlOverride skips its sms handling and its in-WebView branch, and sends
     * non-web URIs out through IntentUtils.openInBrowser.
     */
    private boolean openExternally = false;
    /**
     * True from onPageStarted until onPageFinished, so a menu built in the middle of a load can
     * still show the spinner.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handling in
     * ChromeClient; when false, every prompt is refused at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Applied together to built-in zoom, zoom support, overview mode and wide viewport in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds a geolocation prompt while the runtime permission request is in flight. It is set
     * together with pendingGeoOrigin and cleared together with it once the prompt is answered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Both location permissions are requested in one call under request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * True between onResume and onPause; showConnectionError reads it before showing a dialog.
     */
    private boolean resumed;

    /**
     * Answers page requests for more storage quota and for location access.
     */
    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {

        }

        /**
         * Forwards to the private constructor; onCreate calls it with 0.
         */
        ChromeClient(byte ignored) {
            this();
        }

        @Override
        public final void onExceededDatabaseQuota(String databaseIdentifier, String url, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates: an estimate of 5 MB raises the quota to 10
            // MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (Html121150.this.geolocationEnabled) {
                // Location is allowed at once only if both fine and coarse permissions are already
                // granted. The final false tells the WebView not to remember the answer for later
                // prompts from the origin.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121150.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Html121150.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // The prompt is parked so the dialog or the asynchronous permission result can
                    // answer it later. A second prompt arriving before then overwrites the first.
                    Html121150.this.pendingGeoCallback = callback;
                    Html121150.this.pendingGeoOrigin = origin;
                    // An explanation dialog is shown first when the system reports that either
                    // permission merits a rationale; otherwise the permissions are requested
                    // directly.
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Html121150.this, "android.permission.ACCESS_FINE_LOCATION") || android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Html121150.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        String message = Html121150.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Any other button leaves the parked callback unanswered.
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Html121150.this.pendingGeoCallback.invoke(Html121150.this.pendingGeoOrigin, false, false);
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // OK moves on to the system request, whose result arrives
                                        // in onRequestPermissionsResult with code 1.
                                        android.support.v4.app.ActivityCompat.requestPermissions(Html121150.this, Html121150.locationPermissions, 1);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        };
                        // Dismissing the dialog with Back or a tap outside it denies access, as
                        // Cancel does, so the page gets an answer.
                        new android.support.v7.app.AlertDialog.Builder(Html121150.this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Html121150.this.pendingGeoCallback.invoke(Html121150.this.pendingGeoOrigin, false, false);
                            }
                        }).create().show();
                    } else {
                        // No rationale is needed, so the system request is made straight away.
                        android.support.v4.app.ActivityCompat.requestPermissions(Html121150.this, Html121150.locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Routes each navigation to the WebView or to another app, records where it went in
     * currentUrl, drives the loading spinner, and turns load errors into a retry dialog.
     */
    final class PageViewClient extends WebViewClient {
        /**
         * The last URL this client routed or let load; a later navigation to about:blank replays
         * it. It starts out empty.
         */
        String currentUrl = "";

        private PageViewClient() {

        }

        PageViewClient(byte ignored) {
            this();
        }

        /**
         * Only an error for the page in lastUrl counts, so failures for other URLs are ignored.
         * The page is replaced with about:blank, which onPageStarted does not record, so lastUrl
         * still points to the failed page for Retry.
         */
        private void showConnectionError(final WebView webView, final String failingUrl) {
            if (Html121150.this.lastUrl == null || !Html121150.this.lastUrl.equals(failingUrl)) {
                return;
            }
            webView.loadUrl("about:blank");
            // The blank page loads even in the background, but the dialog is shown only while the
            // activity is resumed and not finishing.
            if (!Html121150.this.resumed || Html121150.this.isFinishing()) {
                return;
            }
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121150.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    if (Html121150.this.lastUrl != null) {
                        // Retry reads lastUrl when the button is clicked rather than using
                        // failingUrl.
                        webView.loadUrl(Html121150.this.lastUrl);
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        /**
         * Returns true when the URI has been dealt with here, so the WebView must not load it, and
         * false to let the WebView load it. Checks run in order: internal link, tel, sms and
         * smsto, mailto, geo, market, vnd.youtube, then the in-WebView or external branch. Every
         * branch that returns updates currentUrl, except the asset webkit URL, which returns false
         * without changing it.
         */
        private boolean handleUrlOverride(WebView webView, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isInternalLink(uri)) {
                // If IntentUtils cannot open the internal link, a toast shows the link in display
                // form; either way the WebView does not load it.
                if (!IntentUtils.openInternalLink(Html121150.this, uri)) {
                    Toast.makeText(Html121150.this.getApplicationContext(), Html121150.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.currentUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The tel URI is normalized first. The DIAL action opens the dialer with the
                // number filled in and does not place the call.
                launchIntent("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                // When openExternally is set, sms links skip this and fall through to the external
                // branch.
                if (!Html121150.this.openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    openUriWithScheme(IntentFactory.buildUri(uri, 5432), scheme);
                    return true;
                }
                if ("mailto".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                }
                if ("geo".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                }
                if ("market".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                }
                if ("vnd.youtube".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                }
                if (!Html121150.this.openExternally) {
                    // This exact asset directory URL is left for the WebView to load, without
                    // updating currentUrl.
                    if ("file:///android_asset/webkit/".equals(url)) {
                        return false;
                    }
                    // A blank page stands in for the last URL: hand it on again or reload it
                    if ("about:blank".equalsIgnoreCase(url)) {
                        // If the scheme of the previous URL is one of those handled above, that
                        // URI is routed again instead of loaded. For example, a blank navigation
                        // right after a mailto link reopens the mail intent.
                        Uri previousUri = Uri.parse(this.currentUrl);
                        if (previousUri != null) {
                            String previousScheme = previousUri.getScheme();
                            if ("andromo".equals(previousScheme) || "tel".equals(previousScheme) || "mailto".equals(previousScheme) || "geo".equals(previousScheme) || "market".equals(previousScheme) || "vnd.youtube".equals(previousScheme) || "sms".equals(previousScheme) || "smsto".equals(previousScheme)) {
                                handleUrlOverride(webView, previousUri);
                                return true;
                            }
                        }
                        // Any other previous URL is loaded again, so the blank page never replaces
                        // the content.
                        webView.loadUrl(this.currentUrl);
                        return true;
                    }
                    // An ordinary link loads in the WebView and becomes currentUrl.
                    this.currentUrl = url;
                    return false;
                }
                // Reached only when openExternally is set. Web URIs still load in the WebView; any
                // other URI is resolved by IntentFactory and opened through
                // IntentUtils.openInBrowser, with a toast if no app handles it.
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.currentUrl = url;
                        return false;
                    }
                    externalUri = IntentFactory.resolveUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentUtils.openInBrowser(webView.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Html121150.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.currentUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                }
                // Any exception while resolving or opening lands here. The toast names the
                // resolved URI when resolution succeeded and the original otherwise, and true is
                // returned so the WebView does not try to load it.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(Html121150.this.getApplicationContext(), Html121150.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                    this.currentUrl = url;
                    return true;
                } else if (externalUri != null) {
                    Toast.makeText(Html121150.this.getApplicationContext(), Html121150.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(externalUri)}), Toast.LENGTH_SHORT).show();
                    this.currentUrl = externalUrl;
                    return true;
                } else {
                    Toast.makeText(Html121150.this.getApplicationContext(), Html121150.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                    this.currentUrl = url;
                    return true;
                }
            }
        }

        /**
         * Records data as currentUrl before starting the activity, so a later about:blank replay
         * can find it. On any failure it shows errorMessage unless that is 0, and returns false.
         */
        private boolean launchIntent(String action, Uri data, int errorMessage) {
            this.currentUrl = data.toString();
            try {
                Html121150.this.startActivity(new Intent(action, data));
                return true;
            } catch (Exception e) {
                if (errorMessage != 0) {
                    Toast.makeText(Html121150.this.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchIntent, but the intent comes from IntentUtils.createIntent with the scheme,
         * and failure always shows the generic no-app toast.
         */
        private boolean openUriWithScheme(Uri uri, String scheme) {
            this.currentUrl = uri.toString();
            try {
                Html121150.this.startActivity(IntentUtils.createIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Html121150.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Ends the loading state and stops the spinner, then pushes cookies to storage.
            Html121150.this.loading = false;
            if (Html121150.this.refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(Html121150.this.refreshMenuItem);
            }
            CookieSyncManager.getInstance().sync();
            // History is cleared once the blank error page has loaded, so onKeyDown finds nothing
            // to go back to and Back leaves the activity instead of stepping through earlier
            // pages.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is not recorded, which keeps lastUrl on the real page across the error
            // swap.
            if (!url.equals("about:blank")) {
                Html121150.this.lastUrl = url;
            }
            Html121150.this.loading = true;
            // Shows the spinner now if the menu exists; if not, onCreateOptionsMenu shows it later
            // through the loading flag.
            Html121150.this.updateRefreshItem();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Callback used by older platform versions; it takes the same error path as the
            // request-based one below.
            showConnectionError(view, failingUrl);
        }

        @TargetApi(24)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            rerr.getErrorCode();
            // Every error reported for a request goes to showConnectionError, which ignores any
            // request whose URL is not lastUrl.
            showConnectionError(view, req.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView webview, RenderProcessGoneDetail detail) {
            // The dead WebView is destroyed and the field is nulled. Returning true tells the
            // system the app has dealt with the crash, so the process keeps running; onKeyDown,
            // refresh, onSaveInstanceState and invokeWebViewMethod check for the null.
            if (Html121150.this.webView != null) {
                Html121150.this.webView.destroy();
                Html121150.this.webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
            return super.shouldInterceptRequest(webview, url);
        }

        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
            // Request-based variant for API 24 and up; both overloads end in handleUrlOverride.
            return handleUrlOverride(webview, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is not loaded: it is stored as currentUrl and reported as
            // handled.
            if (url == null || url.equals("")) {
                this.currentUrl = url;
                return true;
            }
            return handleUrlOverride(view, Uri.parse(url));
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private static boolean isInsideAssetFolder(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        String normalized = new java.io.File(path).toURI().normalize().getPath();
        return normalized != null && normalized.startsWith("/android_asset/Html121150/");
    }

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing method or a
     * failed call is ignored, and nothing happens once the WebView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Shows the spinner on the refresh item; onPageFinished hides it again.
     */
    protected final void updateRefreshItem() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshMenuItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121150_activity_title);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared static ParentChecker, passing "material" and this activity.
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
        // The theme id is resolved only while it still has its -1 default.
        if (this.colorTheme == -1) {
            this.colorTheme = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121150_activity_title);
        // The cookie sync manager is created before onResume, onPause and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient((byte) 0));
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageViewClient((byte) 0));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Database storage goes under the app's private data directory, named by its package.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later allow mixed content in compatibility mode and accept third-party
            // cookies for this WebView.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is offered as a VIEW intent carrying the URL and MIME type. If no app handles
        // it, the URL opens through IntentUtils.openInBrowser instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    Html121150.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(Html121150.this.webView.getContext(), url);
                }
            }
        });
        String startFile = "";
        Intent intent = getIntent();
        if (intent != null) {
            startFile = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (startFile != null && !startFile.equals("") && isInsideAssetFolder("file:///android_asset/Html121150" + startFile)) {
            this.webView.loadUrl("file:///android_asset/Html121150" + startFile);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(getString(R.string.Html121150_webview_content));
        }
        // Loads the content ad into the layout below the WebView.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu can be built after a load has started, so the loading flag is checked to show
        // the spinner now.
        this.refreshMenuItem = menu.findItem(R.id.refresh);
        if (this.loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // A delayed ad load fills the same content ad layout as onCreate.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and leaves the
        // activity only when there is nothing to go back to.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Refresh prefers lastUrl over reload, because after an error the WebView shows
            // about:blank and a reload would only reload the blank page.
            case R.id.refresh:
                if (this.webView != null) {
                    if (this.lastUrl != null) {
                        this.webView.loadUrl(this.lastUrl);
                        break;
                    }
                    this.webView.reload();
                    break;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie syncing and clears resumed so no error dialog opens in
        // the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        // Only code 1 with a parked prompt is handled here; any other result goes to the
        // superclass.
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Access is granted only when every result is PERMISSION_GRANTED. An empty array, as
        // from an interrupted request, counts as denied.
        if (grantResults.length > 0) {
            int length = grantResults.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    granted = true;
                    break;
                } else if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    break;
                } else {
                    index++;
                }
            }
        }
        // The parked prompt is answered without remembering the choice, and both fields are
        // cleared so a later stray result goes to the superclass.
        this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView and cookie syncing, and allows error dialogs again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Writes the WebView's back and forward list into the bundle; onCreate restores it
            // only when no valid navigation extra is given.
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
        // The layout must contain webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
