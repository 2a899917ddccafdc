/*
 * Shows HTML content in a WebView and decides, for each link the user follows, whether it loads in
 * place or goes to another app. onCreate sets up the WebView, attaches GeolocationChromeClient and
 * PageWebViewClient, and picks the start page. The client sends every navigation through
 * handleUrl, and records what it saw in lastUrl so that a later about:blank can be mapped back to
 * it. Page start, finish and error callbacks keep pageLoading, lastPageUrl and the refresh spinner
 * in step, and offer a retry dialog when the main page fails. A geolocation prompt is parked in
 * pendingGeoCallback and pendingGeoOrigin until a dialog or onRequestPermissionsResult answers it.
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
import android.view.MenuItem;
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
 * A toolbar activity that is not a detail screen; its fields are shared by both inner client
 * classes and the lifecycle methods below.
 */
public class Html121120 extends AndromoActivity {
    WebView webView;
    MenuItem refreshMenuItem;

    /**
     * The value -1 means no theme has been resolved yet, so onCreate resolves it only once per
     * instance.
     */
    int themeId = -1;
    private int defaultIndex = -1;

    /**
     * Nothing here assigns this after construction, so it stays false. In handleUrl that sends sms
     * and smsto links to openExternalUri and skips the external-handler branch, so ordinary web
     * URLs load inside the WebView.
     */
    private boolean useExternalHandler = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it to start
     * the spinner when the menu is built in the middle of a load.
     */
    private boolean pageLoading = false;
    /**
     * While false, every geolocation prompt is denied at once, and onCreate leaves WebView
     * geolocation off.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together in
     * onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * The URL of the last page whose load started, never about:blank. It is the retry and refresh
     * target and tells showRetryDialog whether an error concerns the main page.
     */
    private String lastPageUrl;
    /**
     * True only between onResume and onPause; the retry dialog is shown only while it is true.
     */
    private boolean isResumed;

    /**
     * Holds a geolocation request while a rationale dialog or a permission request is still open.
     * A newer prompt overwrites an older one that has not been answered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Fine and coarse location are always requested together under request code 1, which is the
     * code onRequestPermissionsResult checks.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * One static helper for all instances; it is used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();

    /**
     * Answers the page's geolocation prompts and grows the database quota when a page runs out of
     * room.
     */
    final class GeolocationChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // There are three outcomes: deny when the feature is off, allow when both permissions
            // are already granted, or park the callback and ask. The third argument false asks the
            // WebView not to retain the decision, so each prompt comes through here again.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121120.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Html121120.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);

