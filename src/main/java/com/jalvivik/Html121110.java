/*
 * Hosts a WebView that shows either a bundled HTML page or a configured URL, and routes each link
 * the page follows by its URI scheme, either into the WebView or out to another app. PageClient
 * decides each navigation and keeps lastUrl and currentUrl. The refresh menu item and the retry
 * dialog reload currentUrl. ChromeClient sets storage quota and answers geolocation prompts,
 * parking the prompt in geoCallback and geoOrigin until onRequestPermissionsResult completes it.
 * onCreate must run first: it creates the cookie sync instance, wires the clients and settings,
 * and picks the first page. The pause and resume hooks toggle WebView activity, cookie syncing and
 * the resumed flag.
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
import android.support.v4.content.ContextCompat;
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
import java.lang.reflect.Method;

public class Html121110 extends AndromoActivity {

    /**
     * A value of -1 means no theme has been resolved yet; onCreate asks ThemeResolver only while
     * the value is still -1.
     */
    int themeResId = -1;
    /**
     * Assigned in onCreate and set to null in onRenderProcessGone, which is why the lifecycle,
     * menu and key handlers null-check it.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs; updateRefreshItem and onPageFinished skip the
     * loading indicator while it is null.
     */
    MenuItem refreshItem;
    /**
     * Holds the last non-blank URL a page started loading. showRetryDialog compares failing URLs
     * against it, and both Retry and Refresh reload it.
     */
    private String currentUrl = null;
    private int pendingId = -1;
    /**
     * When true, handleUrl lets web URIs load in place and sends every other unmatched scheme, sms
     * and smsto included, through IntentFactory.resolveUri to a browser.
     */
    private boolean useAltUrlHandling = false;
    /**
     * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it to show the
     * indicator on a menu created mid-load.
     */
    private boolean pageLoading = false;
    /**
     * True only between onResume and onPause; showRetryDialog opens no dialog while it is false.
     */
    private boolean resumed = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the grant in ChromeClient; while
     * false, every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * geoCallback and geoOrigin hold one pending prompt while the rationale dialog or the
     * permission request is open; they are cleared after the callback is invoked.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Ties the requestPermissions calls to the matching case in onRequestPermissionsResult.
     */
    private static final int GEO_PERMISSION_CODE = 1;
    /**
     * Both location permissions are requested together, and the grant counts only if every
     * returned entry is granted.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Shared by all instances; isParentReachable queries it with the "material" key.
     */
    private static final ParentChecker parentChecker = new ParentChecker();

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on the
     * current webView. Nothing happens if webView is null or if the lookup or the call throws.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                final Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (final NoSuchMethodException | IllegalAccessException | InvocationTargetException e ) {}
        }
    }

    /**
     * Decides, for each navigation, whether the WebView loads it or whether it goes to another
     * app. It records what was followed in lastUrl and tracks page load state and errors.
     */
    final class PageClient extends WebViewClient {

        /**
         * Starts empty and records the URL most recently followed or handed off. An about:blank
         * navigation re-dispatches it.
         */
        String lastUrl = "";

        /**
         * Records the URI, builds an intent from it with IntentUtils.createIntent using the
         * scheme, and starts it. Any exception shows a toast and returns false; the callers in
         * handleUrl still return true.
         */
        private boolean launchUri(final Uri uri, final String uriScheme) {
            lastUrl = uri.toString();
            try {
                final Intent intent = IntentUtils.createIntent(uri, uriScheme);
                startActivity(intent);
                return true;
            } catch (final Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Same as launchUri, but uses the given action directly. On failure a toast appears only
         * when noAppErrorMessage is non-zero, so passing 0 fails silently.
         */
        private boolean launchIntent(final String action, final Uri uri, final int noAppErrorMessage) {
            lastUrl = uri.toString();
            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (final Exception e) {
                if (noAppErrorMessage != 0) {
                    Toast.makeText(getApplicationContext(), noAppErrorMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the navigation is consumed (opened elsewhere or redirected) and false
         * to let the WebView load it. Checks run in order: internal links, then fixed schemes,
         * then the mode-specific branch. For example, "tel:123" becomes an ACTION_DIAL intent with
         * a URI rebuilt by IntentFactory from the normalized URI, and the method returns true even
         * if no dialer exists.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {

            final String uriScheme = uri.getScheme();
            final String url = uri.toString();

            // Internal links open inside the app through IntentUtils.openInternalLink; a failure
            // only shows a toast, and the link still counts as consumed.
            if (UriUtils.isInternalLink(uri)) {
                final boolean result = IntentUtils.openInternalLink(Html121110.this, uri);
                if (!result)	{
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(uriScheme)) {
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // In the default mode sms and smsto use launchUri. With useAltUrlHandling set, they
            // skip this check and reach the resolveUri branch.
            if (!useAltUrlHandling && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
                launchUri(IntentFactory.buildUri(uri, 5432), uriScheme);
                return true;
            }
            // mailto, geo, market and vnd.youtube each launch ACTION_VIEW with a scheme-specific
            // message. All return true whether or not an app was found, so the WebView never loads
            // these schemes.
            if ("mailto".equals(uriScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(uriScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if("market".equals(uriScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(uriScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            if (useAltUrlHandling) {
                String newUrl = null;
                Uri altUri = null;
                try {
                    // Web URIs load in the WebView itself.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    // Any other scheme is converted by IntentFactory.resolveUri and opened in a
                    // browser; a missing browser only shows a toast.
                    altUri = IntentFactory.resolveUri(uri);
                    newUrl = altUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), newUrl);
                    } catch (final ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = newUrl;
                    return true;
                } catch (final Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (altUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(altUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = newUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }

            } else {
                // The asset webkit directory URL passes straight to the WebView without updating
                // lastUrl.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                }

                // A blank page re-dispatches the last URL that was followed
                if ("about:blank".equalsIgnoreCase(url)) {
                    // canHandle is set only for schemes this method dispatches itself. Those are
                    // re-run through handleUrl; anything else is loaded into the WebView with
                    // loadUrl.
                    boolean canHandle = false;
                    final Uri lastUri = Uri.parse(lastUrl);
                    if (lastUri != null) {
                        final String scheme = lastUri.getScheme();
                        if ("andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
                            canHandle = true;
                        }
                    }
                    if (canHandle) {
                        handleUrl(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    // Returning true keeps the WebView from navigating to the blank page on this
                    // path.
                    return true;
                }

                // Ordinary URLs are recorded and loaded in place.
                lastUrl = url;
                return false;
            }

        }

        /**
         * A null or empty URL is recorded and consumed without loading anything; any other URL is
         * parsed and passed to handleUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        /**
         * The request-based variant passes the request's URI directly, with no empty check.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest req) {
            return handleUrl(view, req.getUrl());
        }

        /**
         * about:blank is skipped, so currentUrl keeps the real page after showRetryDialog replaces
         * it with a blank one. The method also marks loading and shows the refresh indicator.
         */
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            updateRefreshItem();
        }

        /**
         * Clears the loading state, hides the indicator and flushes cookies. After a blank page
         * finishes, the history is cleared so the back-key check in onKeyDown finds no earlier
         * entries.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.hideLoading(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
        }

        /**
         * Acts only when the failing URL equals currentUrl, so errors on resources with other URLs
         * are ignored. The failed page is swapped for a blank one. The dialog is built only while
         * the activity is resumed and not finishing. Retry reloads currentUrl, which the blank
         * load left unchanged.
         */
        private void showRetryDialog(final WebView view, final String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // Replace the failed page with a blank one
                view.loadUrl("about:blank");

                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html121110.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int which) {
                                    if (currentUrl != null) {
                                        view.loadUrl(currentUrl);
                                    }
                                }
                            });
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // The legacy error callback feeds the same main-page check.
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            error.getErrorCode();
            // The request-based error callback forwards the request URL to the same main-page
            // check.
            showRetryDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
            // The destroyed view is set to null so the key, menu, pause and save handlers skip it.
            // Returning true tells the framework the app handled the renderer loss.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

    }

    /**
     * Handles browser-level requests: storage quota growth and geolocation prompts.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota,
                final WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, an estimate of 5,000,000 bytes sets
            // the quota to 10,000,000.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // When both permissions are already held, the origin is allowed at once; the third
                // argument false means the decision is not retained.
                if (ContextCompat.checkSelfPermission(Html121110.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Html121110.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // The prompt is stored so the dialog listeners or onRequestPermissionsResult
                    // can answer it later.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // When the system asks for a rationale, a dialog explains it first. OK
                    // requests the permissions, while Cancel or dismissing the dialog denies the
                    // origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121110.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Html121110.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        final String msg = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121110.this, locationPermissions, GEO_PERMISSION_CODE);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new AlertDialog.Builder(Html121110.this).setMessage(msg).setPositiveButton(android.R.string.ok, btnListener).setNegativeButton(android.R.string.cancel, btnListener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        // Without a rationale, the request goes out directly and the answer
                        // arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Html121110.this, locationPermissions, GEO_PERMISSION_CODE);
                    }
                }
            } else {
                // Geolocation is disabled, so the origin is denied.
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is resolved only if no value was set before onCreate.
        if (themeResId == -1) {
            themeResId = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121110_activity_title);

        // The cookie sync instance must exist before onPageFinished, onPause and onResume call
        // getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Databases are stored under the app's private data directory, named from the package.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // From Lollipop on, mixed content uses compatibility mode and third-party cookies are
        // accepted for this view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Zoom gestures follow zoomEnabled, and the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to any app that views its URL and MIME type; if none exists, the
        // URL opens in a browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                } catch (final android.content.ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String page = "";
        final Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        if (page != null && !page.equals("")) {
            page = "file:///android_asset/Html121110" + page;
            webView.loadUrl(page);
        }
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html121110_webview_content));
        }

        // Places a content ad in the layout's ad container.
        AdLoader.loadAd(Html121110.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu can be created after a page has started loading, so the indicator is shown here
        // if a load is in progress.
        refreshItem = menu.findItem(R.id.refresh);

        if (pageLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the "material" key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from an array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121110_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad again into the same container used in onCreate.
        AdLoader.loadAd(Html121110.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back walks the WebView's history first. It falls back to the default behavior when there
        // is no history or the view is gone.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loading currentUrl, rather than calling reload, retries the real page after
                    // a failure has left about:blank showing; reload is used only if no page has
                    // started yet.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pauses the WebView through reflection and stops cookie syncing. Clearing resumed
        // suppresses retry dialogs while in the background.
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case GEO_PERMISSION_CODE:
                // A grant requires a non-empty result array with every entry granted, so an empty
                // (cancelled) result denies. The pending prompt is then cleared, and later results
                // with this code go to super.
                if (geoCallback != null && geoOrigin != null) {
                    boolean grantResult = false;
                    if (grantResults.length > 0) {
                        grantResult = true;
                        for (final int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                grantResult = false;
                                break;
                            }
                        }
                    }
                    geoCallback.invoke(geoOrigin, grantResult, false);
                    geoCallback = null;
                    geoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        // Resumes the WebView and cookie syncing; setting resumed lets showRetryDialog show
        // dialogs again.
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves the WebView's history into the bundle; onCreate restores it only when no
            // navigation extra is given.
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
        // The layout must provide webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }

    /**
     * Only shows the loading indicator; onPageFinished hides it.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.showLoading(refreshItem);
        }
    }

}
