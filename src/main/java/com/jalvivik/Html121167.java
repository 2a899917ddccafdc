/*
 * Shows a bundled HTML page in a WebView and decides, link by link, whether the WebView loads a
 * URL or an outside app opens it. It also asks for location access on a page's behalf and offers a
 * retry dialog when the current page fails to load. onCreate sets up the WebView and picks the
 * start page. The lifecycle methods pass pause and resume to the WebView and start and stop cookie
 * syncing. Shared fields carry state between the nested clients and the activity: currentUrl and
 * resumed for error handling, loading and refreshItem for the menu spinner, and the pending
 * geolocation pair for permission results.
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

public class Html121167 extends AndromoActivity {

    /**
     * While false, sms and smsto links go to openExternalUri, and the catch-all branch in
     * handleUrlLoading is skipped, so ordinary web links stay in the WebView.
     */
    private boolean externalAppsEnabled = false; // Opens links in external apps if set to true
    /**
     * While false, onCreate leaves WebView geolocation off and the chrome client refuses every
     * location prompt without asking the user.
     */
    private boolean geolocationEnabled = false; // Allows the browser session to retrieve geolocation info
    /**
     * onCreate reads this flag for five zoom and viewport settings, so this one value turns
     * zooming on or off as a whole.
     */
    private boolean zoomEnabled = true; // Allows zooming the browser view

    /**
     * Static, so one checker serves every instance of this activity.
     */
    private static AndromoActivity.ParentChecker reachabilityChecker = new AndromoActivity.ParentChecker();
    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isParentReachable(this, "material");
    }
    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string-array resource rather than from code.
        return getResources().getStringArray(com.jalvivik.R.array.activity_000_classes);
    }

    /**
     * -1 means not resolved yet; onCreate asks ThemeResolver only while the value is still -1.
     */
    int customColor = -1;

    /**
     * Handles two page requests: more web database storage, and location access.
     */
    final class GeoChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

            // Grants twice the size the page asked for, so a database estimated at 5 MB gets a 10
            // MB quota.
            final int MULTIPLIER = 2;
            quotaUpdater.updateQuota(estimatedSize * MULTIPLIER);
        }
        /**
         * There are three outcomes: answer at once when both permissions are held, explain and ask
         * again when the user denied before, or ask for the first time; with geolocation disabled
         * the origin is refused.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Location permission has been granted
                if (ContextCompat.checkSelfPermission(Html121167.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Html121167.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The third argument, false, tells the WebView not to remember this decision,
                    // so the page is checked again on its next request.
                    callback.invoke(origin, true, false);
                }
                // We don't have the location permission, request it from the user
                else if (ActivityCompat.shouldShowRequestPermissionRationale(Html121167.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html121167.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // The callback is stored in fields because the dialog listeners and
                    // onRequestPermissionsResult answer it later, long after this method returns.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // We already requested the permission and the user denied it, show a relevant dialog
                    final DialogInterface.OnClickListener dialogButtonOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int button) {
                            switch(button) {
                                // OK asks for the permissions again with request code 1, and
                                // onRequestPermissionsResult then answers the stored callback.
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Prompt again with the permission request
                                    ActivityCompat.requestPermissions(Html121167.this, locationPermissions, 1);
                                    break;
                                // Cancel refuses the location request, so the page gets an answer
                                // instead of waiting.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // negative button click (cancel), notify the webview callback
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    final String message = getString(R.string.location_permission_request);
                    // Covers dismissal by back key or outside touch, which fires no button, so the
                    // page still gets a refusal.
                    final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // the dialog has been cancelled, notify the webview callback
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121167.this);
                    builder.setMessage(message)
                            .setPositiveButton(android.R.string.ok, dialogButtonOnClickListener)
                            .setNegativeButton(android.R.string.cancel, dialogButtonOnClickListener)
                            .setOnCancelListener(onCancelListener).create().show();
                } else {
                    // First request: store the callback, then ask; the answer arrives in
                    // onRequestPermissionsResult with request code 1.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // We didn't request the permission yet, request it.
                    ActivityCompat.requestPermissions(Html121167.this, locationPermissions, 1);
                }
            } else {
                // Geolocation is off for this screen, so every origin is refused without a prompt.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Fine and coarse location are requested together, and onRequestPermissionsResult treats the
     * request as granted only if every result is granted.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The pending callback and origin are set just before a permission request and cleared after
     * its result is delivered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Routes each navigation by URI scheme and reports load failures; lastUrl remembers the last
     * URI handled so an about:blank navigation can replay it.
     */
    final class PageWebViewClient extends WebViewClient {

        String lastUrl = "";

        /**
         * Acts only when the failing URL equals currentUrl; errors for other URLs, such as an
         * image inside the page, are ignored.
         */
        private void showConnectionError(final WebView view, String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                // Replaces the error page with a blank page; onPageStarted skips about:blank, so
                // currentUrl still holds the failed address for Retry.
                view.loadUrl("about:blank");
                // Shows the dialog only while the activity is resumed and not finishing, since a
                // dialog on a paused or closing activity cannot be shown properly.
                if (resumed && !isFinishing()) {
                    new android.support.v7.app.AlertDialog.Builder(Html121167.this)
                            .setTitle("No Internet connection")
                            .setMessage("Please check your connection and try again.")
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry loads currentUrl again, the page that failed.
                                    if (currentUrl != null) {
                                        view.loadUrl(currentUrl);
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            }
        }
        /**
         * Both error overloads do the same thing; the error code is not used to tell error kinds
         * apart.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            String url = request.getUrl().toString();
            int errorCode = error.getErrorCode();
            showConnectionError(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            showConnectionError(view, url);
        }

        /**
         * Returns true when this code handled the URI itself, so the WebView must not load it, and
         * false when the WebView should load it. The order of checks matters: the
         * externalAppsEnabled branch returns on every path, so with that flag set the asset and
         * about:blank checks below are never reached.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriStr = uri.toString();
            // Internal links open through IntentUtils; a failure only shows a toast, and true is
            // still returned so the WebView never tries the link.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121167.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                startIntentForUri(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if (!externalAppsEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if (externalAppsEnabled) {
                String fallbackUriStr = null;
                Uri fallbackUri = null;
                try {

                    // URIs accepted here are loaded by the WebView itself
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = uriStr;
                        return false;
                    }

                    // If no browser is found the toast is shown but true is still returned, and
                    // lastUrl records the fallback, not the original URI.
                    fallbackUri = IntentFactory.resolveUri(uri);
                    fallbackUriStr = fallbackUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), fallbackUriStr);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = fallbackUriStr;
                    return true;
                } catch (Exception e) {
                    // Fall through to the failure message below
                }
                // Reached only after an exception, and the message depends on how far the attempt
                // got. If resolveUri threw, fallbackUri is still null and the last toast names the
                // original URI; if the browser call threw, the fallback is named.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = uriStr;
                    return true;
                }
                else if (fallbackUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = fallbackUriStr;
                    return true;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                lastUrl = uriStr;
                return true;
            }

            // Let the WebView load this asset itself
            else if ("file:///android_asset/webkit/".equals(uriStr)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(uriStr)) {

                // Get the uri which was loaded lastly
                Uri lastUri = Uri.parse(lastUrl);

                // If the last URI used one of the schemes handled above,
                // then use the handleUrlLoading method to open it again
                boolean lastUriIsCustomScheme = false;
                // Decides whether the remembered URI must go through the scheme handlers again or
                // can simply be reloaded.
                if (lastUri != null) {
                    String lastUriScheme = lastUri.getScheme();
                    // Only the schemes listed here count as custom; for example, lastUrl "tel:123"
                    // gives "tel", so the dialer is opened again instead of loading the blank
                    // page.
                    lastUriIsCustomScheme =
                        "andromo".equals(lastUriScheme) ||
                        "tel".equals(lastUriScheme) ||
                        "mailto".equals(lastUriScheme) ||
                        "geo".equals(lastUriScheme) ||
                        "market".equals(lastUriScheme) ||
                        "vnd.youtube".equals(lastUriScheme) ||
                        "sms".equals(lastUriScheme) || "smsto".equals(lastUriScheme);
                }
                // Either path returns true, so about:blank itself is never loaded through this
                // check; the last URI is shown or dispatched again instead.
                if (lastUriIsCustomScheme) {
                    handleUrlLoading(view, lastUri);
                } else {

                    // Load the last URI again
                    view.loadUrl(lastUrl);
                }
                return true;
            }
            // Any other URI is remembered and loaded by the WebView itself.
            lastUrl = uriStr;
            return false;
        }

        /**
         * lastUrl is set before the attempt, so a failed launch is still remembered for
         * about:blank replay. Every exception is caught, not only a missing activity, and a toast
         * id of 0 suppresses the message.
         */
        private boolean startIntentForUri(String action, Uri uri, int exceptionToastResId) {
            lastUrl = uri.toString();
            boolean succeeded;
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                succeeded = true;
            } catch (Exception e) {
                if (exceptionToastResId != 0) {
                    Toast.makeText(getApplicationContext(), exceptionToastResId, Toast.LENGTH_SHORT).show();
                }
                succeeded = false;
            }
            return succeeded;
        }

        /**
         * Same pattern as startIntentForUri, but the intent comes from IntentUtils.createIntent
         * and the failure toast is fixed.
         */
        private boolean openExternalUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            boolean succeeded;
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                succeeded = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                succeeded = false;
            }
            return succeeded;
        }

        /**
         * Both shouldOverrideUrlLoading overloads end in handleUrlLoading; this one passes the
         * request URI without parsing it.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlLoading(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrlLoading(view, Uri.parse(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl on the real page, so Retry and the refresh
            // item still have the right address after the error page is blanked.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            // The flag lets onCreateOptionsMenu show the spinner when the menu is built after
            // loading has begun.
            Html121167.this.loading = true;
            showRefreshProgress();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Clears the flag and hides the spinner started in onPageStarted; refreshItem is null
            // until the menu exists.
            Html121167.this.loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
            }
            // Cookies are flushed to storage after every finished page, not only when the activity
            // pauses.
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank page makes canGoBack false, so the back key in
            // onKeyDown leaves the activity instead of returning to the failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) { }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The renderer process is gone: destroy the WebView.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }

    private int spareInt = -1;
    /**
     * Null until onCreateOptionsMenu runs; every use checks for null first.
     */
    MenuItem refreshItem;
    WebView webView;
    /**
     * The last non-blank URL whose load started; the error dialog and the refresh item use it.
     */
    private String currentUrl;
    /**
     * Set in onResume and cleared in onPause; showConnectionError reads it before showing a
     * dialog.
     */
    private boolean resumed;
    private boolean loading = false;

    /**
     * Calls the given no-argument WebView method by reflection, ignoring failures.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // Looks up a public method by name with no parameters. The three reflection
                // exceptions are swallowed, so a missing method or a failing call does nothing.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // No-op
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Resolved only once, since later calls find the value no longer -1.
        if (customColor == -1) {
            customColor = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121167_activity_title);

        // The cookie sync manager is created here because onPause, onResume and onPageFinished
        // call getInstance, which fails if no instance was created.
        CookieSyncManager.createInstance(this);

        // The view comes from the layout set in setContentView(), which must contain webView1.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new GeoChromeClient());
        // The setting matches the flag that GeoChromeClient checks, so prompts are raised only
        // when both allow them.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies use Lollipop APIs, so older devices keep
        // their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Built-in zoom stays on while the on-screen buttons are hidden, so zooming works by pinch
        // only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is first offered to any app that can view its MIME type; if none exists, the
        // URL opens in a browser instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException anf) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        Intent callingIntent = getIntent();
        String startupUrl = "";
        if (callingIntent != null) {
            startupUrl = callingIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (startupUrl != null && !startupUrl.equals("")) {
            startupUrl = "file:///android_asset/Html121167" + startupUrl;
            webView.loadUrl(startupUrl);
        }
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html121167_webview_content));
        }
        // The same ad call runs again in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie syncing and clears resumed so no error dialog is shown
        // while in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView, restarts cookie syncing and allows error dialogs
        // again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a page was already loading before the menu existed, the spinner is shown now.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showRefreshProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Safe to call before the menu exists; it then does nothing.
     */
    protected final void showRefreshProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh loads currentUrl rather than calling reload, so after an error blanked
                // the view it goes back to the failed page. reload is used only before any page
                // has started.
                if (webView != null) {
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    }
                    else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through WebView history while possible and otherwise falls through to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores this state only when no navigation extra is present.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the location requests. The request counts as granted only with at
        // least one result and every result granted; an empty array counts as a refusal, and
        // [GRANTED, DENIED] gives false. The fields are cleared afterwards so a later result
        // cannot answer an old callback.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = grantResults.length > 0;
            // Check all the results
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else {
            // Other request codes, or a result with no pending callback, go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121167_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // A fixed type label for analytics, while the title comes from the string resource.
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        // This layout must provide webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