                    return;
                } else {
                    // The answer arrives later in another callback, either a dialog listener or
                    // onRequestPermissionsResult, so the request must be stored before either is
                    // started.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // A rationale is due when the user has denied before without blocking further
                    // requests, so the reason is explained before the system prompt appears.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121120.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Html121120.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String requestMsg = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK leads to the system request and its result in
                                // onRequestPermissionsResult; Cancel denies at once. Other button
                                // values are ignored.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121120.this, Html121120.locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog with back or a tap outside counts as a denial, so
                        // the page still gets an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121120.this);
                        builder.setMessage(requestMsg).setPositiveButton(android.R.string.ok, choiceListener).setNegativeButton(android.R.string.cancel, choiceListener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        // When no rationale is needed the system prompt appears directly; its
                        // result arrives with request code 1.
                        ActivityCompat.requestPermissions(Html121120.this, Html121120.locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, an estimate of 5 MB yields a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }
    }

    /**
     * Decides what happens to each navigation and tracks, in lastUrl, the last URL it handled so
     * that about:blank loads can be redirected.
     */
    final class PageWebViewClient extends WebViewClient {
        String lastUrl = "";

        /**
         * Returns true when the URL is consumed and the WebView must not load it, and false to let
         * the WebView load it. The checks run in order: internal links, tel, sms or smsto, mailto,
         * geo, market, vnd.youtube, external-handler mode, the asset webkit URL, about:blank, and
         * then everything else.
         */
        private boolean handleUrl(WebView view, Uri url) {
            final String scheme = url.getScheme();
            final String urlStr = url.toString();

            // Internal links are always consumed; if they fail to open, only a toast naming the
            // link is shown.
            if (UriUtils.isInternalLink(url)) {
                if (!IntentUtils.openInternalLink(Html121120.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = url.toString();

                return true;
            }
            if ("tel".equals(scheme)) {
                // The number is normalized first; ACTION_DIAL opens the dialer with the number
                // filled in and does not place the call.
                startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(url), 5432), R.string.dialer_not_available);
                return true;
            }
            if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalUri(IntentFactory.buildUri(url, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(url, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(url, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(url, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(url, 5383), R.string.no_app_found_to_open_url);
                return true;
            } if (useExternalHandler) {
                String newUrl = null;
                Uri resolvedUrl = null;

                // An exception anywhere in this block falls through to the messages below.
                // resolvedUrl stays null if the resolution itself threw.
                try {
                    if (UriUtils.isWebUri(url)) {
                        lastUrl = urlStr;

                        return false;
                    }

                    resolvedUrl = IntentFactory.resolveUri(url);
                    newUrl = resolvedUrl.toString();

                    try {
                        // A missing browser is handled here, so the URL still counts as consumed
                        // and lastUrl still becomes the resolved form.
                        IntentUtils.openInBrowser(view.getContext(), newUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = newUrl;

                    return true;
                } catch (Exception e) {
                }

                // Every path of this fallback returns true. It shows the original URL when it was
                // a web URI, the resolved one when resolution had succeeded, and the original
                // otherwise.
                if (UriUtils.isWebUri(url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();

                    lastUrl = urlStr;
                } else {
                    if (resolvedUrl != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(resolvedUrl)), Toast.LENGTH_SHORT).show();

                        lastUrl = newUrl;

                        return true;
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();

                    lastUrl = urlStr;
                }

                return true;
            } else if ("file:///android_asset/webkit/".equals(urlStr)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlStr)) {
                Uri prevUrl = Uri.parse(lastUrl);

                boolean prevSchemeIsSpecial = false;

                if (prevUrl != null) {
                    final String prevScheme = prevUrl.getScheme();

                    if ("andromo".equals(prevScheme) || "tel".equals(prevScheme) || "mailto".equals(prevScheme) || "geo".equals(prevScheme) || "market".equals(prevScheme) || "vnd.youtube".equals(prevScheme) || "sms".equals(prevScheme) || "smsto".equals(prevScheme)) {
                        prevSchemeIsSpecial = true;
                    }
                }

                if (prevSchemeIsSpecial) {
                    handleUrl(view, prevUrl);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            } else {
                // Any other URL, http or https included, is recorded and left to the WebView.
                lastUrl = urlStr;

                return false;
            }
        }

        /**
         * Sets lastUrl before starting the activity so that a following about:blank maps back to
         * this URI. On any failure it shows a toast and returns false, but handleUrl returns true
         * either way.
         */
        private boolean openExternalUri(Uri uri, String prevScheme) {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentUtils.createIntent(uri, prevScheme);

                startActivity(intent);

                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();

                return false;
            }
        }

        /**
         * Behaves like openExternalUri but with a plain action intent; an errorStrId of 0
         * suppresses the toast on failure.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int errorStrId) {
            lastUrl = uri.toString();

            try {
                startActivity(new Intent(action, uri));

                return true;
            } catch (Exception e) {
                if (errorStrId != 0) {
                    Toast.makeText(getApplicationContext(), errorStrId, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Destroys and clears the activity's webView field, not the view argument, so the null
         * checks in onKeyDown, onSaveInstanceState, invokeWebViewMethod and the refresh item skip
         * it. Returning true tells the framework the crash was handled, so the app process is not
         * killed.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null){
                webView.destroy();
                webView = null;
            }

            return true;
        }

        /**
         * The request-based overload used on newer platforms; both overloads end in handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;

                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }


        /**
         * Reacts only when the failing URL is the main page, so failed images or scripts are
         * ignored. The blank page hides the error page, and because onPageStarted skips
         * about:blank, lastPageUrl still holds the failed URL. For example, if page X fails,
         * about:blank is shown and Retry loads X.
         */
        private void showRetryDialog(final WebView view, String failingUrl) {
            if (lastPageUrl != null && lastPageUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");

                // Showing a dialog on a paused or finishing activity is avoided; in that case only
                // the blank page is shown.
                if (isResumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121120.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (lastPageUrl != null) {
                                view.loadUrl(lastPageUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Stops the spinner and pushes cookies to storage. Once the blank page has finished,
         * history is cleared so the back key cannot return to the failed page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;

            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
            }

            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is left out so that retry and refresh still target the real page.
            if (!url.equals("about:blank")) {
                lastPageUrl = url;
            }

            pageLoading = true;

            startRefreshAnimation();
        }

        /**
         * The request-based error callback also fires for subresources; the URL comparison in
         * showRetryDialog filters those out.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();

            showRetryDialog(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }
    }

    /**
     * Calls a public no-argument WebView method by name, such as onPause or onResume. Lookup,
     * access and invocation failures are ignored, and it does nothing when the WebView has been
     * destroyed.
     */
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Does nothing until the menu exists; onCreateOptionsMenu covers loads that started before
     * then.
     */
    protected final void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121120_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The possible parent activities come from a string array resource.
     */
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
        return navigationHelper.isParentReachable(this, "material");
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

        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121120_activity_title);

        // The sync manager must be created here, before any getInstance call in onPause, onResume
        // or onPageFinished.
        CookieSyncManager.createInstance(this);

        webView = ((WebView) findViewById(R.id.webView1));
        // Both clients are attached before any load, so the first navigation already goes through
        // handleUrl.
        webView.setWebChromeClient(new GeolocationChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name; for package p it is /data/data/p/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // These settings exist only from Lollipop on: mixed content follows compatibility mode,
        // and third-party cookies are accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is offered to any app that can view the URL with its MIME type; if no app
        // can, the URL opens in the browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });


        String navigationPage = "";
        Intent intent = getIntent();

        if (intent != null) {
            navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            String url = "file:///android_asset/Html121120".concat(String.valueOf(navigationPage));
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html121120_webview_content));
        }

        // The content ad is requested after the WebView is set up; onDelayedAdLoad requests it
        // again later.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // The item is kept so the client callbacks can show and hide its loading state.
        refreshMenuItem = menu.findItem(R.id.refresh);

        if (pageLoading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first, and only leaves the activity when there is
        // nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // The last started page is loaded rather than reloaded, because after an error
                    // the WebView is showing about:blank; reload is used only when no page has
                    // started yet.
                    if (lastPageUrl != null) {
                        webView.loadUrl(lastPageUrl);
                    } else {
                        webView.reload();
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The WebView is paused by name through reflection, and cookie syncing stops until
        // onResume.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();

        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers the parked geolocation prompt only for request code 1 with a prompt pending;
        // anything else goes to the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allPermissionsGranted = true;

            // Every result must be granted; an empty array, as after an interrupted request,
            // counts as a denial.
            if (grantResults.length > 0) {
                for (final int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;

                        break;
                    }
                }
            } else {
                allPermissionsGranted = false;
            }

            pendingGeoCallback.invoke(pendingGeoOrigin, allPermissionsGranted, false);

            // Cleared so that a later result with code 1 and nothing pending falls through to the
            // superclass.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        // Set last, after the WebView and cookie sync have resumed, and read by showRetryDialog.
        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Saves the back and forward list so that onCreate can restore it when no navigation
            // page extra is present.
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
        // All the views this activity looks up by ID, the WebView and the ad container, come from
        // this layout.
        setContentView(R.layout.webview_main);
    }
}
