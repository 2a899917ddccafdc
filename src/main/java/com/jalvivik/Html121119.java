/*
 * Hosts a WebView screen that shows either a page from the app's assets, named by an intent extra,
 * or a default URL from resources, and it routes links, downloads, location prompts and load
 * errors. onCreate configures the view and attaches two inner clients. PermissionChromeClient
 * answers storage-quota and geolocation prompts, and LinkWebViewClient decides for each URL
 * whether the WebView loads it or another app handles it. The activity and both clients share the
 * fields currentUrl, loading, resumed, geoCallback and geoOrigin, which onPageStarted, the refresh
 * menu, the retry dialog and the permission result all read or write. Location permission requests
 * use request code 1, which onRequestPermissionsResult matches to finish the stored prompt.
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
import android.view.MenuInflater;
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
 * Shows an HTML archive in a web view.
 */
public class Html121119 extends AndromoActivity {

    /**
     * Assigned in onCreate and set to null by onRenderProcessGone, which is why the later
     * callbacks check it for null before use.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, so the loading-indicator calls must check it
     * first.
     */
    MenuItem refreshItem;
    /**
     * A value of -1 means the color is not resolved yet; onCreate fills it from the theme once.
     */
    int windowColor = -1;

    /**
     * Requested together under request code 1; location is granted only if every entry in the
     * result is granted.
     */
    private static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();

    private int cachedValue = -1;

