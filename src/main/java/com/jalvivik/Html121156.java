/*
 * Hosts one WebView screen that loads either an asset page named by the launching intent, the
 * WebView state saved earlier, or a default page from a string resource. onCreate sets up
 * JavaScript, storage, cookies and zoom, then installs PageWebViewClient for navigation and
 * ChromeWebViewClient for quota and location prompts. PageWebViewClient keeps ordinary links in
 * the WebView and hands phone, message, mail, map, store and video links to other apps through
 * intents, showing a toast when that fails. Its page callbacks keep currentUrl and pageLoading
 * current, and the refresh menu item and the connection-error dialog read both fields. A location
 * prompt waits in the pending callback and origin fields until onRequestPermissionsResult answers
 * it.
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

import java.lang.reflect.InvocationTargetException;

/**
 * Screen whose toolbar, analytics labels and parent lookup are supplied to the base activity
 * through the small overrides below.
 */
public class Html121156 extends AndromoActivity {

    /**
     * Shared by every instance; isParentReachable asks it about this activity under the "material"
     * key.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
    /**
     * Both permissions are requested together, and onRequestPermissionsResult grants location only
     * when every returned entry is granted.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    int themeId;
    WebView webView;
    private String currentUrl;
    /**
     * When true, handleUrlOverride skips its sms/smsto branch and sends any non-web link to a
     * browser intent; the only assignment in this class sets it false.
     */
    private boolean customSchemeHandling;
    MenuItem refreshMenuItem;
    /**
     * Set together with pendingGeolocationOrigin when a location prompt cannot be answered at
     * once; onRequestPermissionsResult answers it and then clears both.
     */
    private GeolocationPermissions.Callback pendingGeolocationCallback;
    private String pendingGeolocationOrigin;
    /**
     * Read by onCreate to turn on WebView geolocation and by the prompt handler to decide whether
     * to grant or deny; the constructor sets it false.
     */
    private boolean geolocationEnabled;
    /**
     * True from onPageStarted until onPageFinished, so a menu created in the middle of a load can
     * still show the spinner.
     */
    private boolean pageLoading;
    /**
     * True only between onResume and onPause; handleLoadError shows its dialog only while this is
     * true.
     */
    private boolean resumed;
    private int unusedIndex;
    /**
     * One flag that drives five zoom and viewport settings in onCreate, so they are always
     * switched on or off together.
     */
    private boolean zoomEnabled;

