/*
 * Shows web content in a WebView inside a toolbar activity, starting from a bundled asset page
 * named by an intent extra, from saved WebView state, or from a URL in a string resource. Every
 * navigation goes through UrlWebViewClient.handleUrl, which sends tel, sms, mailto, geo, market,
 * vnd.youtube and internal links to other apps through intents and lets ordinary loads proceed in
 * the WebView. When the current page fails to load, it is replaced with about:blank and a Retry
 * dialog is offered; a later about:blank navigation replays lastUrl. PermissionChromeClient
 * answers geolocation prompts by requesting runtime location permissions and parks the WebView
 * callback and origin in fields, which onRequestPermissionsResult answers and clears. pageUrl,
 * pageLoading and refreshItem are shared between the WebView callbacks and the options menu, which
 * shows a loading state and reloads pageUrl on refresh.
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

public class Html121149 extends AndromoActivity {

    /**
     * -1 marks the colour as unresolved; onCreate resolves it through ThemeResolver only while it
     * still holds -1.
     */
    int themeColor = -1;
    private int savedColor = -1;
    /**
     * When false, sms and smsto links go to launchUriIntent. When true, those links instead reach
     * the catch-all branch of handleUrl, which keeps web URIs in the WebView and opens every other
     * URI outside it.
     */
    private boolean externalSchemes = false;
    MenuItem refreshItem;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so that onCreateOptionsMenu can show the
     * loading state if the menu is built while a page is still loading.
     */
    private boolean pageLoading = false;
    /**
     * False here, so the WebView setting is never turned on and the prompt handler denies every
     * origin at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;

    WebView webView;
    /**
     * Last non-blank URL the WebView started loading. It is matched against failing URLs, and it
     * is the target of both Retry and refresh.
     */
    private String pageUrl;
    /**
     * True between onResume and onPause; the retry dialog is only shown while it is true.
     */
    private boolean resumed;
    /**
     * Pending geolocation request, stored only when permissions must be asked for at runtime and
     * cleared once the result arrives.
     */
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;
    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Static and shared by all instances; isParentReachable passes it the "material" key.
     */
    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Reachability of the parent screen is decided by the shared helper, not by this activity.
     */
    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this,"material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // if no theme color has been set yet, resolve it
        if (themeColor == -1) {
            // Resolved after super.onCreate so the theme is already applied to this activity.
            themeColor = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121149_activity_title );

        // The cookie sync manager has to exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);
        
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are installed before any loadUrl, so the very first navigation is already
        // routed through handleUrl.
        webView.setWebChromeClient(new PermissionChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom stays available, but with display controls disabled no on-screen zoom buttons
        // appear.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        // With zoomEnabled true, the wide viewport plus overview mode fits the page width to the
        // screen on first load.
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // Downloads are handed to whatever app handles the URL and MIME type through ACTION_VIEW;
        // if no activity matches, the URL is opened in a browser instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url,
                    String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no activity handles this type, fall back to opening the URL
                    IntentUtils.openInBrowser(webView.getContext(),url);
                }
            }
        });
        // Precedence is navigation extra, then saved WebView state, then the default URL resource.
        // Saved state is therefore ignored whenever an extra is present.
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            String assetUrl = "file:///android_asset/Html121149" + navigationPage;
            webView.loadUrl(assetUrl);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html121149_webview_content));
            }
        }
        // onDelayedAdLoad fills the same container again later.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),AdConfig.CONTENT);
    }


    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. It
     * does nothing once webView has been nulled by onRenderProcessGone, and any lookup or
     * invocation failure is ignored.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses WebView timers and media, stops background cookie syncing, and clears resumed so
        // no retry dialog appears while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: it resumes the WebView, restarts cookie syncing, and allows retry
        // dialogs again.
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes WebView navigation and load failures for this activity. lastUrl lets a blank-page
     * navigation replay whatever was last handled.
     */
    final class UrlWebViewClient extends WebViewClient {

        /**
         * Last URL that handleUrl dispatched or allowed; the about:blank case re-dispatches or
         * reloads it.
         */
        String lastUrl = "";

        /**
         * Records the URI as lastUrl before trying, so a later about:blank replay can retry it.
         * Any failure to build or start the intent shows a toast and yields false, though callers
         * here ignore the result.
         */
        private boolean launchUriIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            boolean success = false;
            try {
                Intent intent = IntentUtils.createIntent(uri,scheme);
                startActivity(intent);
                success = true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
            }
            return success;
        }
        
        /**
         * Same pattern with a plain intent action. An errorMessageId of 0 suppresses the toast on
         * failure.
         */
        private boolean launchIntentWithFallback(String intentAction, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();
            boolean success = false;
            try {
                Intent intent = new Intent(intentAction, uri);
                startActivity(intent);
                success = true;
            } catch (Exception ex) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId,
                            Toast.LENGTH_SHORT).show();
                }
            }
            return success;
        }
        
        /**
         * Returns true when the URL has been dealt with here and the WebView must not load it, or
         * false to let the WebView load it. Checks run in a fixed order: internal links, fixed
         * schemes, the externalSchemes catch-all, and finally asset and about:blank URLs. For
         * example, "tel:555" opens the dialer and returns true, while an https URL with
         * externalSchemes false is recorded in lastUrl and returns false.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlStr = uri.toString();
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121149.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                // Internal links always count as handled, even when opening them failed and a
                // toast was shown.
                lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // The tel URI is normalized before being rebuilt and handed to the dialer.
                launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri),5432),R.string.dialer_not_available);
                return true;
            } else if (!externalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(IntentFactory.buildUri(uri,5432),scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri,5418),R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri,5418),R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri,5432),R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri,5383),R.string.no_app_found_to_open_url);
                return true;
            } else if (externalSchemes) {
                Uri browserUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {  // let the WebView load it itself
                        lastUrl = urlStr;
                        return false;
                    }
                    browserUri = IntentFactory.resolveUri(uri);
                    String browserUriStr = browserUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), browserUriStr);
                    } catch (ActivityNotFoundException e) {  // no activity can handle this URL
                        Toast
                            .makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
                                .show();
                    }
                    lastUrl = browserUriStr;
                    return true;
                } catch (Exception ignore) { }  // the failure is reported below
                // Reached only when something in the try block threw. The toast names browserUri
                // if it had been resolved before the failure, and the original URI otherwise.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.failed_to_open_url,
                            UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (browserUri != null) {
                        Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(browserUri)),
                                    Toast.LENGTH_SHORT).show();
                        lastUrl = browserUri.toString();
                        return true;
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.toDisplayString(uri)),
                                        Toast.LENGTH_SHORT).show();
                    }
                }
                lastUrl = urlStr;
                return true;
            }
            // The bundled webkit asset root always loads directly in the WebView.
            if ("file:///android_asset/webkit/".equals(urlStr)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlStr)) {
                // about:blank is what showRetryDialog loads over a failed page. Navigating to it
                // again re-dispatches lastUrl: the special schemes listed go back through
                // handleUrl, and anything else is reloaded.
                Uri tryAgainUri = Uri.parse(lastUrl);
                String tryAgainScheme = tryAgainUri != null ? tryAgainUri.getScheme() : "";
                if ("andromo".equals(tryAgainScheme)
                        || "tel".equals(tryAgainScheme)
                        || "mailto".equals(tryAgainScheme)
                        || "geo".equals(tryAgainScheme)
                        || "market".equals(tryAgainScheme)
                        || "vnd.youtube".equals(tryAgainScheme)
                        || "sms".equals(tryAgainScheme)
                        || "smsto".equals(tryAgainScheme)) {
                    handleUrl(view, tryAgainUri);
                } else {
                    // otherwise load the last URL again
                    view.loadUrl(lastUrl);
                }
                return true;
            }
            lastUrl = urlStr;
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer WebView versions call this overload; both overloads end in handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are blocked and recorded as lastUrl.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            } else {
                return handleUrl(view, Uri.parse(url));
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error callbacks pass the failing URL to showRetryDialog, which only reacts when
            // it matches pageUrl, so errors in sub-resources are ignored.
            showRetryDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
        }

        @Override
        @TargetApi(Build.VERSION_CODES.O)
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead WebView is destroyed and nulled. Every later use in this class checks for
            // null first, and returning true tells the system the app has handled the crash.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Blanks the failed main page. Because onPageStarted skips about:blank, pageUrl still
         * holds the failed URL for Retry and refresh.
         */
        private void showRetryDialog(final WebView view, String failingUrl) {
            if (pageUrl != null && pageUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                // A dialog is only built while the activity is in the foreground and not
                // finishing.
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html121149.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (pageUrl != null) {
                                view.loadUrl(pageUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog myDialog = builder.create();
                    myDialog.show();
                }
            }

        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the loading indicator started in onPageStarted.
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.hideLoading(refreshItem);
            }
            // Persists cookies after every finished page.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing history on the blank page means the back key leaves the activity
                // instead of stepping back into the failed page.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so that pageUrl keeps pointing at the real page after an
            // error.
            if (!url.equals("about:blank")) {
                pageUrl = url;
            }
            pageLoading = true;
            updateRefreshItem();
        }
    }

    /**
     * Supplies storage quota and location-permission handling for page scripts.
     */
    final class PermissionChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates; for example, a 5 MB estimate gets a 10 MB
            // quota.
            long newQuota = estimatedSize * 2;
            quotaUpdater.updateQuota(newQuota);
        }

        /**
         * When location is off, every origin is denied. If both permissions are already granted,
         * the origin is allowed immediately without being retained; otherwise the callback is
         * parked and permissions are requested, with an explanation dialog first when the system
         * asks for a rationale.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // prompt for permission when needed
                if (ContextCompat.checkSelfPermission(Html121149.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Html121149.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    callback.invoke(origin, true, false);
                else {
                    locationCallback = callback;
                    locationOrigin = origin;
                    // should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121149.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Html121149.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // explain to the user why we need the permission
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses request code 1, the only code
                                        // onRequestPermissionsResult answers itself.
                                        ActivityCompat.requestPermissions(Html121149.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // deny for now
                                        locationCallback.invoke(locationOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog without pressing a button also denies the pending
                        // origin.
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // deny on cancel
                                locationCallback.invoke(locationOrigin, false, false);
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(Html121149.this);
                        AlertDialog dialog = builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
                                .setNegativeButton(android.R.string.cancel, dialogClickListener).setOnCancelListener(onCancelListener).create();
                        dialog.show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Html121149.this, locationPermissions, 1);
                    }

                }
            }
            else
                callback.invoke(origin, false, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers when a location request is pending; every other result goes to the
        // superclass.
        if (requestCode == 1 && locationCallback != null && locationOrigin != null) {
            // An empty grantResults array, as after an interrupted request, counts as denied.
            // Otherwise every entry must be granted.
            boolean allGranted = false;
            if (grantResults.length > 0) {
                allGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                        allGranted = false;
                }
            }
            locationCallback.invoke(locationOrigin, allGranted, false);
            // Clearing both fields stops a later result with code 1 from answering the same
            // callback twice.
            locationCallback = null;
            locationOrigin = null;
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first and only falls through to normal back
        // handling once there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // If a page started loading before the menu existed, the loading state is applied now.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only shows the loading state; onPageFinished hides it.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.showLoading(refreshItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
                // Loading pageUrl rather than reloading means refresh after an error returns to
                // the failed page instead of reloading the blank one. reload is used only before
                // any page has started.
                if (pageUrl != null) {
                    webView.loadUrl(pageUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, which onCreate looks up.
        this.setContentView(R.layout.webview_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The WebView's history goes into the same bundle, and onCreate restores it only when
            // no navigation page extra is given.
            webView.saveState(outState);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads an ad into the same container that onCreate fills.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),AdConfig.CONTENT);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Uses the same string resource as the toolbar title.
        return getString(R.string.Html121149_activity_title);
    }
}
