/*
 * Shows one page in a WebView inside a toolbar activity, loading either a bundled asset page named
 * by an intent extra or a default URL from resources. PageWebViewClient tracks currentUrl and
 * lastUrl, sends tel, sms, mailto, geo, market and vnd.youtube links to other apps, and replaces a
 * failed main-page load with about:blank plus a retry dialog. PageChromeClient grows web storage
 * quota and connects page location requests to Android runtime permissions, holding the callback
 * in geoCallback and geoOrigin until onRequestPermissionsResult answers request code 1. Lifecycle
 * methods pause and resume the WebView and cookie syncing, and the refresh menu item shows a
 * loading indicator while pageLoading is true.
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
import android.support.v4.view.MenuItemCompat;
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

public class Html121130 extends AndromoActivity {
    /**
     * Assigned in onCreate and set to null when the render process dies, so later uses check it
     * for null first.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs; startRefreshAnimation and onPageFinished skip the
     * indicator while it is null.
     */
    MenuItem refreshItem;

    /**
     * -1 marks the theme as unresolved; onCreate resolves it only then.
     */
    int themeId = -1;
    private int requestCode = -1;
    /**
     * When true, handleUrl stops treating sms and smsto specially and sends every non-web link to
     * a browser after resolving it; web links still load in the WebView.
     */
    private boolean openLinksExternally = false;
    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so a menu built
     * mid-load still shows the indicator.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handling in
     * PageChromeClient; while false, every location request from a page is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Controls five zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Follows onResume and onPause so showConnectionError shows no dialog while the activity is in
     * the background.
     */
    private boolean resumed;
    /**
     * Last non-blank page that started loading; the refresh item and the Retry button reload it,
     * and showConnectionError compares failing URLs against it.
     */
    private String currentUrl;

    /**
     * Shared by all instances; isParentReachable asks it with the "material" key.
     */
    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();

    /**
     * Kept between a page's location prompt and the permission result; onRequestPermissionsResult
     * answers and clears both fields.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Fine and coarse location are always requested together under request code 1.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL handed to an app or loaded; when the WebView is sent to about:blank, handleUrl
         * replays this value. It can also become null or empty through shouldOverrideUrlLoading.
         */
        String lastUrl = "";
        
        /**
         * Acts only when the failing URL is the main page, so a failed image or script does not
         * blank the page. The page is swapped for about:blank, which onPageStarted never stores in
         * currentUrl, so Retry reloads the real page.
         */
        private void showConnectionError(final WebView webView, String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                webView.loadUrl("about:blank");
                // The blank page is loaded either way, but the dialog is only built while the
                // activity is resumed and not finishing.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder errorDialog = new android.support.v7.app.AlertDialog.Builder(Html121130.this);
                    errorDialog.setTitle("No Internet connection");
                    errorDialog.setMessage("Please check your connection and try again.");
                    errorDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            if (currentUrl != null) {
                                webView.loadUrl(currentUrl);
                            }
                        }
                    });
                    errorDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    errorDialog.create().show();
                }
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so the blank page used to hide errors never becomes the page
            // that refresh or Retry reloads.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.hideLoading(refreshItem);
            }
            // Writes cookies to storage after each finished page; the CookieSyncManager instance
            // was created in onCreate.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // clear the website history of about:blank set during the stop page load
                // if it was added
                view.clearHistory();
            }
        }

        /**
         * Records the URI in lastUrl before trying, so a later about:blank navigation can replay
         * it. Any exception from startActivity shows errorMessage unless it is 0 and returns
         * false; handleUrl ignores the result and reports the link as handled either way.
         */
        private boolean launchIntent(String intentAction, Uri intentUri, int errorMessage) {
            lastUrl = intentUri.toString();
            try {
                Intent emailIntent = new Intent(intentAction, intentUri);
                startActivity(emailIntent);
                return true;
            } catch (Exception e) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Like launchIntent, but IntentUtils.createIntent builds the intent using the scheme as
         * its type, and a failure always shows the generic no-app message.
         */
        private boolean openExternalIntent(Uri intentUri, String type) {
            lastUrl = intentUri.toString();
            try {
                Intent emailIntent = IntentUtils.createIntent(intentUri, type);
                startActivity(emailIntent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // A failed internal link only shows a toast; it still returns true so the WebView
            // never tries to load it.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121130.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (openLinksExternally) {
                Uri intentUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    intentUri = IntentFactory.resolveUri(uri);
                    url = intentUri.toString();

                    try {
                        IntentUtils.openInBrowser(view.getContext(), url);
                    }
                    catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                } catch (Exception ignore) {
                }

                // The toast text depends on how far the attempt got: a web URI shows a trimmed
                // display string, a resolved intentUri shows that URI, anything else shows the raw
                // URI. Each path returns true.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (intentUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                Uri prevUri = Uri.parse(lastUrl);
                if (prevUri != null) {
                    String prevScheme = prevUri.getScheme();
                    boolean wasInternalIntent = "tel".equals(prevScheme) ||
                            "mailto".equals(prevScheme) ||
                            "geo".equals(prevScheme) ||
                            "market".equals(prevScheme) ||
                            "vnd.youtube".equals(prevScheme) ||
                            "sms".equals(prevScheme) ||
                            "smsto".equals(prevScheme) ||
                            "andromo".equals(prevScheme);
                    if (wasInternalIntent) {
                        handleUrl(view, prevUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                }
                return true;
            } else {
                // Ordinary pages are recorded and loaded by the WebView itself.
                lastUrl = url;
                return false;
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The newer callback passes the request URI straight to handleUrl, so both overloads
            // share one routing path.
            return handleUrl(view, request.getUrl());
        }

        @SuppressWarnings({"deprecation", "deprecation"})
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error callbacks route to showConnectionError, which filters out everything but
            // the main page.
            showConnectionError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            String url = request.getUrl().toString();
            showConnectionError(view, url);
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead WebView is destroyed and the field cleared. Returning true tells the system
            // the crash was handled, so the app process keeps running; later uses of webView check
            // for null.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @SuppressWarnings({"deprecation", "deprecation"})
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    final class PageChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time the quota is exceeded, twice the estimated size is granted; for example, a
            // 5 MB estimate raises the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Either permission missing is enough to start a request.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121130.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html121130.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    geoCallback = callback;
                    geoOrigin = origin;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121130.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html121130.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String permissionMessage = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121130.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Denies the page; the stored callback stays set, since
                                        // only onRequestPermissionsResult clears it.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener dialogOnCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Html121130.this)
                                .setMessage(permissionMessage)
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener)
                                .setOnCancelListener(dialogOnCancelListener)
                                .create().show();
                        return;
                    } else {
                        ActivityCompat.requestPermissions(Html121130.this, locationPermissions, 1);
                        return;
                    }
                }
                // The last argument false means the choice is not remembered, so the page's next
                // location request comes back through this method.
                callback.invoke(origin, true, false);
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activities are listed in a string-array resource rather than in code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121130_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    /**
     * Does nothing until the menu exists; onCreateOptionsMenu calls it again if a page is still
     * loading by then.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem == null) {
            return;
        }

        MenuItemCompat.showLoading(refreshItem);
    }

    /**
     * Calls a public no-argument WebView method by name through reflection, so onResume and
     * onPause reach the WebView without direct calls. Failures to find or invoke the method are
     * swallowed, and nothing happens while webView is null.
     */
    private void invokeWebViewMethod(String method) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(method);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121130_activity_title);
        // Creates the CookieSyncManager instance that onPageFinished, onResume and onPause later
        // fetch with getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept under the app's own data directory, built from the package
        // name.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);

        // From Lollipop on, mixed content is allowed in compatibility mode and third-party cookies
        // are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to an app that can view the URL with its MIME type; if none exists,
        // the URL opens in a browser instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String assetsPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            assetsPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        if (assetsPage == null || assetsPage.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html121130_webview_content));
            }
        } else {
            assetsPage = "file:///android_asset/Html121130" + String.valueOf(assetsPage);
            webView.loadUrl(assetsPage);
        }

        // Loads the content ad into contentAdLayout; onDelayedAdLoad loads it again when the base
        // class signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves WebView history so onCreate can restore it when no page extra is given.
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
    public void onResume() {
        super.onResume();
        // Resumes the WebView and cookie syncing, then sets resumed so connection errors can show
        // a dialog again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: pauses the WebView and cookie syncing and blocks error dialogs.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; only with no history left, or no WebView, does
        // the activity handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // The refresh item is captured here; if a page started loading before the menu existed,
        // the indicator starts now.
        refreshItem = menu.findItem(R.id.refresh);

        if (pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Reloads currentUrl rather than calling reload(), so after an error, while
                    // about:blank is showing, the real page comes back; reload() is used only if
                    // no page has started yet.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Code 1 is the location request. It counts as granted only if results are present
                // and every one is granted, so an empty result array, as when the request is
                // interrupted, denies. The callback is answered and cleared so the next prompt
                // starts fresh; with none pending, the base class handles the result.
                if (geoCallback != null && geoOrigin != null) {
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
                    geoCallback.invoke(geoOrigin, granted, false);
                    geoCallback = null;
                    geoOrigin = null;
                    return;
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
