/*
 * Shows bundled or remote HTML in a WebView under a toolbar and decides where each link the page
 * opens should go. onCreate configures the WebView, attaches MainChromeClient for geolocation
 * prompts and storage quota and MainWebViewClient for link routing and load state, then picks the
 * first page from an intent extra, saved state or a string resource. The two inner clients share
 * state with the activity through its fields: currentUrl and pageLoading drive the refresh menu
 * item and the connection-error dialog, and resumed decides whether that dialog may appear.
 * pendingGeoCallback and pendingGeoOrigin carry a page's location request across the runtime
 * permission round trip that ends in onRequestPermissionsResult.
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

public class Html121155
    extends AndromoActivity
{
    /**
     * The value -1 means no theme has been resolved yet, so onCreate asks ThemeResolver only while
     * the field still holds it.
     */
    int themeResId =  -1;
    private int status =  -1;
    /**
     * Both location permissions are requested together under request code 1, the only code
     * onRequestPermissionsResult treats as a geolocation answer.
     */
    private static String locationPermissions[] = new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    /**
     * One checker is shared by every instance and is created once in the static initializer below.
     */
    private static ParentChecker parentChecker;
    
    /**
     * URL of the last page load that started, never about:blank. Refresh reloads it, and
     * showConnectionError compares it with a failing URL to tell a main-page failure from a failed
     * subresource.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause, so the connection-error dialog is only built while the
     * activity is in the foreground.
     */
    private boolean resumed;
    WebView webView;
    /**
     * Private and only read in this class, so it stays false. When true, sms links skip the in-app
     * handling and every non-web link is handed to a browser.
     */
    private boolean openExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu created in the middle of a
     * load can still show the loading state.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt handler. While false, every page
     * request for location is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch drives five zoom and viewport settings in onCreate, so they are turned on or off
     * together.
     */
    private boolean zoomEnabled = true;
    /**
     * Held only while the system permission dialog or the rationale dialog is open, and cleared
     * once onRequestPermissionsResult answers the page.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    
    /**
     * Delegates to the shared checker, passing this activity and the fixed key "material".
     */
    protected boolean isParentReachable() {
        return Html121155.parentChecker.isParentReachable(this, "material");
    }
    
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }
    
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Html121155_activity_title);
    }
    
    protected boolean isDetailActivity() {
        return false;
    }
    
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    protected void setContentView() {
        this.setContentView(R.layout.webview_main);
    }
    
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    static {
        Html121155.parentChecker = new ParentChecker();
    }
    
    /**
     * The clients and settings are attached before any load call, so the first page already goes
     * through MainWebViewClient and uses these settings.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.themeResId == -1) {
            this.themeResId = ThemeResolver.resolveThemeId(this);
        }
        this.setToolbarTitle(R.string.Html121155_activity_title);
        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        (this.webView = (WebView)this.findViewById(R.id.webView1)).setWebChromeClient(new MainChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new MainWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name. For the package com.jalvivik it is
        // /data/data/com.jalvivik/databases/.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies are set only on API 21 and later, where these
        // calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is handed, with its MIME type, to any app that handles VIEW for that URL. If
        // no app matches, the URL is opened in a browser instead.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                final Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html121155.this.startActivity(intent);
                }
                catch (ActivityNotFoundException ex) {
                    IntentUtils.openInBrowser(Html121155.this.webView.getContext(), url);
                }
            }
        });
        String navigationPage = "";
        final Intent intent = this.getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            this.webView.loadUrl("file:///android_asset/Html121155" + navigationPage);
        }
        else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        }
        else {
            this.webView.loadUrl(this.getString(R.string.Html121155_webview_content));
        }
        // The ad goes into contentAdLayout after the content is set up. onDelayedAdLoad repeats
        // the same call.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Pauses the WebView by reflection and stops cookie syncing. Clearing resumed keeps a late
     * load error from opening a dialog while the activity is paused.
     */
    public void onPause() {
        super.onPause();
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }
    
    public void onResume() {
        super.onResume();
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }
    
    /**
     * Storing the WebView history here lets onCreate restore it when the activity is recreated
     * without a navigation extra.
     */
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            this.webView.saveState(outState);
        }
    }
    
    public void onStart() {
        super.onStart();
    }
    
    public void onStop() {
        super.onStop();
    }
    
    // Calls a no-argument WebView method by name; missing or failing methods are ignored
    private void invokeWebViewMethod(final String name) {
        if (this.webView != null) {
            try {
                // getMethod with no parameter types matches only a public method that takes no
                // arguments.
                WebView.class.getMethod(name, new Class[0]).invoke(this.webView, new Object[0]);
            }
            catch (NoSuchMethodException ex) {}
            catch (IllegalAccessException ex) {}
            catch (InvocationTargetException ex) {}
        }
    }
    
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back moves back in the page history before leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Null until the options menu is created. Every use below checks it first.
     */
    MenuItem refreshItem;
    
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept so that the page callbacks can switch its loading state on and off.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            this.updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Refresh reloads currentUrl rather than calling reload(). After a failure has replaced
        // the page with about:blank, this returns to the failed page instead of reloading the
        // blank one. reload() is used only before any page has started.
        if (menuItem.getItemId() == R.id.refresh) {
            if (this.webView != null) {
                if (this.currentUrl != null) {
                    this.webView.loadUrl(this.currentUrl);
                }
                else {
                    this.webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * Does nothing until the menu exists. onPageFinished hides the loading state again.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            MenuItemCompat.showLoading(this.refreshItem);
        }
    }
    
    /**
     * Answers the WebView only for request code 1 while a geolocation request is pending, then
     * clears both pending fields so a later result cannot reuse them. Results [GRANTED, DENIED]
     * give false, and an empty array, as when the request is interrupted, also gives false.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            // Granted only if every requested permission was granted
            boolean granted = false;
            if (grantResults.length > 0) {
                granted = true;
                for (int length = grantResults.length, i = 0; i < length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            // The third argument false asks the WebView not to remember this decision, so the next
            // request from the origin prompts again.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    /**
     * Handles browser-level events for the page: location permission prompts and database storage
     * quota.
     */
    final class MainChromeClient extends WebChromeClient
    {
        /**
         * Grants location at once when geolocation is enabled and both permissions are already
         * held. Otherwise it stores the callback and asks the user, either directly or after a
         * rationale dialog, and denies outright when geolocation is disabled.
         */
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (Html121155.this.geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121155.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Html121155.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before asking, because the user's answer arrives later in
                // onRequestPermissionsResult or in the dialog listeners.
                Html121155.this.pendingGeoCallback = callback;
                Html121155.this.pendingGeoOrigin = origin;
                // If the system says no rationale is needed for either permission, the permission
                // request is made directly. Otherwise the explanation dialog below comes first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121155.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Html121155.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    ActivityCompat.requestPermissions(Html121155.this, Html121155.locationPermissions, 1);
                }
                else {
                    final String message = Html121155.this.getString(R.string.location_permission_request);
                    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                            switch (which) {
                                // The positive button asks for the permissions; the negative
                                // button denies the page.
                                case DialogInterface.BUTTON_POSITIVE: {
                                    ActivityCompat.requestPermissions(Html121155.this, Html121155.locationPermissions, 1);
                                    break;
                                }
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    Html121155.this.pendingGeoCallback.invoke(Html121155.this.pendingGeoOrigin, false, false);
                                    break;
                                }
                            }
                        }
                    };
                    // Dismissing the dialog without pressing a button denies the page, the same as
                    // the negative button.
                    new AlertDialog.Builder(Html121155.this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(final DialogInterface dialogInterface) {
                            Html121155.this.pendingGeoCallback.invoke(Html121155.this.pendingGeoOrigin, false, false);
                        }
                    }).create().show();
                }
            }
            else {
                callback.invoke(origin, false, false);
            }
        }
        
        /**
         * Grants twice the estimated size and ignores the current and total quotas. An estimate of
         * 5 MB yields a quota of 10 MB.
         */
        public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(2L * estimatedSize);
        }
        
        private MainChromeClient() {
        }
    }
    
    /**
     * Decides, for every navigation, whether the WebView loads the URL itself or another app takes
     * it, and tracks load state for the refresh item and error dialog.
     */
    final class MainWebViewClient extends WebViewClient
    {
        /**
         * API 24 and later deliver a request object. Both overloads funnel into handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
            return this.handleUrl(webView, webResourceRequest.getUrl());
        }
        
        public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            // A null or empty URL is cancelled by returning true, and the value is recorded as
            // lastUrl.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return this.handleUrl(webView, Uri.parse(url));
        }
        
        public final WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
            return super.shouldInterceptRequest(webView, url);
        }
        
        /**
         * The last URL this client let through or handed off. The about:blank branch of handleUrl
         * navigates back to it.
         */
        String lastUrl = "";
        
        // Returns true when the URL was handled here instead of being loaded by the WebView
        private boolean handleUrl(final WebView webView, final Uri uri) {
            // Checks run in a fixed order: internal links, then tel, sms, mailto, geo, market and
            // vnd.youtube, then the openExternally branch, and last the asset and about:blank
            // special cases. The first match wins.
            final String scheme = uri.getScheme();
            final String urlString = uri.toString();
            // Internal links are opened by IntentUtils. A failure only shows a toast with the
            // link's display form, and the WebView still does not load it.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121155.this, uri)) {
                    Toast.makeText(Html121155.this.getApplicationContext(), Html121155.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri) }), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // DIAL puts the number into the dialer without placing the call.
                this.launchIntent("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // With openExternally set, sms and smsto links skip this branch and reach the
            // external-open branch below.
            if (!Html121155.this.openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.launchIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            if (Html121155.this.openExternally) {
                // Local pages stay in the WebView, everything else is handed to another app
                Uri resolvedUri = null;
                String resolvedUrl = null;
                try {
                    // Web URIs return false, so the WebView loads them itself.
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = urlString;
                        return false;
                    }
                    // Other URIs are resolved and sent to a browser. If no app can take them, a
                    // toast is shown, and the WebView still does not load them.
                    resolvedUri = IntentFactory.resolveUri(uri);
                    resolvedUrl = resolvedUri.toString();
                    try {
                        IntentUtils.openInBrowser(webView.getContext(), resolvedUrl);
                    }
                    catch (ActivityNotFoundException ex) {
                        Toast.makeText(Html121155.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = resolvedUrl;
                    return true;
                }
                catch (Exception ex) {
                    // Picks the failure text. A web URI shows its trimmed display form, a URI that
                    // was already resolved shows the resolved form, and anything else shows the
                    // original. Each case cancels the load.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Html121155.this.getApplicationContext(), Html121155.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.trimForDisplay(UriUtils.toDisplayString(uri)) }), Toast.LENGTH_SHORT).show();
                        this.lastUrl = urlString;
                        return true;
                    }
                    // A null resolvedUri means encoding itself failed.
                    if (resolvedUri != null) {
                        Toast.makeText(Html121155.this.getApplicationContext(), Html121155.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(resolvedUri) }), Toast.LENGTH_SHORT).show();
                        this.lastUrl = resolvedUrl;
                        return true;
                    }
                    Toast.makeText(Html121155.this.getApplicationContext(), Html121155.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri) }), Toast.LENGTH_SHORT).show();
                    this.lastUrl = urlString;
                    return true;
                }
            }
            // This exact asset URL is let through without updating lastUrl.
            if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            }
            if ("about:blank".equalsIgnoreCase(urlString)) {
                // Return to the last URL; special schemes go through handleUrl again
                final Uri lastUri = Uri.parse(this.lastUrl);
                if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();
                    boolean knownScheme;
                    if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        knownScheme = true;
                    }
                    else {
                        knownScheme = false;
                    }
                    if (knownScheme) {
                        this.handleUrl(webView, lastUri);
                        return true;
                    }
                }
                // Any other last URL, such as an http page, is loaded again in the WebView,
                // replacing the blank page.
                webView.loadUrl(this.lastUrl);
                return true;
            }
            // All remaining URLs are recorded and left for the WebView to load.
            this.lastUrl = urlString;
            return false;
        }
        
        /**
         * lastUrl is recorded before the launch, so it is set even when no app is found. handleUrl
         * ignores the boolean result.
         */
        private boolean launchIntentForUri(final Uri uri, final String scheme) {
            this.lastUrl = uri.toString();
            try {
                Html121155.this.startActivity(IntentUtils.createIntent(uri, scheme));
                return true;
            }
            catch (Exception ex) {
                Toast.makeText(Html121155.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        /**
         * A failureMessage of 0 suppresses the toast. On failure, as in launchIntentForUri, the
         * link is consumed and not loaded.
         */
        private boolean launchIntent(final String action, final Uri uri, final int failureMessage) {
            this.lastUrl = uri.toString();
            try {
                Html121155.this.startActivity(new Intent(action, uri));
                return true;
            }
            catch (Exception ex) {
                if (failureMessage != 0) {
                    Toast.makeText(Html121155.this.getApplicationContext(), failureMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        
        /**
         * Ends the loading state, hides the indicator and flushes cookies. After about:blank the
         * back/forward history is cleared, so Back cannot return to the page that failed.
         */
        public final void onPageFinished(final WebView webView, final String url) {
            Html121155.this.pageLoading = false;
            if (Html121155.this.refreshItem != null) {
                MenuItemCompat.hideLoading(Html121155.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }
        
        /**
         * about:blank is not recorded, so currentUrl keeps the failed page for Retry and refresh.
         */
        public final void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
            if (!url.equals("about:blank")) {
                Html121155.this.currentUrl = url;
            }
            Html121155.this.pageLoading = true;
            Html121155.this.updateRefreshItem();
        }
        
        /**
         * Both error overloads pass only the failing URL on to showConnectionError.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceError webResourceError) {
            webResourceError.getErrorCode();
            final String url = webResourceRequest.getUrl().toString();
            this.showConnectionError(webView, url);
        }
        
        public final void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
            this.showConnectionError(webView, failingUrl);
        }
        
        private void showConnectionError(final WebView webView, final String url) {
            if (Html121155.this.currentUrl != null && Html121155.this.currentUrl.equals(url)) {
                webView.loadUrl("about:blank");
                if (Html121155.this.resumed && !Html121155.this.isFinishing()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Html121155.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                            if (Html121155.this.currentUrl != null) {
                                webView.loadUrl(Html121155.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
        
        /**
         * The crashed WebView is destroyed and the field is set to null. The null checks in
         * invokeWebViewMethod, onKeyDown, refresh and onSaveInstanceState then skip it. Returning
         * true tells the system the app handled the loss, so the app process is not killed.
         */
        public final boolean onRenderProcessGone(final WebView webView, final RenderProcessGoneDetail renderProcessGoneDetail) {
            if (Html121155.this.webView != null) {
                Html121155.this.webView.destroy();
                Html121155.this.webView = null;
            }
            return true;
        }
        
        public final void onLoadResource(final WebView webView, final String url) {
        }
        
        private MainWebViewClient() {
        }
    }
}