    /**
     * Calls a public no-argument WebView method by name through reflection, as onPause and
     * onResume do with "onPause" and "onResume". A missing method or any failure inside the call
     * is swallowed, so the view is simply left as it is. Does nothing once the view has been
     * dropped after a render-process crash.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException ex) {
                // pass
            } catch (IllegalAccessException ex) {
                // pass
            } catch (InvocationTargetException ex) {
                // pass
            }
        }
    }

    /**
     * Called from onPageStarted, and from onCreateOptionsMenu when a load began before the menu
     * existed.
     */
    protected final void startLoadingIndicator() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121119_activity_title);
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
        // Parent class names come from a string array resource rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * BACK inside page history is already consumed by onKeyDown, so this only handles leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only resolved while still at the -1 sentinel.
        if (windowColor == -1) {
            windowColor = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121119_activity_title);

        // Init: browser view
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        // Without this client, geolocation prompts and database quota requests would not reach
        // PermissionChromeClient.
        webView.setWebChromeClient(new PermissionChromeClient());
        // geolocationEnabled defaults to false, so this is skipped and PermissionChromeClient also
        // denies every location prompt.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new LinkWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // The mixed-content and third-party-cookie settings only exist from Lollipop on, so older
        // devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);  // allow 3rd party cookies
        }

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled drives all five zoom and viewport settings; built-in zoom stays on with the
        // on-screen buttons hidden, so pinch zoom works without extra controls.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the WebView; the URL and MIME type go to any app that can
        // view them, and if none exists the URL is handed to IntentUtils.openInBrowser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";
        Intent intent = getIntent();

        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which the next check treats
            // the same as an empty page name.
            navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        // With no page named, a saved WebView state from a recreation takes priority over the
        // default URL. When an extra is present, the saved state is ignored and the named page
        // reloads from the start.
        if (navigationPage == null || navigationPage.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html121119_webview_content));
            }
        } else {
            String url = "file:///android_asset/Html121119" + navigationPage;
            webView.loadUrl(url);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // If a page started loading before the menu was built, the indicator is shown now so it
        // matches the loading flag.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startLoadingIndicator();
        }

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

    /**
     * Process key events
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK first walks WebView history; only when there is no history, or the view is gone,
        // does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Process menu option clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // Refresh Web view
            if (webView != null) {
                // currentUrl is preferred over reload() because after a failed load the view shows
                // about:blank, and reload would only reload the blank page. currentUrl never holds
                // about:blank, because onPageStarted skips it.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }

        // If we did not handle the event, process it in the parent
        return super.onOptionsItemSelected(item);
    }

    /**
     * Processes life cycle callbacks
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the same call in onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // A false value stops showRetryDialog from opening a dialog while the activity is not in
        // the foreground.
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only handles request code 1 while a geolocation prompt is pending. Location is allowed
        // only when there is at least one result and all are granted; an empty array, as from an
        // interrupted request, counts as a denial. For example {GRANTED, DENIED} gives false.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean auth = true;
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        auth = false;
                        break;
                    }
                }
            } else {
                auth = false;
            }
            // The last argument false asks the WebView not to retain the decision, so each new
            // prompt comes through here again.
            geoCallback.invoke(geoOrigin, auth, false);
            // Clearing the pending prompt stops a later result from answering it twice.
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the WebView history so onCreate can restore it when no page is named in the
            // intent.
            webView.saveState(outState);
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
        setContentView(R.layout.webview_main);
    }

    /**
     * While false, sms and smsto links go through openUriWithApp and handleUrl never enters its
     * external-handler branch.
     */
    private boolean useExternalHandlers = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Holds the last URL that started loading other than about:blank; the refresh item and the
     * retry dialog reload it.
     */
    private String currentUrl;
    /**
     * Holds a geolocation prompt while a rationale dialog or a runtime permission request is
     * outstanding, together with geoOrigin below.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * True from onPageStarted until onPageFinished.
     */
    private boolean loading = false;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed;

    /**
     * Answers WebView requests for more storage and for location access.
     */
    final class PermissionChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated need; an estimate of 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String requestingOrigin, final GeolocationPermissions.Callback callback) {
            // If the feature is off, the prompt is denied at once. If both permissions are already
            // held it is allowed at once; otherwise the prompt is stored and the user is asked.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121119.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Html121119.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(requestingOrigin, true, false);
                } else {
                    geoCallback = callback;
                    geoOrigin = requestingOrigin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121119.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Html121119.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String msg = getString(R.string.location_permission_request);
                        // OK requests the permissions, and the answer arrives in
                        // onRequestPermissionsResult; Cancel or dismissing the dialog denies the
                        // stored prompt.
                        new android.support.v7.app.AlertDialog.Builder(Html121119.this).
                                setMessage(msg).
                                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                geoCallback.invoke(geoOrigin, false, false);
                                                break;

                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Html121119.this, LOCATION_PERMISSIONS, 1);
                                                break;
                                        }
                                    }
                                }).
                                setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                geoCallback.invoke(geoOrigin, false, false);
                                                break;

                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Html121119.this, LOCATION_PERMISSIONS, 1);
                                                break;
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        geoCallback.invoke(geoOrigin, false, false);
                                    }
                                }).create().show();
                    } else {
                        // No rationale is needed, so the system permission request is made
                        // directly.
                        ActivityCompat.requestPermissions(Html121119.this, LOCATION_PERMISSIONS, 1);
                    }
                }
            } else {
                callback.invoke(requestingOrigin, false, false);
            }
        }
    }

    /**
     * Decides for each navigation whether the WebView loads it or another app does, and turns
     * failed main-page loads into a blank page with a retry dialog.
     */
    final class LinkWebViewClient extends WebViewClient {
        /**
         * Records the last URL handled, so a navigation to about:blank can replay it.
         */
        String lastUrl = "";

        /**
         * Acts only when the failing URL is the current main page, so errors for images or scripts
         * are ignored. It loads about:blank to hide the error page, and shows the dialog only
         * while the activity is resumed and not finishing. Retry works because currentUrl still
         * holds the failed URL.
         */
        private void showRetryDialog(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121119.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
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
         * Records the URI before trying to open it. Returns true if an activity started; any
         * exception shows a toast and returns false.
         */
        final private boolean openUriWithApp(Uri uri, String protocol) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, protocol);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String link) {
            // pass
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading state and flushes cookies to storage.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // After a failed load is replaced by about:blank, the history is cleared, so onKeyDown
            // finds nothing to go back to.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl on the real page for refresh and retry.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            startLoadingIndicator();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            rerr.getErrorCode();
            // This variant also reports subresource failures; the currentUrl comparison in
            // showRetryDialog filters them out.
            showRetryDialog(view, req.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed view cannot be reused, so it is destroyed and dropped; all later uses of
            // webView are null-checked.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            // Returning true tells the system the crash was handled, so the app process is not
            // killed.
            return true; // prevent crash
        }

        /**
         * Like openUriWithApp but with an explicit intent action; an errMessage of 0 means a
         * failure gives no toast.
         */
        private boolean startIntentForUri(final String action, final Uri uri, final int errMessage) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);

                return true;
            } catch (Exception ex) {
                if (errMessage != 0) {
                    Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returns true when the URL was handled here and the WebView must not load it, and false
         * to let it load. Checks run in order: internal links, fixed schemes, the external-handler
         * branch, then the asset and about:blank special cases.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String protocol = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isInternalLink(uri)) {
                // Internal links are always consumed, even if opening fails and only a toast is
                // shown.
                if (!IntentUtils.openInternalLink(Html121119.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(protocol)) {
                // tel URIs are normalized before the dial intent is built; no app is needed to be
                // present, since a failure only shows a toast.
                Uri telNumber = UriUtils.normalize(uri);
                Uri newUri = IntentFactory.buildUri(telNumber, 5432);
                startIntentForUri(Intent.ACTION_DIAL, newUri, R.string.dialer_not_available);
                return true;
            } else if (!useExternalHandlers && ("sms".equals(protocol) || "smsto".equals(protocol))) {
                Uri newUri = IntentFactory.buildUri(uri, 5432);
                openUriWithApp(newUri, protocol);
                return true;
            } else if ("mailto".equals(protocol)) {
                Uri newUri = IntentFactory.buildUri(uri, 5418);
                startIntentForUri(Intent.ACTION_VIEW, newUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(protocol)) {
                Uri newUri = IntentFactory.buildUri(uri, 5418);
                startIntentForUri(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(protocol)) {
                Uri newUri = IntentFactory.buildUri(uri, 5432);
                startIntentForUri(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(protocol)) {
                Uri newUri = IntentFactory.buildUri(uri, 5383);
                startIntentForUri(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_url);
                return true;
            }
            // Web URIs go back to the WebView by returning false. Any other URI is resolved to a
            // fallback and opened with openInBrowser, and this branch consumes it even when that
            // fails.
            if (useExternalHandlers) {
                Uri fallback = null;
                String urlFallback = null;
                // A resolution failure breaks out of this labeled block, skipping the open attempt
                // and reaching the error toasts with fallback possibly still null.
                openFallback:
                {
                    try {
                        if (UriUtils.isWebUri(uri)) {
                            this.lastUrl = url;
                            return false;
                        }
                        fallback = IntentFactory.resolveUri(uri);
                        urlFallback = fallback.toString();
                    } catch (Exception ex) {
                        break openFallback;
                    }
                    try {
                        try {
                            IntentUtils.openInBrowser(view.getContext(), urlFallback);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = urlFallback;
                        return true;
                    } catch (Exception ex) {
                        // fall through to the error message below
                    }
                }
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                } else {
                    // The toast names the resolved fallback when one exists, and otherwise the
                    // original URI.
                    if (fallback != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallback)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = urlFallback;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = url;
                    }
                }
                return true;
            }

            if ("file:///android_asset/webkit/".equals(url)) {
                // pass
                return false;
            }

            // A navigation to about:blank is not loaded; it replays lastUrl. If lastUrl used one
            // of the listed app schemes, such as a mailto link just tapped, handleUrl dispatches
            // it again; otherwise lastUrl is loaded in the view.
            if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);
                boolean tryLast = lastUri != null;
                if (tryLast) {
                    String prot = lastUri.getScheme();
                    tryLast = "andromo".equals(prot) || "tel".equals(prot) || "mailto".equals(prot) || "geo".equals(prot) || "market".equals(prot) || "vnd.youtube".equals(prot) || "sms".equals(prot) || "smsto".equals(prot);
                }
                if (tryLast) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(this.lastUrl);
                }
                return true;
            }
            // Ordinary URLs are recorded and loaded by the WebView.
            this.lastUrl = url;
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The newer request-based callback sends everything through the same handleUrl path.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String linkUrl) {
            // A null or empty link is consumed without loading anything, and it is still recorded
            // as lastUrl.
            if (linkUrl != null && !linkUrl.equals("")) {
                return handleUrl(view, Uri.parse(linkUrl));
            }
            this.lastUrl = linkUrl;
            return true;
        }
    }
}