    public Html121156() {
        // -1 marks themeId as not yet resolved; onCreate fills it from ThemeResolver.
        this.themeId = -1;
        this.unusedIndex = -1;
        this.customSchemeHandling = false;
        this.pageLoading = false;
        this.geolocationEnabled = false;
        this.zoomEnabled = true;
        this.pendingGeolocationCallback = null;
        this.pendingGeolocationOrigin = null;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it through reflection. A
     * missing method, or an exception thrown inside it, is swallowed, so pause and resume
     * forwarding never fails. After renderer loss sets webView to null, this does nothing.
     */
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(this.webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the refresh item; a page that starts
     * earlier is caught up through the pageLoading check there.
     */
    protected final void startRefreshIndicator() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshMenuItem);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.jalvivik.R.string.Html121156_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.jalvivik.R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The answer comes from the shared helper, given this activity and the "material" key.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Empty, or null when the intent lacks the extra; the check below treats both as "no
        // starting page".
        String starterPage = "";
        super.onCreate(savedInstanceState);
        // The value is resolved only when it is still the -1 set in the constructor.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(com.jalvivik.R.string.Html121156_activity_title);
        // The sync manager must exist before onResume, onPause and onPageFinished call getInstance
        // on it.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(com.jalvivik.R.id.webView1);
        this.webView.setWebChromeClient(new ChromeWebViewClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The storage path is built from the package name; for package com.jalvivik it becomes
        // /data/data/com.jalvivik/databases/.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies exist only from API 21, so older devices skip
        // both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        // The plugin setting is applied only above API 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom stays on while the on-screen zoom buttons stay hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download opens in an app that handles its URL and MIME type; when no app is found, the
        // URL goes to the browser instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html121156.this.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    IntentUtils.openInBrowser(Html121156.this.webView.getContext(), url);
                }
            }
        });
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            starterPage = currentIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        // Load precedence: a named asset page first, then restored WebView state after recreation,
        // then the default page from resources.
        if (starterPage == null || starterPage.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(com.jalvivik.R.string.Html121156_webview_content));
            }
        } else {
            this.webView.loadUrl("file:///android_asset/Html121156" + starterPage);
        }
        // onDelayedAdLoad repeats this same call, which places an ad in the content ad layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(com.jalvivik.R.id.contentAdLayout),
                com.jalvivik.ads.AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jalvivik.R.menu.webview_options_menu, menu);
        // Kept so page callbacks can show or hide the loading spinner on this item.
        this.refreshMenuItem = menu.findItem(com.jalvivik.R.id.refresh);
        // Catches up on a load that began before the menu existed.
        if (this.pageLoading) {
            startRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(com.jalvivik.R.id.contentAdLayout),
                com.jalvivik.ads.AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and falls through to the activity
        // only when there is nothing to go back to.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the key, so the activity stays open while the WebView still has
        // history.
        this.webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; every other item goes to the base activity.
        if (item.getItemId() != com.jalvivik.R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            // currentUrl never holds about:blank, so after a failed load refresh tries the failed
            // address again instead of the blank page; reload() is used only before any page has
            // started.
            if (this.currentUrl != null) {
                this.webView.loadUrl(this.currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView timers and media are paused along with cookie syncing while the screen is
        // hidden.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Stops handleLoadError from showing dialogs while the activity is not in the foreground.
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionsGranted = false;
        // Only request code 1 with a waiting prompt is handled here; any other result goes to the
        // base activity.
        if (requestCode != 1 || this.pendingGeolocationCallback == null || this.pendingGeolocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Location is granted only when the result array is non-empty and every entry is
        // granted; an empty array counts as denied.
        if (grantResults.length > 0) {
            int i = 0;
            int length = grantResults.length;
            while (true) {
                if (i >= length) {
                    permissionsGranted = true;
                    break;
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    break;
                } else {
                    i++;
                }
            }
        }
        // For example, grantResults {GRANTED, DENIED} stops the loop at index 1 with
        // permissionsGranted false. Passing false for retain means WebView asks again next time,
        // and clearing the pair keeps a later result from answering the same prompt twice.
        this.pendingGeolocationCallback.invoke(this.pendingGeolocationOrigin, permissionsGranted, false);
        this.pendingGeolocationCallback = null;
        this.pendingGeolocationOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView resumes first, then cookie syncing restarts.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Stores the back/forward list that onCreate restores when no starting page was
            // passed.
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
        // The layout must contain webView1 and contentAdLayout, since onCreate looks up both.
        setContentView(com.jalvivik.R.layout.webview_main);
    }

    /**
     * Decides for each navigation whether the WebView loads it or another app handles it. lastUrl
     * holds the most recent link handled, so a later about:blank can replay it.
     */
    final class PageWebViewClient extends WebViewClient {
        String lastUrl;

        private PageWebViewClient() {
            this.lastUrl = "";
        }

        /**
         * Builds a scheme-specific intent through IntentUtils and starts it. Any exception shows
         * the generic toast and returns false, but the caller still reports the link as handled.
         */
        private boolean openExternalUri(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Intent externalIntent = IntentUtils.createIntent(uri, scheme);
                Html121156.this.startActivity(externalIntent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Html121156.this.getApplicationContext(), com.jalvivik.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Starts a plain intent with the given action and URI. A failureMessage of 0 means fail
         * without a toast; otherwise the given string resource is shown.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int failureMessage) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Html121156.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (failureMessage != 0) {
                    Toast.makeText(Html121156.this.getApplicationContext(), failureMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself and false to let it load.
         * Checks run in order: internal links, tel, sms/smsto, mailto, geo, market, vnd.youtube,
         * the custom-scheme branch, the bundled webkit page, about:blank, and finally ordinary
         * URLs.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // Internal links are always consumed, even when opening fails; the toast names the
            // link that could not be opened.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121156.this, uri)) {
                    Toast.makeText(Html121156.this.getApplicationContext(),
                            Html121156.this.getString(com.jalvivik.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // Phone numbers are normalized and rebuilt first, then passed to the dialer rather
                // than called directly.
                launchIntentWithFallback("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432),
                        com.jalvivik.R.string.dialer_not_available);
                return true;
            }
            // With custom handling on, sms links skip this branch and reach the custom branch
            // below.
            if (!Html121156.this.customSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418),
                        com.jalvivik.R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418),
                        com.jalvivik.R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432),
                        com.jalvivik.R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383),
                        com.jalvivik.R.string.no_app_found_to_open_url);
                return true;
            }
            // Web URIs still load in the WebView; any other URI is resolved and sent to the
            // browser. A labeled break jumps to the toast code when resolving fails.
            if (Html121156.this.customSchemeHandling) {
                String externalUrl = null;
                Uri externalUri = null;
                openExternally:
                {
                    try {
                        if (UriUtils.isWebUri(uri)) {
                            this.lastUrl = url;
                            return false;
                        }
                        externalUri = IntentFactory.resolveUri(uri);
                        externalUrl = externalUri.toString();
                    } catch (Exception e) {
                        // externalUri stays null if resolveUri threw; it is set if only the
                        // toString call threw, which selects the second toast below.
                        break openExternally;
                    }
                    try {
                        try {
                            // A missing browser only shows a toast; the link still counts as
                            // handled.
                            IntentUtils.openInBrowser(view.getContext(), externalUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Html121156.this.getApplicationContext(),
                                    com.jalvivik.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = externalUrl;
                        return true;
                    } catch (Exception e) {
                    }
                }
                // Opening the link outside the app failed: report which address could not be opened
                if (UriUtils.isWebUri(uri)) {
                    // The display form of a web URI is trimmed before it goes into the toast.
                    Toast.makeText(Html121156.this.getApplicationContext(),
                            Html121156.this.getString(com.jalvivik.R.string.failed_to_open_url,
                                    UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (externalUri != null) {
                    Toast.makeText(Html121156.this.getApplicationContext(),
                            Html121156.this.getString(com.jalvivik.R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                    // A resolved URI that failed to open still consumes the link and becomes the
                    // link to replay.
                    this.lastUrl = externalUrl;
                    return true;
                } else {
                    Toast.makeText(Html121156.this.getApplicationContext(),
                            Html121156.this.getString(com.jalvivik.R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = url;
                return true;
            }
            // The bundled webkit asset page is always loaded by the WebView itself.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            // A blank page replays the last link: external schemes are handled again, others are reloaded
            if ("about:blank".equalsIgnoreCase(url)) {
                Uri previousUri = Uri.parse(this.lastUrl);
                boolean externalScheme = false;
                if (previousUri != null) {
                    String previousScheme = previousUri.getScheme();
                    externalScheme = "andromo".equals(previousScheme) || "tel".equals(previousScheme)
                            || "mailto".equals(previousScheme) || "geo".equals(previousScheme)
                            || "market".equals(previousScheme) || "vnd.youtube".equals(previousScheme)
                            || "sms".equals(previousScheme) || "smsto".equals(previousScheme);
                }
                if (externalScheme) {
                    // Re-runs the previous external link through the same branches; that link is
                    // not about:blank, so this runs only one level deep.
                    handleUrlOverride(view, previousUri);
                } else {
                    view.loadUrl(this.lastUrl);
                }
                return true;
            }
            // Ordinary links are remembered and left for the WebView to load.
            this.lastUrl = url;
            return false;
        }

        /**
         * Reacts only when the failed URL is the main page in currentUrl, so errors from images or
         * scripts are ignored. The page becomes blank, and a retry dialog appears only while the
         * activity is in the foreground and not finishing.
         */
        private void handleLoadError(WebView view, String url) {
            if (Html121156.this.currentUrl != null && Html121156.this.currentUrl.equals(url)) {
                // Loading the blank page makes onPageFinished clear the history, so the back key
                // cannot return to the failed page.
                view.loadUrl("about:blank");
                if (Html121156.this.resumed && !Html121156.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Html121156.this);
                    alertBuilder.setTitle("No Internet connection");
                    alertBuilder.setMessage("Please check your connection and try again.");
                    alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Html121156.this.currentUrl != null) {
                                // currentUrl still holds the failed address, because onPageStarted
                                // skips about:blank.
                                view.loadUrl(Html121156.this.currentUrl);
                            }
                        }
                    });
                    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.create().show();
                }
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed and never loaded.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            // Both overloads pass their URL to handleUrlOverride, so older and newer API levels
            // follow the same rules.
            boolean swallow = handleUrlOverride(view, uri);
            return swallow;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            boolean swallow = handleUrlOverride(view, uri);
            return swallow;
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failedUrl) {
            handleLoadError(view, failedUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The request URL is compared against currentUrl, as in the older overload.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Html121156.this.webView == null) {
                return true;
            }
            Html121156.this.webView.destroy();
            Html121156.this.webView = null;
            return true;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped, so after an error currentUrl still names the page that
            // failed.
            if (!url.equals("about:blank")) {
                Html121156.this.currentUrl = url;
            }
            Html121156.this.pageLoading = true;
            // The spinner appears only if the menu already exists; onCreateOptionsMenu covers the
            // other case.
            Html121156.this.startRefreshIndicator();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            Html121156.this.pageLoading = false;
            if (Html121156.this.refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(Html121156.this.refreshMenuItem);
            }
            // Cookies are written to storage after every finished page.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing history here means onKeyDown finds nothing to go back to after an error
                // page.
                view.clearHistory();
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Handles storage quota growth and location prompts from page scripts.
     */
    final class ChromeWebViewClient extends WebChromeClient {
        private ChromeWebViewClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so a 5 MB estimate yields a 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (Html121156.this.geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121156.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Html121156.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    // Both permissions are already held, so the origin is granted at once without
                    // storing anything.
                    callback.invoke(origin, true, false);
                    return;
                }
                // Kept until the user or the system answers, because the callback must be invoked
                // later.
                Html121156.this.pendingGeolocationCallback = callback;
                Html121156.this.pendingGeolocationOrigin = origin;
                // When the system says an explanation is needed, a dialog appears first; otherwise
                // the permission request goes straight out below.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html121156.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Html121156.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The negative button denies the origin; the positive button asks the
                            // system for the permissions with request code 1.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Html121156.this.pendingGeolocationCallback.invoke(Html121156.this.pendingGeolocationOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Same request code that onRequestPermissionsResult accepts.
                                    ActivityCompat.requestPermissions(Html121156.this, Html121156.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder locationDialog = new android.support.v7.app.AlertDialog.Builder(Html121156.this)
                            .setMessage(Html121156.this.getString(com.jalvivik.R.string.location_permission_request))
                            .setPositiveButton(android.R.string.ok, rationaleListener)
                            .setNegativeButton(android.R.string.cancel, rationaleListener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    // Dismissing the dialog denies the origin, just as the cancel
                                    // button does.
                                    Html121156.this.pendingGeolocationCallback.invoke(Html121156.this.pendingGeolocationOrigin, false, false);
                                }
                            });
                    locationDialog.create().show();
                    return;
                }
                // No explanation is needed, so the permissions are requested directly.
                ActivityCompat.requestPermissions(Html121156.this, Html121156.locationPermissions, 1);
            } else {
                // Location is turned off for this screen, so every origin is denied and nothing is
                // stored.
                callback.invoke(origin, false, false);
            }
        }
    }
}
