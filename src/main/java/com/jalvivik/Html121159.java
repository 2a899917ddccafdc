/*
 * Shows bundled HTML content and web pages in a WebView that onCreate sets up, attaching
 * HtmlChromeClient and HtmlWebViewClient and loading a navigation page from the intent, the saved
 * WebView state or a default content URL. HtmlWebViewClient sends every navigation through
 * handleUrl, which hands special schemes to other apps through intents and records the last
 * handled URL in lastUrl. onPageStarted and onPageFinished keep currentUrl and the loading flag up
 * to date, and these drive the refresh menu spinner, refreshing and error recovery.
 * HtmlChromeClient answers geolocation prompts, holding the WebView callback and origin in the
 * pendingGeo fields until onRequestPermissionsResult answers them for request code 1.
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

public class Html121159 extends AndromoActivity {
    /**
     * Shared by every instance; isParentReachable asks it whether the "material" parent can be
     * reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Fine and coarse location are always requested together under request code 1, and
     * onRequestPermissionsResult grants location only if every entry in the result was granted.
     */
    private static String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 marks the colour as not yet resolved, so onCreate resolves it through ThemeResolver only
     * once.
     */
    int windowColor = -1;
    /**
     * Set by onPageStarted for every URL except about:blank, so after an error swaps in
     * about:blank it still holds the failed page, which refresh and the Retry button then reload.
     */
    private String currentUrl;
    private int pendingRequestCode = -1;
    /**
     * When true, handleUrl lets web links load in the WebView, opens other links in a browser, and
     * skips the sms and smsto branch.
     */
    private boolean openExternally = false;
    /**
     * True between onResume and onPause; the connection error dialog is only shown while it is
     * true.
     */
    private boolean resumed;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu created during a load can
     * still show the spinner.
     */
    private boolean loading = false;
    /**
     * When false, geolocation stays off in the WebView settings and every page prompt is denied
     * without asking the user.
     */
    private boolean geolocationEnabled = false;
    /**
     * Controls built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * The callback and origin are kept while the permission dialog is open;
     * onRequestPermissionsResult needs both to be non-null to answer code 1, and clears them
     * afterwards.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    // Calls a no-argument WebView method by reflection, ignoring failures.
    private void invokeWebViewMethod(final String methodName) {
        // webView becomes null after onRenderProcessGone, and then the pause and resume calls do
        // nothing.
        if (this.webView != null) {
            try {
                // Looks up a public no-argument method by name; a missing method or a failed call
                // is swallowed so the lifecycle method goes on.
                WebView.class.getMethod(methodName).invoke(this.webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {}
        }
    }

    protected final void showRefreshLoading() {
        // refreshItem is null until onCreateOptionsMenu runs, so an early call does nothing; the
        // menu later catches up through the loading flag.
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Html121159_activity_title);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return Html121159.parentChecker.isParentReachable(this, "material");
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
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.windowColor == -1) {
            // Resolved only while still at the -1 sentinel.
            this.windowColor = ThemeResolver.resolveThemeId(this);
        }
        this.setToolbarTitle(R.string.Html121159_activity_title);
        // Creates the sync manager that onResume, onPause and onPageFinished later reach through
        // getInstance, so it has to come before them.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView)this.findViewById(R.id.webView1);
        // The byte argument only selects the package-visible constructor, which delegates to the
        // private one.
        this.webView.setWebChromeClient(new HtmlChromeClient((byte)0));
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new HtmlWebViewClient((byte)0));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, for example a package named a.b gives
        // "/data/data/a.b/databases/".
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Third-party cookies, like the mixed-content mode, are only set on API 21 and above.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        // Plugins are switched on only above API 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // On-screen zoom buttons stay hidden even when pinch zoom is enabled.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                // A download is handed to a VIEW intent with the server's MIME type; if no
                // activity matches, the URL opens in a browser instead. Other exceptions are not
                // caught here.
                final Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    Html121159.this.startActivity(intent);
                }
                catch (ActivityNotFoundException ex) {
                    IntentUtils.openInBrowser(Html121159.this.webView.getContext(), url);
                }
            }
        });
        String navigationPage = "";
        final Intent intent = this.getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is missing, so the check below tests for
            // both null and empty.
            navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            this.webView.loadUrl("file:///android_asset/Html121159" + navigationPage);
        }
        else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        }
        else {
            // With no page and no saved state, the first URL comes from a string resource.
            this.webView.loadUrl(this.getString(R.string.Html121159_webview_content));
        }
        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // A page that started loading before the menu existed gets its spinner now.
        if (this.loading) {
            this.showRefreshLoading();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Back steps back through the WebView history before the activity
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            // Back steps through the WebView history first; once the history is empty, or after it
            // is cleared at about:blank, Back goes to the activity.
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.refresh) {
            if (this.webView != null) {
                // Loading currentUrl rather than reloading means that after a failure has swapped
                // in about:blank, refresh goes back to the page that failed.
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

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie syncing and clears resumed so no error dialog is shown
        // in the background.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Other request codes, and a code 1 result with no pending prompt, go to the superclass.
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Location is granted only if every requested permission was granted.
        boolean granted = false;
        // An empty result array counts as denied, as when the request was interrupted.
        if (grantResults.length > 0) {
            granted = true;
            for (final int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        // The false last argument tells the WebView not to remember the decision, so the next
        // prompt for that origin asks again.
        this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
        // Clearing both fields stops a later result from answering the same callback twice.
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView and cookie syncing, and allows error dialogs again.
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // No WebView state is saved once the WebView has been destroyed, so a later restore falls
        // back to the default content.
        if (this.webView == null) {
            return;
        }
        // The saved history is what onCreate passes to restoreState when no navigation page is
        // given.
        this.webView.saveState(outState);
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
        this.setContentView(R.layout.webview_main);
    }

    /**
     * Handles WebView database quota requests and the geolocation prompts that pages raise.
     */
    final class HtmlChromeClient extends WebChromeClient
    {
        private HtmlChromeClient() {
        }

        HtmlChromeClient(final byte unused) {
            this();
        }

        @Override
        public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long quota, final long estimatedDatabaseSize, final long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // The quota is set to twice the estimated size, so an estimate of 5 MB gives 10 MB;
            // the requested and total quotas are not used.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2L);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!Html121159.this.geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            // If either location permission is missing, the prompt is parked in the activity
            // fields; if both are held, the page is granted at once below.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121159.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED || android.support.v4.content.ContextCompat.checkSelfPermission(Html121159.this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                Html121159.this.pendingGeoCallback = callback;
                Html121159.this.pendingGeoOrigin = origin;
                // With no rationale to show, the system request starts right away; otherwise an
                // explanation dialog comes first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121159.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Html121159.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    ActivityCompat.requestPermissions(Html121159.this, Html121159.locationPermissions, 1);
                    return;
                }
                final String message = Html121159.this.getString(R.string.location_permission_request);
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Only the negative button answers the page directly; the positive one
                        // waits for the permission result.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Html121159.this.pendingGeoCallback.invoke(Html121159.this.pendingGeoOrigin, false, false);
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Html121159.this, Html121159.locationPermissions, 1);
                                break;
                            }
                        }
                    }
                };
                // Cancelling the dialog by back or an outside tap denies the page, like the
                // negative button.
                new android.support.v7.app.AlertDialog.Builder(Html121159.this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Html121159.this.pendingGeoCallback.invoke(Html121159.this.pendingGeoOrigin, false, false);
                    }
                }).create().show();
                return;
            }
            // Both permissions are held, so the page is granted without the decision being kept.
            callback.invoke(origin, true, false);
        }
    }

    /**
     * Decides which navigations stay in the WebView and tracks load state and errors for the
     * activity.
     */
    final class HtmlWebViewClient extends WebViewClient
    {
        /**
         * Starts empty and holds the URL most recently handled or let through, which the
         * about:blank branch of handleUrl replays.
         */
        String lastUrl;
        
        private HtmlWebViewClient() {
            this.lastUrl = "";
        }

        HtmlWebViewClient(final byte unused) {
            this();
        }
        
        private void handleReceivedError(final WebView webView, final String failingUrl) {
            // Only failures of the main page (currentUrl) are acted on; failures of other
            // resources are ignored.
            if (Html121159.this.currentUrl != null && Html121159.this.currentUrl.equals(failingUrl)) {
                // The error page is replaced by about:blank, whose finish clears history;
                // currentUrl keeps the failed URL for Retry.
                webView.loadUrl("about:blank");
                // The dialog is shown only while the activity is in the foreground and not
                // finishing.
                if (Html121159.this.resumed && !Html121159.this.isFinishing()) {
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121159.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                            if (Html121159.this.currentUrl != null) {
                                webView.loadUrl(Html121159.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
        
        private boolean openUriWithIntent(final Uri uri, final String scheme) {
            // lastUrl is recorded before the attempt, so it changes even when no app opens the
            // link.
            this.lastUrl = uri.toString();
            try {
                Html121159.this.startActivity(IntentUtils.createIntent(uri, scheme));
                return true;
            }
            catch (Exception ex) {
                // Any failure to start the activity ends in a short toast and false; handleUrl
                // ignores the return value.
                Toast.makeText(Html121159.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        private boolean startIntentWithFallback(final String action, final Uri uri, final int messageId) {
            this.lastUrl = uri.toString();
            try {
                Html121159.this.startActivity(new Intent(action, uri));
                return true;
            }
            catch (Exception ex) {
                // A messageId of 0 fails without any toast.
                if (messageId != 0) {
                    Toast.makeText(Html121159.this.getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        
        /**
         * Returns true when the app has dealt with the URI and the WebView must not load it, false
         * to let the WebView load it. The checks run in a set order: internal links, tel, sms and
         * smsto, mailto, geo, market, vnd.youtube, then the external mode, then the asset and
         * about:blank cases.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();
            if (UriUtils.isInternalLink(uri)) {
                // A failed internal link shows a toast but still returns true, so the WebView
                // never tries to load it.
                if (!IntentUtils.openInternalLink(Html121159.this, uri)) {
                    Toast.makeText(Html121159.this.getApplicationContext(), Html121159.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // Phone links open the dialer with the normalized number instead of placing a
                // call.
                this.startIntentWithFallback("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            if (!Html121159.this.openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.openUriWithIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                this.startIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                this.startIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                this.startIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                this.startIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            if (Html121159.this.openExternally) {
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    // In external mode, web URIs still load in the WebView; anything else is
                    // resolved and opened in a browser.
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = url;
                        return false;
                    }
                    externalUri = IntentFactory.resolveUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), externalUrl);
                    }
                    catch (ActivityNotFoundException ex) {
                        // A missing browser gives a toast and still counts as handled; other
                        // exceptions go to the outer catch.
                        Toast.makeText(Html121159.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = externalUrl;
                    return true;
                }
                catch (Exception ex) {
                    final Context applicationContext;
                    final Object[] formatArgs;
                    // The failure toast names the original URI for web links, the resolved URI if
                    // resolution had succeeded, and otherwise the original; lastUrl follows
                    // whichever was tried.
                    if (UriUtils.isWebUri(uri)) {
                        applicationContext = Html121159.this.getApplicationContext();
                        formatArgs = new Object[] { UriUtils.trimForDisplay(UriUtils.toDisplayString(uri)) };
                    }
                    else {
                        if (externalUri != null) {
                            Toast.makeText(Html121159.this.getApplicationContext(), Html121159.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                            this.lastUrl = externalUrl;
                            return true;
                        }
                        applicationContext = Html121159.this.getApplicationContext();
                        formatArgs = new Object[] { UriUtils.toDisplayString(uri) };
                    }
                    Toast.makeText(applicationContext, Html121159.this.getString(R.string.failed_to_open_url, formatArgs), Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                    return true;
                }
            }
            if ("file:///android_asset/webkit/".equals(url)) {
                // This asset URL loads in the WebView without being recorded in lastUrl.
                return false;
            }
            if ("about:blank".equalsIgnoreCase(url)) {
                // Retry the last URL: schemes handled above go through handleUrl again, others are reloaded.
                final Uri lastUri = Uri.parse(this.lastUrl);
                boolean handledScheme = false;
                if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();
                    if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        handledScheme = true;
                    }
                }
                if (handledScheme) {
                    // Schemes listed above go through handleUrl again, so a lastUrl of "tel:123"
                    // opens the dialer a second time.
                    this.handleUrl(view, lastUri);
                    return true;
                }
                // Any other last URL is loaded straight into the WebView in place of about:blank.
                view.loadUrl(this.lastUrl);
                return true;
            }
            else {
                // Every remaining URL is recorded and left for the WebView to load.
                this.lastUrl = url;
                return false;
            }
        }
        
        @Override
        public final void onLoadResource(final WebView webView, final String url) {
        }
        
        @Override
        public final void onPageFinished(final WebView webView, final String url) {
            // Ends the loading state begun in onPageStarted, hides the spinner and flushes cookies
            // to storage.
            Html121159.this.loading = false;
            if (Html121159.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(Html121159.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing history at the blank error page makes canGoBack false, so Back leaves
                // the activity instead of returning to the failed page.
                webView.clearHistory();
            }
        }
        
        @Override
        public final void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
            // about:blank is left out so currentUrl keeps pointing at the page that failed.
            if (!url.equals("about:blank")) {
                Html121159.this.currentUrl = url;
            }
            Html121159.this.loading = true;
            Html121159.this.showRefreshLoading();
        }
        
        @Override
        public final void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
            // The older error callback gives the failing URL as a string; both overloads end in
            // handleReceivedError.
            this.handleReceivedError(webView, failingUrl);
        }
        
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceError webResourceError) {
            webResourceError.getErrorCode();
            this.handleReceivedError(webView, webResourceRequest.getUrl().toString());
        }
        
        @Override
        public final boolean onRenderProcessGone(final WebView webView, final RenderProcessGoneDetail renderProcessGoneDetail) {
            // The WebView is destroyed and its field cleared; the lifecycle, back key, refresh and
            // save methods check the field for null before using it.
            if (Html121159.this.webView != null) {
                Html121159.this.webView.destroy();
                Html121159.this.webView = null;
            }
            // Returning true reports the crash as handled, so the app process is not ended with
            // the renderer.
            return true;
        }
        
        @Override
        public final WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
            return super.shouldInterceptRequest(webView, url);
        }
        
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest webResourceRequest) {
            // The API 24 overload already has a parsed Uri and hands it straight to handleUrl.
            return this.handleUrl(view, webResourceRequest.getUrl());
        }
        
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // A null or empty URL is blocked and stored as lastUrl; any other string is parsed and
            // goes through handleUrl.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return this.handleUrl(view, Uri.parse(url));
        }
    }
}
