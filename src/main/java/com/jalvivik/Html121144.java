/*
 * Shows web content in a WebView, loading either an asset page named by an intent extra or a
 * default address from resources, and handles the page's links, load errors, downloads and
 * location requests. NavigationWebViewClient decides for each navigation whether the WebView loads
 * it or another app handles it. It records lastUrl so a blank page can replay the last action, and
 * currentUrl so refresh and Retry can reload the page. GeolocationChromeClient answers location
 * prompts, parking the callback and origin in activity fields until onRequestPermissionsResult
 * resolves them under request code 1. Lifecycle methods pause and resume the WebView and cookie
 * syncing, and save and restore its history.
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

/**
 * Activity around a single WebView, with a refresh menu item, Back key stepping through page
 * history and a content ad slot filled on create and on delayed ad load.
 */
public class Html121144 extends AndromoActivity {

    /**
     * Chrome client that sizes the page's database quota and answers geolocation prompts, talking
     * to the activity through its fields.
     */
    final class GeolocationChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is always twice the page's estimate, whatever is already used; an
            // estimate of 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // When geolocationEnabled is false, every request falls through to the denial at the
            // end of this method.
            if (Html121144.this.geolocationEnabled) {
                // Both location permissions must be granted before the
                // origin is allowed. The last argument is false, so the grant is not retained.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121144.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Html121144.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Remember the request so it can be answered once the permission result arrives
                Html121144.this.geoCallback = callback;
                Html121144.this.geoOrigin = origin;
                // If the system says an explanation is due for either permission, a dialog comes
                // first; otherwise the system prompt is shown straight away.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html121144.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Html121144.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String message = Html121144.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // The negative button denies the page's request. The positive
                                // button asks for the permissions with request code 1, which
                                // onRequestPermissionsResult checks for.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Html121144.this.geoCallback.invoke(Html121144.this.geoOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html121144.this, Html121144.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Cancelling the dialog denies the request the same way as the negative
                    // button, so the page always gets an answer.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121144.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Html121144.this.geoCallback.invoke(Html121144.this.geoOrigin, false, false);
                        }
                    });
                    builder.create().show();
                    return;
                }
                // This uses the same request code 1 as the dialog path, so both are answered in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Html121144.this, locationPermissions, 1);
                return;
            }
            // With geolocation turned off the origin is refused and the refusal is not remembered.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Routes every navigation of the WebView and turns main-page load failures into a blank page
     * with a retry dialog.
     */
    final class NavigationWebViewClient extends WebViewClient {
        /**
         * The last URL this client handled or launched, starting empty; the about:blank branch of
         * handleUrl replays it.
         */
        String lastUrl = "";

        NavigationWebViewClient() {
        }

        /**
         * Only a failure of the page in currentUrl is acted on, so failed images or scripts on
         * that page do not blank it.
         */
        private void handleLoadError(final WebView view, String url) {
            if (Html121144.this.currentUrl != null && Html121144.this.currentUrl.equals(url)) {
                // Loading about:blank leaves currentUrl unchanged, because onPageStarted skips
                // that address, so Retry and refresh still reach the failed page.
                view.loadUrl("about:blank");
                // The dialog is shown only while the activity is in the foreground and not
                // finishing; otherwise the page just stays blank.
                if (Html121144.this.isResumed && !Html121144.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121144.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Html121144.this.currentUrl != null) {
                                // This reloads the page that failed, since currentUrl still holds
                                // it.
                                view.loadUrl(Html121144.this.currentUrl);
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

        /**
         * Records the URI in lastUrl before trying, so a later blank page can replay it even if
         * the launch fails; the type passed in is the URI scheme. Returns false after a toast when
         * no activity can take the intent.
         */
        private boolean launchIntent(Uri uri, String type) {
            this.lastUrl = uri.toString();
            try {
                Html121144.this.startActivity(IntentUtils.createIntent(uri, type));
                return true;
            } catch (Exception e) {
                Toast.makeText(Html121144.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Like launchIntent, but builds a plain intent from the given action. A failMessage of 0
         * suppresses the toast.
         */
        private boolean startIntentWithAction(String action, Uri uri, int failMessage) {
            this.lastUrl = uri.toString();
            try {
                Html121144.this.startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (failMessage != 0) {
                    Toast.makeText(Html121144.this.getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself, because another app took it
         * or it was dropped, and false to let the WebView load it. Checks run in a fixed order:
         * internal links, tel, sms and smsto, mailto, geo, market, vnd.youtube, then the
         * external-handler or in-app branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            Uri externalUri = null;
            // The result is true even when opening fails, so the WebView never tries to render an
            // internal link.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121144.this, uri)) {
                    Toast.makeText(Html121144.this.getApplicationContext(), Html121144.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // DIAL only opens the dialer with the number filled in; the user still has to
                // place the call.
                startIntentWithAction("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                // With the external handler on, sms and smsto links skip this and reach the
                // external-handler branch below.
                if (!Html121144.this.useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    launchIntent(IntentFactory.buildUri(uri, 5432), scheme);
                    return true;
                }
                if ("mailto".equals(scheme)) {
                    startIntentWithAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                }
                if ("geo".equals(scheme)) {
                    startIntentWithAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                }
                if ("market".equals(scheme)) {
                    startIntentWithAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                }
                if ("vnd.youtube".equals(scheme)) {
                    startIntentWithAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                }
                // In external-handler mode, web URIs stay in the WebView and every other scheme is
                // resolved and sent to a browser.
                if (Html121144.this.useExternalHandler) {
                    String externalUrl = null;
                    try {
                        if (UriUtils.isWebUri(uri)) {
                            this.lastUrl = uriString;
                            return false;
                        }
                        // externalUri is set before it is used, so the catch block can tell
                        // whether resolving succeeded before the failure.
                        externalUri = IntentFactory.resolveUri(uri);
                        externalUrl = externalUri.toString();
                        try {
                            IntentUtils.openInBrowser(view.getContext(), externalUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Html121144.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = externalUrl;
                        return true;
                    } catch (Exception e) {
                        if (UriUtils.isWebUri(uri)) {
                            Toast.makeText(Html121144.this.getApplicationContext(), Html121144.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                        } else {
                            if (externalUri != null) {
                                Toast.makeText(Html121144.this.getApplicationContext(), Html121144.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(externalUri)}), Toast.LENGTH_SHORT).show();
                                this.lastUrl = externalUrl;
                                return true;
                            }
                            Toast.makeText(Html121144.this.getApplicationContext(), Html121144.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = uriString;
                        return true;
                    }
                } else {
                    // This asset path is left to the WebView without changing lastUrl.
                    if ("file:///android_asset/webkit/".equals(uriString)) {
                        return false;
                    }
                    if ("about:blank".equalsIgnoreCase(uriString)) {
                        // Blank page after an error: re-handle the last special link or reload the last page
                        Uri lastLoadedUri = Uri.parse(this.lastUrl);
                        boolean deepLink = false;
                        if (lastLoadedUri != null) {
                            String lastScheme = lastLoadedUri.getScheme();
                            if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
                                    || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                                    || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                                deepLink = true;
                            }
                        }
                        if (deepLink) {
                            // Re-handling the link goes through the same scheme checks, which
                            // record lastUrl again.
                            handleUrl(view, lastLoadedUri);
                        } else {
                            view.loadUrl(this.lastUrl);
                        }
                        return true;
                    }
                    // Any other URI is loaded in place and becomes the URI to replay after an
                    // error.
                    this.lastUrl = uriString;
                    return false;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading state that onCreateOptionsMenu checks, then stops the refresh
            // spinner.
            Html121144.this.pageLoading = false;
            if (Html121144.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(Html121144.this.refreshItem);
            }
            // Flushes cookies set by the page to storage; the manager was created in onCreate.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing history on the blank error page stops Back from stepping into it or
                // into the pages before it.
                view.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap icon) {
            // about:blank is skipped so currentUrl keeps the last real page for Retry and refresh.
            if (!url.equals("about:blank")) {
                Html121144.this.currentUrl = url;
            }
            Html121144.this.pageLoading = true;
            // This does nothing if the menu does not exist yet; onCreateOptionsMenu starts the
            // spinner later using pageLoading.
            Html121144.this.startRefreshAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback reports failures of the main page and passes the failing URL on.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // This callback also fires for subresources; the currentUrl check in handleLoadError
            // filters those out.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead WebView is destroyed and the field cleared; the key, menu, pause, resume
            // and save paths check for null before using it.
            if (Html121144.this.webView != null) {
                Html121144.this.webView.destroy();
                Html121144.this.webView = null;
            }
            // Returning true tells the system the crash was handled, so the app process is not
            // killed along with the renderer.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Requests are served unchanged.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and later, navigations arrive here with a request object and go straight
            // to handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is dropped and stored as lastUrl, so a later blank page has
            // nothing usable to replay.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
    }

    /**
     * Both location permissions, asked for together under request code 1.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Shared checker used by isParentReachable.
     */
    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once.
     */
    int themeId = -1;
    WebView webView;
    MenuItem refreshItem;
    /**
     * Last real page started in the WebView; about:blank never overwrites it.
     */
    private String currentUrl;
    private int pendingValue = -1;
    /**
     * Set in onResume and cleared in onPause; the error dialog is shown only while it is true.
     */
    private boolean isResumed;
    /**
     * Picks which branch handleUrl takes for schemes it does not handle directly.
     */
    private boolean useExternalHandler = false;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * A pending location request, filled when the permission prompt is shown and cleared once
     * answered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    // Calls a WebView lifecycle method by reflection, ignoring it when unavailable
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                // The no-argument public method is looked up by name; if it is missing,
                // inaccessible or throws, the call is silently skipped.
                WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Spins the refresh item while a page loads, if the menu has been created.
     */
    protected final void startRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121144_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared checker with the key "material" whether a parent screen can be reached.
        return helper.isParentReachable(this, "material");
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
        // The theme is resolved only on the first create, while themeId is still -1.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121144_activity_title);
        // The cookie sync manager must exist before the getInstance calls in onPageFinished,
        // onPause and onResume.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new GeolocationChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new NavigationWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The web database is kept in this app's own data directory.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, secure pages may load some insecure content, and cookies from
            // other sites are accepted for this view.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // One flag controls all zoom-related settings, so zoom and wide-viewport layout are turned
        // on or off together.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // On-screen zoom buttons stay hidden; only pinch zoom is offered.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download opens a viewing app for the file's MIME type; if none is found, the URL goes
        // to a browser.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html121144.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(Html121144.this.webView.getContext(), url);
                }
            }
        });
        String assetsFilePath = "";
        Intent intent = getIntent();
        if (intent != null) {
            assetsFilePath = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (assetsFilePath == null || assetsFilePath.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Html121144_webview_content));
            }
        } else {
            this.webView.loadUrl("file:///android_asset/Html121144" + assetsFilePath);
        }
        // Fills the content ad slot from the layout inflated by setContentView.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu may be built after loading has started, so the spinner is started here if
        // pageLoading is already true.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again into the same slot once delayed ad loading fires.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history before leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh loads currentUrl instead of calling reload, because after an error the WebView
        // shows about:blank and reload would only reload that.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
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
        // Pauses the WebView, then stops cookie syncing; onResume reverses both.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers to request code 1 with a parked location request are handled here; all
        // others go to the superclass.
        if (requestCode != 1 || this.geoCallback == null || this.geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Every permission must be granted: results of [granted, denied] give false, and an empty
        // result, as from an interrupted request, also counts as denied.
        boolean hadPermission = true;
        if (grantResults.length > 0) {
            int length = grantResults.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hadPermission = false;
                    break;
                } else {
                    i++;
                }
            }
        } else {
            hadPermission = false;
        }
        // The grant is not remembered, so later location prompts ask again.
        this.geoCallback.invoke(this.geoOrigin, hadPermission, false);
        // Clearing the pending request stops a later result from answering it twice.
        this.geoCallback = null;
        this.geoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView and restarts cookie syncing before marking the activity as resumed.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // The saved history is what onCreate restores when no asset path is given.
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
        // The layout must hold the webView1 and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
