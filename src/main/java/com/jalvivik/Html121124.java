/*
 * Hosts one WebView screen that loads a bundled asset page named by the launching intent, else a
 * state restored from the saved bundle, else a default URL from resources, with a content ad below
 * it. The inner WebClient decides for each navigation whether the WebView loads it or an outside
 * activity handles it, and tracks the current page URL and loading flag that drive the refresh
 * menu item. On a failed main page it shows a blank page and a retry dialog. The inner
 * ChromeClient parks a geolocation callback and origin in fields until onRequestPermissionsResult
 * delivers the runtime permission outcome under request code 1.
 */
package com.jalvivik;

import android.Manifest;
import android.annotation.SuppressLint;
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

@SuppressLint("SetJavaScriptEnabled")
public class Html121124 extends AndromoActivity {

    /**
     * Static, so every instance of this screen shares the one helper that isParentReachable asks.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121124_activity_title);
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
        // Reachability is decided by the shared helper, given this activity and the fixed key
        // string.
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
        // -1 marks the theme colour as not yet resolved, so it is looked up only once.
        if (this.themeColor == -1) {
            this.themeColor = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121124_activity_title);

        // The cookie sync manager must exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(Html121124.this);

        this.webView = ((WebView) findViewById(R.id.webView1));
        this.webView.setWebChromeClient(new Html121124.ChromeClient());
        // ChromeClient checks the same flag before granting any location prompt, so both must
        // agree.
        if (this.geolocationEnabled)
            this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.setWebViewClient(new Html121124.WebClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases go under the app's private databases directory, built from the package
        // name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and the third-party cookie setting exist only from Lollipop;
        // compatibility mode lets some insecure subresources load on secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugin state is set only above ECLAIR_MR1, that is from API level 8 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Every zoom and viewport setting follows zoomEnabled, while the on-screen zoom buttons
        // stay hidden so pinch zoom works without the overlay.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads go to whatever app can view the URL with its MIME type; when no activity
        // matches, the URL is opened in a browser instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Starting empty means a missing intent or missing extra both count as no requested page.
        String navPage = "";
        Intent navIntent = getIntent();
        if (navIntent != null)
            navPage = navIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        if ((navPage != null) && !navPage.equals("")) {
            String releaseNotesUrl = "file:///android_asset/Html121124" + navPage;
            this.webView.loadUrl(releaseNotesUrl);

        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(getString(R.string.Html121124_webview_content));
        }

        // The ad is placed in contentAdLayout; onDelayedAdLoad repeats the same load into the same
        // layout.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept so WebClient can show and hide its loading indicator; if a page started
        // loading before the menu existed, the indicator is applied now.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading)
            updateRefreshState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first, and reaches the activity only when there is no
        // history or the WebView was destroyed after a renderer crash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null) && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads pageUrl, the last page started other than about:blank, because after a
        // connection error the view shows about:blank and reload() would only reload that.
        if (item.getItemId() == R.id.refresh) {
            if (this.webView != null) {
                if (this.pageUrl != null)
                    this.webView.loadUrl(this.pageUrl);
                else
                    this.webView.reload();
            }
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView goes through reflection; cookie syncing stops and resumed turns
        // false, which keeps the connection error dialog from opening.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    /**
     * -1 means the theme colour has not been resolved yet.
     */
    int themeColor = -1;
    private int pendingCode = -1;
    /**
     * Last URL reported by onPageStarted other than about:blank; refresh and Retry reload it.
     */
    private String pageUrl;
    WebView webView;
    /**
     * When true, web links load in place and every other non-special link goes out through a
     * browser, SMS links included.
     */
    private boolean openExternally = false;
    /**
     * True between onPageStarted and onPageFinished; read when the menu is created late.
     */
    private boolean pageLoading = false;
    MenuItem refreshItem;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Set while a location permission request is outstanding and cleared once its result is
     * delivered.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;
    /**
     * Both location permissions are requested together under request code 1.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Code 1 matches the request made by ChromeClient. Access is granted only when results is
     * non-empty and every entry is granted, so [GRANTED, DENIED] or an empty array both deny.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
        if (requestCode == 1)
            if ((pendingLocationCallback != null) && (pendingLocationOrigin != null)) {
                boolean granted = false;
                if (results.length > 0) {
                    granted = true;
                    int len = results.length;
                    for (int i = 0; i < len; i++) {
                        if (results[i] != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }
                // The third argument false keeps the WebView from remembering the answer, and
                // clearing the fields stops a later result from reaching a stale prompt.
                pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
                pendingLocationCallback = null;
                pendingLocationOrigin = null;
                return;
            }
        // Other request codes, or a result with no pending prompt, go to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView, restarts cookie syncing and allows the error
        // dialog again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the back/forward list lets onCreate restore it when no page extra is given.
        if (this.webView != null)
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
        setContentView(R.layout.webview_main);
    }

    private boolean resumed;
    /**
     * Calls a public no-argument WebView method by name; a missing method, access failure or
     * exception thrown by the method is ignored, and nothing happens when the WebView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(this.webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu applies the state later, and
     * onPageFinished hides the indicator again.
     */
    protected final void updateRefreshState() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshItem);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    final class WebClient extends WebViewClient {
        /**
         * Last URL handled or handed to another app; replayed when navigation reaches about:blank.
         */
        String lastUrl = "";

        /**
         * Returns true when the navigation is consumed and the WebView must not load it, false to
         * let it load. Checks run in order: internal links, tel, SMS, mail, map, store and video
         * schemes, the open-externally catch-all, the asset webkit URL, then about:blank.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            boolean isDirectDownload = UriUtils.isInternalLink(uri);
            // Internal links are always consumed, with a toast naming the link when opening fails.
            if (isDirectDownload) {
                if (!IntentUtils.openInternalLink(Html121124.this, uri)) {
                    Toast.makeText(Html121124.this.getApplicationContext(), Html121124.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // DIAL shows the number in the dialer without placing the call; the URI is
                // normalised before the intent URI is built.
                startIntent("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // With openExternally set, SMS links skip this branch and reach the catch-all below.
            if ((!Html121124.this.openExternally) && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
                openExternalIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (Html121124.this.openExternally) {
                Uri resolvedUri = null;
                String resolvedUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = url;
                        return false;
                    }
                    resolvedUri = IntentFactory.resolveUri(uri);
                    resolvedUrl = resolvedUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), resolvedUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Html121124.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = resolvedUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Html121124.this.getApplicationContext(), Html121124.this.getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        this.lastUrl = url;
                    } else if (resolvedUri != null) {
                        Toast.makeText(Html121124.this.getApplicationContext(), Html121124.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(resolvedUri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = resolvedUrl;
                    } else {
                        Toast.makeText(Html121124.this.getApplicationContext(), Html121124.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = url;
                    }
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                Uri parsedUri = Uri.parse(this.lastUrl);
                boolean isCustomUri = false;
                if (parsedUri != null) {
                    String protocol = parsedUri.getScheme();
                    isCustomUri = ("andromo".equals(protocol)) || ("tel".equals(protocol)) || ("mailto".equals(protocol)) || ("geo".equals(protocol)) || ("market".equals(protocol)) || ("vnd.youtube".equals(protocol)) || ("sms".equals(protocol)) || ("smsto".equals(protocol));
                }
                if (isCustomUri) {
                    handleUrl(view, parsedUri);
                } else {
                    view.loadUrl(this.lastUrl);
                }
                return true;
            }
            // Ordinary URLs are recorded and loaded by the WebView.
            this.lastUrl = url;
            return false;
        }

        /**
         * Records the URI first, builds the intent with the page scheme, and shows a toast on any
         * launch failure.
         */
        private boolean openExternalIntent(Uri uri, String pageScheme) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, pageScheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Html121124.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * lastUrl is set before launching so an about:blank replay sees it even if the launch
         * fails; errorMessage 0 suppresses the toast.
         */
        private boolean startIntent(String action, Uri uri, int errorMessage) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;

            } catch (Exception e) {
                if (errorMessage != 0)
                    Toast.makeText(Html121124.this.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Acts only when the failing URL is the main page, so failed subresources are ignored. The
         * blank page replaces the error content, and the dialog is skipped while the activity is
         * not resumed or is finishing.
         */
        private void showConnectionError(final WebView view, String url) {
            if ((Html121124.this.pageUrl != null) && (Html121124.this.pageUrl.equals(url))) {
                view.loadUrl("about:blank");
                if ((!Html121124.this.resumed) || (Html121124.this.isFinishing()))
                    return;
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121124.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // pageUrl still holds the failed page, since onPageStarted never
                                // stores about:blank.
                                if (Html121124.this.pageUrl != null)
                                    view.loadUrl(Html121124.this.pageUrl);
                            }
                        });
                builder.setNegativeButton("Cancel", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state, hides the indicator and flushes cookies to storage.
            Html121124.this.pageLoading = false;
            if (Html121124.this.refreshItem != null)
                android.support.v4.view.MenuItemCompat.hideLoading(Html121124.this.refreshItem);
            CookieSyncManager.getInstance().sync();
            // History is cleared after the blank error page, so Back leaves the screen rather than
            // returning to the failed page.
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps pageUrl on the failed page for refresh and Retry.
            if (!url.equals("about:blank"))
                Html121124.this.pageUrl = url;
            Html121124.this.pageLoading = true;
            Html121124.this.updateRefreshState();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showConnectionError(view, failingUrl);
        }

        /**
         * This variant also reports subresource failures; the pageUrl comparison in
         * showConnectionError filters them out.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showConnectionError(view, request.getUrl().toString());
        }

        /**
         * Destroys and drops the crashed WebView; returning true reports the crash as handled so
         * the app process is not killed. Key, menu, save-state and reflection code check the field
         * for null.
         */
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Html121124.this.webView != null) {
                Html121124.this.webView.destroy();
                Html121124.this.webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Request-based and string-based callbacks both route into handleUrl.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading.
            if ((url == null) || (url.equals(""))) {
                this.lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
    }

    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {}

        /**
         * Each time the quota is exceeded it becomes twice the estimated size, so an estimate of 5
         * MB grants 10 MB.
         */
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        /**
         * Denies when geolocation is off and allows at once when both permissions are held.
         * Otherwise it stores the callback and origin, shows the rationale dialog first when the
         * system asks for one, and lets onRequestPermissionsResult answer the prompt.
         */
        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!Html121124.this.geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            if ((android.support.v4.content.ContextCompat.checkSelfPermission(Html121124.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (android.support.v4.content.ContextCompat.checkSelfPermission(Html121124.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                callback.invoke(origin, true, false);
                return;
            }
            Html121124.this.pendingLocationCallback = callback;
            Html121124.this.pendingLocationOrigin = origin;
            if ((ActivityCompat.shouldShowRequestPermissionRationale(Html121124.this, Manifest.permission.ACCESS_FINE_LOCATION)) || (ActivityCompat.shouldShowRequestPermissionRationale(Html121124.this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                String location_perm_request = Html121124.this.getString(R.string.location_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // OK sends the real request; its result arrives in
                                // onRequestPermissionsResult under code 1.
                                ActivityCompat.requestPermissions(Html121124.this, Html121124.locationPermissions, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel denies the prompt without remembering the answer.
                                Html121124.this.pendingLocationCallback.invoke(Html121124.this.pendingLocationOrigin, false, false);
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog denies the same way as Cancel.
                        Html121124.this.pendingLocationCallback.invoke(Html121124.this.pendingLocationOrigin, false, false);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(Html121124.this).setMessage(location_perm_request).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
            } else {
                // Without a rationale the system permission request is made directly.
                ActivityCompat.requestPermissions(Html121124.this, Html121124.locationPermissions, 1);
            }
        }
    }
}
