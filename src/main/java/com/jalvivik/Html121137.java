/*
 * Hosts a WebView that shows bundled HTML pages or a configured start page, and routes each link
 * the page tries to open through its own WebViewClient. onCreate configures the view and picks the
 * start page from an intent extra, saved state or a string resource. ArchiveViewClient decides by
 * URI scheme whether an outside app handles a link or the view navigates. It tracks currentUrl and
 * lastUrl, which the refresh item, the error dialog and about:blank handling read back.
 * ArchiveChromeClient parks a geolocation request in geoCallback and geoOrigin, which
 * onRequestPermissionsResult later answers and clears.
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
import java.lang.reflect.Method;

/**
 * Screen built on AndromoActivity whose lifecycle overrides forward to the WebView and cookie
 * sync, while the two inner clients hold the navigation and permission logic.
 */
public class Html121137 extends AndromoActivity {
    /**
     * Starts at -1 so onCreate resolves a theme id through ThemeResolver only when nothing has set
     * it before.
     */
    int colorScheme = -1;
    private int unusedValue = -1;
    WebView webView;
    MenuItem refreshMenuItem;
    /**
     * When true, handleUrlOverride sends non-web links out through IntentFactory.resolveUri and
     * the browser, and sms links skip their own branch; nothing in this class sets it, so it stays
     * false.
     */
    private boolean openLinksExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can show the
     * indicator when the menu is built while a page is already loading.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handling in
     * ArchiveChromeClient; while false, every origin is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives four WebView settings at once in onCreate: built-in zoom, zoom support, overview mode
     * and wide viewport.
     */
    private boolean zoomEnabled = true;

    /**
     * Last URL reported by onPageStarted other than about:blank; refresh reloads it, and the error
     * dialog matches failures against it and retries it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the connection error dialog is only shown while it is
     * true.
     */
    private boolean resumed;

