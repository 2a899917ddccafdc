/*
 * Shows an HTML archive in a WebView and routes the links it meets. onCreate configures the
 * WebView and picks the first page: a packaged asset named by the launching intent, the saved
 * state, or a URL from resources. ArchiveWebViewClient decides, link by link, whether the WebView
 * loads a URL or an app is launched, and it keeps lastUrl so a blank page can replay the previous
 * link. ArchiveChromeClient answers geolocation prompts, parking the WebView callback in
 * pendingGeoCallback and pendingGeoOrigin until a dialog or onRequestPermissionsResult answers it.
 * Lifecycle methods keep resumed, loading and currentUrl current, and the error dialog and refresh
 * action read them.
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

public class Html121132 extends AndromoActivity {
    /**
     * Requested together under request code 1, and onRequestPermissionsResult grants only when
     * every returned result is granted.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Static, so one checker is shared by every instance; isParentReachable consults it.
     */
    private static AndromoActivity.ParentChecker navHelper = new AndromoActivity.ParentChecker();

    /**
     * Answers WebView storage-quota requests and mediates geolocation prompts against Android
     * runtime permissions.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        private ArchiveChromeClient() {
        }

        public final void onExceededDatabaseQuota(String dbKey, String dbName, long dbLimit, long spaceRemaining, long dbSize, WebStorage.QuotaUpdater dbQuotaUpdater) {
            // The new quota is twice the remaining space: with 1,000 bytes remaining the quota
            // becomes 2,000.
            dbQuotaUpdater.updateQuota(2 * spaceRemaining);
        }

        /**
         * Three outcomes: geolocation off denies at once; both permissions held allows at once;
         * otherwise the answer is deferred to a dialog or the system prompt. The third argument,
         * false, asks the WebView not to retain the decision.
         */
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (Html121132.this.geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121132.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Html121132.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Parked so the dialog listeners or onRequestPermissionsResult can answer later; a
                // new prompt replaces any callback still waiting here.
                Html121132.this.pendingGeoCallback = callback;
                Html121132.this.pendingGeoOrigin = origin;
                // Explains first only when Android says a rationale should be shown for either
                // permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html121132.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Html121132.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String message = Html121132.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // A negative answer denies at once, and a positive answer asks the
                            // system.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Html121132.this.pendingGeoCallback.invoke(Html121132.this.pendingGeoOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request code 1 is the code onRequestPermissionsResult checks
                                    // before answering the parked callback.
                                    ActivityCompat.requestPermissions(Html121132.this, Html121132.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Dismissing the dialog without pressing a button also answers with a denial,
                    // so the parked callback still gets a reply.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            Html121132.this.pendingGeoCallback.invoke(Html121132.this.pendingGeoOrigin, false, false);
                        }
                    };
                    // OK and Cancel share clickListener, which tells them apart by the button
                    // constant.
                    new android.support.v7.app.AlertDialog.Builder(Html121132.this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
                    return;
                }
                // No rationale needed: the system prompt is shown directly and its answer arrives
                // in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Html121132.this, locationPermissions, 1);
                return;
            }
            // Geolocation is off for this activity, so every origin is refused.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Decides for each navigation whether the WebView loads it, and shows a retry dialog when the
     * current page fails.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * The URL most recently handled or passed to the WebView; read when about:blank asks to
         * replay it.
         */
        String lastUrl = "";

        private ArchiveWebViewClient() {
        }

        /**
         * Acts only when the failing URL is the page recorded in currentUrl, so failures of other
         * URLs are ignored. Loading about:blank replaces the error page, and because onPageStarted
         * skips about:blank, currentUrl still names the failed page for Retry. The dialog is built
         * only while the activity is resumed and not finishing.
         */
        private void showConnectionErrorDialog(final WebView view, String url) {
            if (Html121132.this.currentUrl != null && Html121132.this.currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (Html121132.this.resumed && !Html121132.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121132.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int id) {
                            if (Html121132.this.currentUrl != null) {
                                view.loadUrl(Html121132.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Records the URI in lastUrl before launching; any exception from building or starting the
         * intent shows a toast and returns false.
         */
        private boolean launchUriIntent(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                Html121132.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Html121132.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the URL is consumed here and false when the WebView should load it.
         * Internal links are tested first, then the schemes in a fixed order; sms and smsto are
         * launched only while handleExternalSchemes is false, otherwise they fall through to the
         * generic branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String value = uri.toString();
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121132.this, uri)) {
                    Toast.makeText(Html121132.this.getApplicationContext(), Html121132.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                // lastUrl is updated even when opening the internal link failed.
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // DIAL opens the dialer with the number filled in rather than placing the call.
                launchIntentWithFallback("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!Html121132.this.handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else {
                // Web URIs go back to the WebView; any other scheme is converted by
                // IntentFactory.resolveUri and handed to a browser.
                if (Html121132.this.handleExternalSchemes) {
                    String fallbackUrl = null;
                    Uri fallbackUri = null;
                    try {
                        if (UriUtils.isWebUri(uri)) {
                            this.lastUrl = value;
                            return false;
                        }
                        // If resolving throws, the outer catch leaves fallbackUri null and the
                        // toast below names the original URI instead.
                        fallbackUri = IntentFactory.resolveUri(uri);
                        fallbackUrl = fallbackUri.toString();
                        try {
                            try {
                                IntentUtils.openInBrowser(view.getContext(), fallbackUrl);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(Html121132.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            // Reached even after the ActivityNotFoundException toast, so the URL
                            // still counts as handled.
                            this.lastUrl = fallbackUrl;
                            return true;
                        } catch (Exception e) {
                            // opening failed: report it below
                        }
                    } catch (Exception e) {
                        // the fallback could not be built: report it below
                    }
                    Context applicationContext;
                    Html121132 activity;
                    Object[] formatArgs;
                    // Failure toast: a web URI is trimmed for display, a resolved fallback is
                    // named if one was built, otherwise the raw URI is shown.
                    if (UriUtils.isWebUri(uri)) {
                        applicationContext = Html121132.this.getApplicationContext();
                        activity = Html121132.this;
                        formatArgs = new Object[]{UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))};
                    } else {
                        if (fallbackUri != null) {
                            Toast.makeText(Html121132.this.getApplicationContext(), Html121132.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
                            this.lastUrl = fallbackUrl;
                            return true;
                        }
                        applicationContext = Html121132.this.getApplicationContext();
                        activity = Html121132.this;
                        formatArgs = new Object[]{UriUtils.toDisplayString(uri)};
                    }
                    Toast.makeText(applicationContext, activity.getString(R.string.failed_to_open_url, formatArgs), Toast.LENGTH_SHORT).show();
                    this.lastUrl = value;
                    return true;
                } else if ("file:///android_asset/webkit/".equals(value)) {
                    return false;
                } else {
                    // A blank page replays lastUrl: if it used one of the listed app schemes it
                    // goes through handleUrl again, otherwise the WebView reloads it. For example,
                    // lastUrl tel:123 reopens the dialer, while an https URL is loaded again.
                    if ("about:blank".equalsIgnoreCase(value)) {
                        // Replay the previous URL: external schemes are handled again, anything else is reloaded
                        boolean previousIsExternal = false;
                        Uri previousUri = Uri.parse(this.lastUrl);
                        if (previousUri != null) {
                            String previousScheme = previousUri.getScheme();
                            if ("andromo".equals(previousScheme) || "tel".equals(previousScheme) || "mailto".equals(previousScheme) || "geo".equals(previousScheme) || "market".equals(previousScheme) || "vnd.youtube".equals(previousScheme) || "sms".equals(previousScheme) || "smsto".equals(previousScheme)) {
                                previousIsExternal = true;
                            }
                        }
                        if (previousIsExternal) {
                            handleUrl(view, previousUri);
                        } else {
                            view.loadUrl(this.lastUrl);
                        }
                        return true;
                    }
                    // Any other URL is loaded by the WebView and remembered.
                    this.lastUrl = value;
                    return false;
                }
            }
        }

        /**
         * Records the URI in lastUrl first; if starting the activity throws, a toast with
         * fallbackStringId is shown unless the id is 0, and false is returned.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int fallbackStringId) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Html121132.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (fallbackStringId != 0) {
                    Toast.makeText(Html121132.this.getApplicationContext(), fallbackStringId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        public final void onLoadResource(WebView view, String url) {
        }

        /**
         * Clears the loading flag and indicator and syncs cookies. After about:blank the whole
         * history is cleared, so Back no longer steps into the blank page or the pages before it
         * and onKeyDown falls through to leaving the activity.
         */
        public final void onPageFinished(WebView view, String url) {
            Html121132.this.loading = false;
            if (Html121132.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(Html121132.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * about:blank does not overwrite currentUrl, so refresh and Retry reload the real page
         * instead of the blank one.
         */
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                Html121132.this.currentUrl = url;
            }
            Html121132.this.loading = true;
            Html121132.this.showLoadingIndicator();
        }

        /**
         * Older error callback; both overloads pass the failing URL to the same dialog check.
         */
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showConnectionErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The request URL is compared with currentUrl, so a failed resource that is not the
            // current page shows no dialog.
            showConnectionErrorDialog(view, request.getUrl().toString());
        }

        /**
         * Returning true reports the renderer loss as handled; the destroyed WebView is dropped,
         * and the methods that reach it through the field check for null first.
         */
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Html121132.this.webView != null) {
                Html121132.this.webView.destroy();
                Html121132.this.webView = null;
            }
            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer callback with a request object; both overloads share handleUrl.
            return handleUrl(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
    }

    /**
     * -1 means not yet resolved; onCreate resolves it once.
     */
    int themeId = -1;
    /**
     * Main page URL, set in onPageStarted for every URL but about:blank; read by refresh and the
     * error dialog.
     */
    private String currentUrl;
    WebView webView;
    private int savedId = -1;
    /**
     * Not reassigned in this class, so handleUrl launches sms and smsto links and skips the
     * generic external-scheme branch.
     */
    private boolean handleExternalSchemes = false;
    /**
     * Tracks whether a page is loading, so a menu created mid-load can show the indicator.
     */
    private boolean loading = false;
    MenuItem refreshItem;
    /**
     * Not reassigned here; gates both the WebView geolocation setting and the prompt handling.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives all the zoom-related WebView settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Set together with pendingGeoOrigin while a geolocation answer is outstanding, and cleared
     * once onRequestPermissionsResult answers.
     */
    private android.webkit.GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * True between onResume and onPause; the connection error dialog is shown only while it is
     * set.
     */
    private boolean resumed;

    /**
     * Rejects any page whose decoded path has a ".." segment. For "/%2e%2e/x.html" the decoded
     * path "Html121132/../x.html" splits into a ".." segment, so it returns false; backslashes are
     * turned into slashes first so they split too.
     */
    private static boolean isAssetPage(String page) {
        String path = Uri.decode("Html121132" + page).replace('\\', '/');
        for (String segment : path.split("/")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls a public no-argument WebView method by name through reflection; a missing method or a
     * failed call is ignored, and nothing happens without a WebView.
     */
    private void callWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has set refreshItem.
     */
    protected final void showLoadingIndicator() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121132_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return navHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        String data;
        super.onCreate(savedInstanceState);
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121132_activity_title);
        // Created here before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ArchiveChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new ArchiveWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept under the app's own databases directory.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // Both calls exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        // Plugin state is set only above API level 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // On-screen zoom buttons are hidden, so zoom, when enabled, works by gesture alone.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is first offered to an app that can view the URL with its MIME type. If none
        // is found, IntentUtils.openInBrowser opens the URL.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html121132.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(Html121132.this.webView.getContext(), url);
                }
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            data = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        } else {
            data = "";
        }
        // An extra that fails isAssetPage is treated as absent rather than loaded.
        if (data == null || data.equals("") || !isAssetPage(data)) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Html121132_webview_content));
            }
        } else {
            this.webView.loadUrl("file:///android_asset/Html121132" + data);
        }
        // Fills the content ad area of the layout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu can be created after a page has started loading, so the loading flag is checked
        // here to show the indicator.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back steps through the WebView history first and leaves the
     * activity only when there is none.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    /**
     * Refresh prefers currentUrl over reload, so after an error has replaced the page with
     * about:blank it reloads the failed page, not the blank one.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (this.webView != null) {
                if (this.currentUrl != null) {
                    this.webView.loadUrl(this.currentUrl);
                } else {
                    this.webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the WebView, stops cookie syncing and clears resumed so no error dialog is shown
     * while the activity is paused.
     */
    public void onPause() {
        super.onPause();
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    /**
     * Handles only request code 1 while a geolocation answer is pending; anything else goes to the
     * superclass. Location is granted only if the results are non-empty and all granted, so an
     * empty result denies it. The pending fields are then cleared, so a repeated result passes to
     * the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean granted = false;
        if (grantResults.length > 0) {
            granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    /**
     * Resumes the WebView and cookie syncing, and sets resumed so error dialogs may show again.
     */
    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    /**
     * The saved WebView state is restored in onCreate only when no navigation page was requested.
     */
    public void onSaveInstanceState(Bundle outState) {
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

    /**
     * The layout must supply the webView1 and contentAdLayout views that onCreate looks up.
     */
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }
}
