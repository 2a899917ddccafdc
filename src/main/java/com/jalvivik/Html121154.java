/*
 * Hosts a WebView screen that shows bundled HTML pages and decides, link by link, whether a URL
 * stays in the WebView or goes to another app. onCreate configures the WebView, installs
 * UrlHandlingWebViewClient for navigation and load errors and GeoWebChromeClient for location
 * prompts, then loads a page named in the launching intent, the saved state, or a default page
 * from a string resource. The WebView client records the page being loaded in currentUrl, which
 * the refresh item and the retry dialog reuse, and sets isLoading, which drives the refresh item's
 * loading indicator. A location prompt that needs runtime permission parks its callback and origin
 * in fields until onRequestPermissionsResult answers them under request code 1.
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

public class Html121154 extends AndromoActivity {
    /**
     * Both location permissions are requested together, and onRequestPermissionsResult grants
     * access only if every returned result is granted.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * One static checker is shared by every instance and is used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Holds the last URL whose load started, except about:blank. It stays null until the first
     * page starts, and refresh and retry reload it.
     */
    private String currentUrl;
    /**
     * Set only while a permission request or rationale dialog is outstanding.
     * onRequestPermissionsResult answers the callback and clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshMenuItem;
    /**
     * True between onResume and onPause. handleLoadError shows its dialog only while this is true.
     */
    private boolean resumed;
    /**
     * The value -1 means no theme has been resolved yet, so onCreate resolves it only once.
     */
    int themeResId = -1;
    WebView webView;
    private int pendingRequestCode = -1;
    /**
     * With false, sms and smsto links go through launchExternalIntent and the catch-all branch of
     * handleUrl is skipped. With true, those schemes fall through to the catch-all branch.
     */
    private boolean externalSchemesEnabled = false;
    private boolean isLoading = false;
    /**
     * When false, onCreate leaves WebView geolocation off and every location prompt is denied at
     * once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom-related WebView settings in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Routes each navigation either into the WebView or out to another app. lastUrl holds the last
     * URL handled or attempted, so it can be replayed when about:blank comes through.
     */
    final class UrlHandlingWebViewClient extends WebViewClient {
        String lastUrl;

        private UrlHandlingWebViewClient() {
            this.lastUrl = "";
        }

        /**
         * Records the URI as lastUrl before trying the launch. Any exception, not only a missing
         * activity, returns false, with a toast when errorStringId is nonzero. The callers in
         * handleUrl return true whatever this returns.
         */
        private boolean launchIntent(String action, Uri intentUri, int errorStringId) {
            this.lastUrl = intentUri.toString();
            try {
                Html121154.this.startActivity(new Intent(action, intentUri));
                return true;
            } catch (Exception e) {
                if (errorStringId != 0) {
                    Toast.makeText(Html121154.this.getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return false;
            }
        }

        /**
         * Returns true when the URL is consumed and the WebView must not load it, and false to let
         * the WebView load it. The checks run in order, so for example a mailto link is handled by
         * its own branch and never reaches the externalSchemesEnabled catch-all.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String lastScheme;
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            // The link is consumed whether or not openInternalLink succeeds. On failure only a
            // toast with the display form of the URI is shown.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121154.this, uri)) {
                    Toast.makeText(Html121154.this.getApplicationContext(), Html121154.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Uses the DIAL action, so the dialer opens with the number filled in rather than
                // placing a call, and the URI is normalized first.
                launchIntent("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!Html121154.this.externalSchemesEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (Html121154.this.externalSchemesEnabled) {
                String resolvedUrl = null;
                Uri intentUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = uriString;
                        return false;
                    }
                    // If resolveUri throws, intentUri stays null, which picks the last toast
                    // branch below.
                    intentUri = IntentFactory.resolveUri(uri);
                    resolvedUrl = intentUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), resolvedUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Html121154.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = resolvedUrl;
                    return true;
                } catch (Exception e) {
                }
                // The URL could not be converted or opened: report the failure
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(Html121154.this.getApplicationContext(), Html121154.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                    this.lastUrl = uriString;
                    return true;
                } else if (intentUri != null) {
                    Toast.makeText(Html121154.this.getApplicationContext(), Html121154.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(intentUri)}), Toast.LENGTH_SHORT).show();
                    this.lastUrl = resolvedUrl;
                    return true;
                } else {
                    Toast.makeText(Html121154.this.getApplicationContext(), Html121154.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                    this.lastUrl = uriString;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;
            } else {
                // Blank pages are not loaded; lastUrl is replayed instead. For example, after a
                // mailto link lastUrl is that mailto URI, so it is dispatched again and the mail
                // app is launched. An http lastUrl is reloaded in the WebView.
                if ("about:blank".equalsIgnoreCase(uriString)) {
                    // Re-dispatch the last URL if it used a scheme handled outside the WebView
                    Uri lastUri = Uri.parse(this.lastUrl);
                    boolean handleExternally = false;
                    if (lastUri != null) {
                        lastScheme = lastUri.getScheme();
                        if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                            handleExternally = true;
                        }
                    }
                    if (handleExternally) {
                        handleUrl(view, lastUri);
                    } else {
                        view.loadUrl(this.lastUrl);
                    }
                    return true;
                }
                // Any other URL is remembered and left to the WebView to load.
                this.lastUrl = uriString;
                return false;
            }
        }

        /**
         * Builds the intent through IntentUtils.createIntent with the scheme. On any failure it
         * shows a toast and returns false.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Html121154.this.startActivity(IntentUtils.createIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Html121154.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Reacts only when the failing URL equals currentUrl, so failures of resources with other
         * URLs are ignored. The error page is replaced with about:blank, and the dialog is shown
         * only while the activity is resumed and not finishing.
         */
        private void handleLoadError(final WebView view, String failingUrl) {
            if (Html121154.this.currentUrl != null && Html121154.this.currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (Html121154.this.resumed && !Html121154.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121154.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Reads currentUrl at click time. Loading about:blank did not
                            // overwrite it, because onPageStarted skips that URL.
                            if (Html121154.this.currentUrl != null) {
                                view.loadUrl(Html121154.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, nothing loads, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and above, navigation runs through the same handleUrl logic as the string
            // overload.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps the failed page in currentUrl for retry and refresh.
            if (!url.equals("about:blank")) {
                Html121154.this.currentUrl = url;
            }
            // isLoading is set even if the menu does not exist yet, so onCreateOptionsMenu can
            // show the indicator later.
            Html121154.this.isLoading = true;
            Html121154.this.updateRefreshIcon();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            Html121154.this.isLoading = false;
            if (Html121154.this.refreshMenuItem != null) {
                // Hides the indicator that updateRefreshIcon showed when the page started.
                android.support.v4.view.MenuItemCompat.hideLoading(Html121154.this.refreshMenuItem);
            }
            // Flushes cookies to storage after each page finishes loading.
            CookieSyncManager.getInstance().sync();
            // Clearing history after the blank error page empties the back stack, so the back key
            // falls through to the activity instead of stepping back through the blank page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed WebView is destroyed and the field is nulled, so later uses in this
            // class that check for null skip it. Returning true tells the system the app has
            // handled the loss, so the app process is not killed.
            if (Html121154.this.webView != null) {
                Html121154.this.webView.destroy();
                Html121154.this.webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Answers the page's location prompts and storage quota requests.
     */
    final class GeoWebChromeClient extends WebChromeClient {
        private GeoWebChromeClient() {
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            if (Html121154.this.geolocationEnabled) {
                // Allows the origin when both permissions are already granted. Passing false for
                // retain means the page is asked again next time.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121154.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Html121154.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Parked so the dialog or onRequestPermissionsResult can answer the prompt later.
                Html121154.this.pendingGeoCallback = callback;
                Html121154.this.pendingGeoOrigin = origin;
                // Shows an explanation dialog first when the system says a rationale is due;
                // otherwise it requests the permissions directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html121154.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Html121154.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // The request code 1 must match the check in
                                // onRequestPermissionsResult.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Html121154.this.pendingGeoCallback.invoke(Html121154.this.pendingGeoOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html121154.this, Html121154.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Cancelling the dialog, for example with the back key, denies the prompt just
                    // as the negative button does, so the page is not left waiting.
                    new android.support.v7.app.AlertDialog.Builder(Html121154.this).setMessage(Html121154.this.getString(R.string.location_permission_request)).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            Html121154.this.pendingGeoCallback.invoke(Html121154.this.pendingGeoOrigin, false, false);
                        }
                    }).create().show();
                    return;
                } else {
                    ActivityCompat.requestPermissions(Html121154.this, Html121154.locationPermissions, 1);
                    return;
                }
            }
            // Reached only when geolocation is disabled, so the prompt is denied.
            callback.invoke(origin, false, false);
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, an estimate of 5 MB gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    // Calls a WebView lifecycle method by name, ignoring it if unavailable
    private void invokeWebViewMethod(String methodName) {
        // Does nothing after the WebView has been destroyed. An exception thrown by the called
        // method itself is swallowed as well.
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    /**
     * Only turns the loading indicator on; onPageFinished turns it off.
     */
    protected final void updateRefreshIcon() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshMenuItem);
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is resolved only if no earlier step has set it already.
        if (this.themeResId == -1) {
            this.themeResId = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121154_activity_title);
        // Created before any page loads, because onPause, onResume and onPageFinished all call
        // getInstance.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new GeoWebChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new UrlHandlingWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Points the WebView database at the app's own databases directory, built from the package
        // name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // On API 21 and above, mixed content is loaded in compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are allowed for this WebView.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        // Turns plugins on for API levels above 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download opens a VIEW intent with the server's MIME type. If no app handles that type,
        // the URL is opened in the browser instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html121154.this.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    IntentUtils.openInBrowser(Html121154.this.webView.getContext(), url);
                }
            }
        });
        String targetPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            targetPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        // A page named in the intent always wins over saved state. Without one, a recreated
        // activity restores its history, and a fresh start loads the default page from resources.
        if (targetPage == null || targetPage.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Html121154_webview_content));
            }
        } else {
            this.webView.loadUrl("file:///android_asset/Html121154" + targetPage);
        }
        // Loads the content ad into its layout, and onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121154_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // A load that started before the menu existed could not show the indicator then, so it is
        // shown here.
        this.refreshMenuItem = menu.findItem(R.id.refresh);
        if (this.isLoading) {
            updateRefreshIcon();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (this.webView != null) {
            // Reloads currentUrl rather than calling reload(), because after an error the WebView
            // is showing about:blank and reload() would reload that blank page.
            if (this.currentUrl != null) {
                this.webView.loadUrl(this.currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and reaches the activity only when no history is
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie syncing and marks the activity as not resumed, so error
        // dialogs are suppressed.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Fills the bundle that onCreate passes to restoreState when no page is named in the
            // intent.
            this.webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers only request code 1 while a prompt is pending; any other result goes to the
        // superclass.
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            boolean grantedAll = false;
            // Access is granted only if results came back and every one is PERMISSION_GRANTED.
            // An empty result, as from a cancelled request, denies it.
            if (grantResults.length > 0) {
                int length = grantResults.length;
                int i = 0;
                // Stops at the first result that is not granted. For results {GRANTED, DENIED}, i
                // stops at 1 while length is 2, so access is denied.
                while (i < length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    i++;
                }
                grantedAll = i == length;
            }
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, grantedAll, false);
            // Cleared so a later result cannot answer the same prompt again.
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