    /**
     * Requested together with request code 1, which onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions =
            {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Pending geolocation request held while a permission dialog is up; onRequestPermissionsResult
     * answers it once and then sets it and geoOrigin back to null.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name at run time and calls it, so onPause
     * and onResume reach the view; a missing method or a failing call is ignored, and nothing
     * happens while webView is null, as after onRenderProcessGone.
     */
    private void invokeWebViewMethod(final String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException t) {
                // Do nothing
            } catch (IllegalAccessException t) {
                // Do nothing
            } catch (InvocationTargetException t) {
                // Do nothing
            }
        }
    }

    /**
     * Has an effect only once onCreateOptionsMenu has stored refreshMenuItem; an earlier call is
     * dropped, and menu creation replays it from pageLoading.
     */
    protected final void showLoadingIndicator() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121137_activity_title);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The -1 check keeps a value set before onCreate from being overwritten.
        if (colorScheme == -1)
            colorScheme = ThemeResolver.resolveThemeId(this);

        setToolbarTitle(R.string.Html121137_activity_title);

        // The sync manager must exist before onPause, onResume and onPageFinished call getInstance
        // on it.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ArchiveChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new ArchiveViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, for example a package a.b gives
        // /data/data/a.b/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode and third-party cookies are set only on Lollipop and later, where
        // these settings exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        // Zoom gestures stay available through the built-in controls while the on-screen zoom
        // buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to any app that can view the URL with its MIME type; if no activity
        // matches, the URL goes to IntentUtils.openInBrowser instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException activityNotFound) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String startPage = "";
        Intent startIntent = getIntent();
        if (startIntent != null)
            startPage = startIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");

        if (startPage != null && !startPage.equals(""))
            webView.loadUrl("file:///android_asset/Html121137" + startPage);
        else if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else
            webView.loadUrl(getString(R.string.Html121137_webview_content));

        // Requests the content ad into the layout below the web content; onDelayedAdLoad repeats
        // this same call later.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so the loading indicator can be shown and hidden on the refresh item by
        // showLoadingIndicator and onPageFinished.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (pageLoading)
            showLoadingIndicator();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return compatHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Loads the content ad again into the same layout once the base class signals a delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history; the key reaches the activity only when there
        // is no page to go back to or the view was destroyed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            if (webView != null) {
                // Prefers currentUrl, which never holds about:blank, so after a failed page was
                // replaced by a blank one, refresh retries the failed URL instead of reloading the
                // blank page.
                if (currentUrl != null)
                    webView.loadUrl(currentUrl);
                else
                    webView.reload();
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the view, stops cookie syncing and clears resumed so no error dialog opens while
        // the screen is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending geolocation request is handled here; every other
        // result goes to the superclass.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            // An empty result array counts as denied; otherwise every entry must be granted, so
            // {GRANTED, DENIED} stops at the second entry and answers false.
            boolean allPermissionsGranted = false;
            if (grantResults.length > 0) {
                allPermissionsGranted = true;
                for (int result : grantResults)
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
            }
            // The third argument false means the WebView does not remember the decision for this
            // origin.
            geoCallback.invoke(geoOrigin, allPermissionsGranted, false);
            geoCallback = null;
            geoOrigin = null;
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the view, restarts cookie syncing and sets resumed so error dialogs may be shown
        // again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view's history saved here is read back by restoreState in onCreate, but only when no
        // start page extra is present.
        if (webView != null)
            webView.saveState(outState);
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
     * One static helper shared by all instances, used by isParentReachable.
     */
    private static AndromoActivity.ParentChecker compatHelper = new AndromoActivity.ParentChecker();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Decides for each navigation whether the WebView loads it or an outside app handles it, and
     * reports page start, finish and load errors back to the activity's fields.
     */
    final class ArchiveViewClient extends WebViewClient {
        /**
         * Most recent URL this client handled or let through, including links opened outside the
         * view; an about:blank navigation returns to it or re-runs it.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        private void showConnectionErrorDialog(final WebView view, final String failingUrl) {
            // Acts only when the failure is for the page recorded in currentUrl, so failing
            // subresources are ignored. The page is swapped for about:blank, whose onPageFinished
            // clears history; the dialog appears only while resumed and not finishing, and Retry
            // reloads currentUrl, which the blank page left unchanged.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");

                if (resumed && !Html121137.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121137.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null)
                                view.loadUrl(currentUrl);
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
         * Records the URI in lastUrl before trying, then starts an activity for the action; any
         * exception shows the messageResId toast unless that id is 0. The result tells whether the
         * launch worked, though handleUrlOverride ignores it.
         */
        private boolean launchIntentWithFallback(final String action, final Uri uri, final int messageResId) {
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if (messageResId != 0)
                    Toast.makeText(getApplicationContext(), messageResId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Like launchIntentWithFallback, but the intent comes from IntentUtils.createIntent for
         * the given scheme, and a failure always shows the no_app_found_to_open_url toast.
         */
        private boolean launchExternalUri(final Uri uri, final String scheme) {
            lastUrl = uri.toString();
            try {
                Intent smsIntent = IntentUtils.createIntent(uri, scheme);
                startActivity(smsIntent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns true when the WebView must not load the URI itself. Branches run in order, and
         * each one that matches sets overrideLink so later ones are skipped: internal links, tel,
         * sms, mailto, geo, market, vnd.youtube, the external-links mode, then in-view handling.
         * The scheme branches return true even when no app could be started.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            boolean overrideLink = false;
            int defaultErrorMessageResId = 0;
            String scheme = uri.getScheme();
            String uriString = uri.toString();

            // Links UriUtils.isInternalLink accepts go to IntentUtils.openInternalLink; a failure
            // only shows a toast, and the view never navigates.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121137.this, uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                overrideLink = true;
                lastUrl = uri.toString();
                return overrideLink;
            }


            // The number is normalized, rebuilt by IntentFactory.buildUri and opened with
            // ACTION_DIAL, which shows the dialer without placing the call.
            if (!overrideLink && "tel".equals(scheme)) {
                overrideLink = true;
                defaultErrorMessageResId = R.string.dialer_not_available;
                Uri phoneNumber = UriUtils.normalize(uri);
                Uri callNumber = IntentFactory.buildUri(phoneNumber, 5432);
                launchIntentWithFallback(Intent.ACTION_DIAL, callNumber, defaultErrorMessageResId);
            }

            // Taken only while openLinksExternally is false; with it true, sms and smsto links
            // fall through to the external-links branch instead.
            if (!overrideLink && !openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                overrideLink = true;
                Uri smsUri = IntentFactory.buildUri(uri, 5432);
                launchExternalUri(smsUri, scheme);
            }

            // Mail links are opened with ACTION_VIEW; a missing mail app shows
            // no_email_clients_configured.
            if (!overrideLink && "mailto".equals(scheme)) {
                overrideLink = true;
                defaultErrorMessageResId = R.string.no_email_clients_configured;
                Uri emailMessage = IntentFactory.buildUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, emailMessage, defaultErrorMessageResId);
            }

            // Map locations go to any app that views geo URIs, with their own toast when none is
            // found.
            if (!overrideLink && "geo".equals(scheme)) {
                overrideLink = true;
                defaultErrorMessageResId = R.string.no_app_found_to_open_map_location;
                Uri mapLocation = IntentFactory.buildUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, mapLocation, defaultErrorMessageResId);
            }

            // Store links are opened with ACTION_VIEW after being rebuilt by
            // IntentFactory.buildUri.
            if (!overrideLink && "market".equals(scheme)) {
                overrideLink = true;
                defaultErrorMessageResId = R.string.no_app_found_to_open_market_link;
                Uri marketLink = IntentFactory.buildUri(uri, 5432);
                launchIntentWithFallback(Intent.ACTION_VIEW, marketLink, defaultErrorMessageResId);
            }

            // Video links are rebuilt and opened with ACTION_VIEW, using the generic no-app toast
            // on failure.
            if (!overrideLink && "vnd.youtube".equals(scheme)) {
                overrideLink = true;
                defaultErrorMessageResId = R.string.no_app_found_to_open_url;
                Uri youtubeContent = IntentFactory.buildUri(uri, 5383);
                launchIntentWithFallback(Intent.ACTION_VIEW, youtubeContent, defaultErrorMessageResId);
            }

            // Even with openLinksExternally, links UriUtils.isWebUri accepts still load in the
            // view. Others are converted by resolveUri, opened outside, and the view never
            // navigates.
            if (!overrideLink && openLinksExternally) {
                // Declared outside the try so the catch can tell whether resolveUri had already
                // produced a URI.
                Uri httpUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = uriString;
                        return false;
                    }

                    httpUri = IntentFactory.resolveUri(uri);
                    uriString = httpUri.toString();
                    try {
                        // A missing browser only shows a toast; the method still returns true and
                        // the view stays on its page.
                        IntentUtils.openInBrowser(view.getContext(), uriString);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = uriString;
                    return true;
                } catch (Exception e) {
                    // Web URIs that threw get a toast with a trimmed display string, a resolved
                    // httpUri is shown as is, and otherwise the original URI is shown; every path
                    // returns true, so the view does not load it.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (httpUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(httpUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = uriString;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    overrideLink = true;
                    lastUrl = uriString;
                    return overrideLink;
                }
            }

            // Handle loading within the view
            if (!overrideLink) {
                // The WebView's own asset page is let through without updating lastUrl.
                if ("file:///android_asset/webkit/".equals(uriString)) {
                    return false;
                }

                // Treated as a way back to lastUrl: after a mailto link, lastUrl holds that mailto
                // URI, so the recursive call launches the mail intent again; after an ordinary
                // page it is reloaded into the view. The blank page itself is never loaded here.
                if ("about:blank".equalsIgnoreCase(uriString)) {
                    boolean restored = false;
                    Uri lastUri;
                    lastUri = Uri.parse(lastUrl);

                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        if ("andromo".equals(lastScheme)
                                || "tel".equals(lastScheme)
                                || "mailto".equals(lastScheme)
                                || "geo".equals(lastScheme)
                                || "market".equals(lastScheme)
                                || "vnd.youtube".equals(lastScheme)
                                || "sms".equals(lastScheme)
                                || "smsto".equals(lastScheme)) {
                            // Re-run the handling of the last externally handled link
                            restored = true;
                        }
                    }

                    if (restored)
                        handleUrlOverride(view, lastUri);
                    else
                        view.loadUrl(lastUrl);

                    overrideLink = true;
                } else {
                    // Any other URL loads in the view, since overrideLink stays false, and is
                    // remembered in lastUrl.
                    lastUrl = uriString;
                }
            }

            return overrideLink;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked and recorded in lastUrl instead of reaching
            // handleUrlOverride.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrlOverride(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older error callback, reporting failures of the main page; it passes the failing URL
            // to the same dialog.
            showConnectionErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
            error.getErrorCode();
            showConnectionErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the indicator and flushes cookies; for about:blank it clears the view's back
            // history, so Back no longer leads into the failed page or earlier ones.
            pageLoading = false;
            if (refreshMenuItem != null)
                android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank"))
                view.clearHistory();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is kept out of currentUrl so refresh and Retry still target the page
            // that failed.
            if (!url.equals("about:blank"))
                currentUrl = url;

            pageLoading = true;
            showLoadingIndicator();
        }
    }

    /**
     * Grows storage quotas on demand and bridges WebView geolocation prompts to Android runtime
     * permissions.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, for example 5 MB for an estimate of 2.5 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Without geolocationEnabled the origin is denied at once. With it, already granted
         * permissions answer true straight away; otherwise the request is parked and a rationale
         * dialog or the system dialog is shown, and the answer arrives later through
         * onRequestPermissionsResult or the dialog's negative and cancel handlers.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // origin (String) - The origin of the web content attempting to use the Geolocation API.
            // callback (GeolocationPermissions.Callback) - The callback to indicate whether the origin should be allowed to use the Geolocation API.
            if (geolocationEnabled) {
                // Both fine and coarse location must already be granted for an immediate true
                // answer.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121137.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(Html121137.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    geoCallback = callback;
                    geoOrigin = origin;

                    // A rationale is shown first when Android says it is needed for either
                    // permission; its positive button then makes the same request as the else
                    // branch.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121137.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Html121137.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel denies the parked request without asking Android
                                        // for the permission.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses request code 1, so the outcome is handled by
                                        // onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Html121137.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121137.this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        // No rationale is needed, so the system permission dialog is shown
                        // directly.
                        ActivityCompat.requestPermissions(Html121137.this, locationPermissions, 1);
                    }
                } else
                    callback.invoke(origin, true, false);
            } else
                callback.invoke(origin, false, false);
        }
    }
}
