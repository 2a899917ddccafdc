/*
 * Shows bundled HTML content in a WebView inside a toolbar activity, decides where each link the
 * page opens should go, and offers a retry dialog when the main page fails to load. onCreate
 * configures the WebView and installs ContentWebViewClient and ContentChromeClient. It then loads,
 * in order of preference, an asset sub-page named by the launching intent, the saved WebView
 * state, or the default content URL from resources. The inner clients share activity fields:
 * reloadUrl holds the last non-blank page started, isPageLoading and refreshMenuItem drive the
 * refresh animation, and isResumed decides whether a dialog may appear. Geolocation prompts are
 * held in pendingLocationCallback and pendingLocationOrigin until onRequestPermissionsResult
 * answers them under request code 1.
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

public class Html121157 extends AndromoActivity {
    /**
     * Shared by every instance of the activity; isParentReachable consults it with the "material"
     * key.
     */
    private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();

    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
     * -1.
     */
    int windowColor = -1;

    /**
     * Last URL whose load started, never about:blank; used by the refresh item and the retry
     * dialog. handleLoadError acts only when the failing URL equals this value, so failures for
     * other URLs produce no dialog.
     */
    private String reloadUrl;
    private int lastErrorCode = -1;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while it is true.
     */
    private boolean isResumed;
    /**
     * When true, sms links skip their dedicated branch and non-web links are resolved and opened
     * in a browser; it is false here and nothing in this class assigns it.
     */
    private boolean useExternalHandler = false;
    /**
     * Remembers a load in progress so onCreateOptionsMenu can start the animation when the menu is
     * inflated after onPageStarted has already run.
     */
    private boolean isPageLoading = false;
    WebView webView;
    MenuItem refreshMenuItem;

    /**
     * Gates both the WebView geolocation setting and every prompt; it stays false in this class,
     * so onGeolocationPermissionsShowPrompt denies at its first check.
     */
    private boolean geolocationEnabled = false;
    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method, access
     * failure or exception thrown by the call is swallowed, and nothing happens once webView is
     * null. onPause and onResume pass "onPause" and "onResume".
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
    }

    /**
     * Shows the loading state on the refresh item; does nothing until onCreateOptionsMenu has
     * stored the item.
     */
    protected final void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names read from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared ParentChecker with this activity and the "material" key.
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121157_activity_title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved once per instance, so a value already set is kept.
        if (this.windowColor == -1) {
            this.windowColor = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121157_activity_title);

        // Creates the CookieSyncManager instance that onPause, onResume and onPageFinished later
        // fetch with getInstance().
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ContentChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new ContentWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode and third-party cookies exist only from Lollipop; older releases keep
        // their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // setPluginState exists from API 8.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Every zoom setting follows zoomEnabled, which is initialised to true. Zoom buttons stay
        // hidden, so zooming is by gesture only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is offered to any app that can view the URL with its MIME type; when none
        // exists, the URL opens in a browser instead.
        webView.setDownloadListener(new DownloadListener() {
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

        String contentSubPage = "";

        Intent intent = getIntent();
        if (intent != null) {
            contentSubPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        if (contentSubPage != null && !contentSubPage.equals("")) {
            String url = "file:///android_asset/Html121157" + contentSubPage;
            webView.loadUrl(url);
        } else {
            // Saved state is restored only when no sub-page was requested, so an explicit sub-page
            // always wins.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html121157_webview_content));
            }
        }
        // Fills contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Stored so onPageStarted and onPageFinished can switch its loading state on and off.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (isPageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Routes each navigation by scheme, records in lastUrl what was handed off or loaded, and
     * turns failures of the page in reloadUrl into a blank view and a retry dialog.
     */
    final class ContentWebViewClient extends WebViewClient {
        /**
         * Most recent URL handed out or allowed to load; a later navigation to about:blank replays
         * it.
         */
        String lastUrl = "";

        /**
         * Blanks the view only when failingUrl equals reloadUrl. The Retry button reads reloadUrl
         * when pressed, not when the dialog was built.
         */
        private void handleLoadError(WebView view, String failingUrl) {
            if (reloadUrl != null && reloadUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (isResumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121157.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (reloadUrl != null) {
                                view.loadUrl(reloadUrl);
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
         * Sets lastUrl before trying, so a later about:blank navigation can replay this URI.
         * Returns false and shows a toast if building or starting the intent throws.
         */
        private boolean openExternalUri(Uri uri, String scheme) {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Same pattern with a plain action intent. An error resource id of zero suppresses the
         * toast but still returns false.
         */
        private boolean openIntentWithFallback(String action, Uri uri, int errorStringResourceId) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
                if (errorStringResourceId != 0) {
                    Toast.makeText(getApplicationContext(), errorStringResourceId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Returns true when the navigation was handled here and false to let the WebView load it.
         * Checks run in order: internal links, the tel, sms/smsto, mailto, geo, market and
         * vnd.youtube schemes, the external-handler block, the asset webkit URL, about:blank
         * replay, and finally loading in place.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121157.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                // Recorded even when opening failed, so a replay tries the same link again.
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                openIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // With useExternalHandler true, sms links fall through to the external-handler block
            // instead.
            if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs still load in place; any other URI is resolved and opened in a browser. If
            // an exception escapes, a URI that was already resolved still counts as handled under
            // its resolved text, and otherwise lastUrl falls back to the original URL.
            if (useExternalHandler) {
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    externalUri = IntentFactory.resolveUri(uri);
                    externalUrl = externalUri.toString();

                    try {
                        IntentUtils.openInBrowser(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                }
                return true;
            }

            // This exact URL always loads in place and leaves lastUrl unchanged.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // A navigation to about:blank is cancelled and lastUrl is replayed. A scheme on this
            // list goes through handleUrlOverride again, and anything else is loaded directly.
            // Example: after a mailto link, lastUrl holds the mailto URI, so about:blank reopens
            // the mail intent instead of loading it.
            if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);
                boolean handleLastUrl = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    handleLastUrl = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                if (handleLastUrl) {
                    handleUrlOverride(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Ordinary URLs are recorded and left for the WebView to load.
                lastUrl = url;
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // A null or empty URL is consumed without loading anything.
            if (urlStr != null && !urlStr.equals("")) {
                Uri uri = Uri.parse(urlStr);
                return handleUrlOverride(view, uri);

            }
            lastUrl = urlStr;
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload for newer platforms shares the same routing.
            Uri uri = request.getUrl();
            return handleUrlOverride(view, uri);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the failing URL matters; the code and description are not used.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            Uri uri = request.getUrl();
            // Reduced to the request URL, so handleLoadError decides as it does for the older
            // callback.
            handleLoadError(view, uri.toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps the failed page as the retry and refresh target after the
            // view is blanked.
            if (!url.equals("about:blank")) {
                reloadUrl = url;
            }

            isPageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            isPageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
            }
            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();

            // Clearing history here leaves canGoBack false, so the Back key then reaches the
            // activity instead of stepping back to the failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }

    /**
     * Handles database quota requests and geolocation prompts for the page.
     */
    final class ContentChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, a 5 MB estimate gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // When both permissions are already granted, the origin is allowed at once without
            // being remembered; the third argument is false.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121157.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Html121157.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }

            // Stored before any request so the dialog listeners or onRequestPermissionsResult can
            // answer later. A new prompt replaces one still waiting.
            pendingLocationCallback = callback;
            pendingLocationOrigin = origin;

            // With no rationale to show, the request goes straight out; otherwise the dialog below
            // explains first and requests only on OK.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121157.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(Html121157.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(Html121157.this, locationPermissions, 1);
                return;
            }

            String message = getString(R.string.location_permission_request);

            DialogInterface.OnClickListener dialogCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Html121157.this, locationPermissions, 1);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            // Declining denies the origin for this request only.
                            pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            break;

                        default:
                            break;
                    }
                }
            };

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Dismissing the dialog without a button press also denies.
                    pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                }
            };

            new android.support.v7.app.AlertDialog.Builder(Html121157.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, dialogCallback)
                    .setNegativeButton(android.R.string.cancel, dialogCallback)
                    .setOnCancelListener(cancelListener)
                    .create().show();
        }
    }

    /**
     * Initialised with the instance, before onCreate reads it, even though it is declared after
     * the inner classes.
     */
    private boolean zoomEnabled = true;
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks WebView history first. Only when there is nothing to go back to, or the
        // WebView has been destroyed, does the activity handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh reloads reloadUrl when known, which after an error is the failed page rather
        // than about:blank; reload() is used only before any page has started.
        if (id == R.id.refresh) {
            if (webView != null) {
                if (reloadUrl != null) {
                    webView.loadUrl(reloadUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView pauses and cookie sync stops together with the activity. Clearing isResumed
        // keeps handleLoadError from opening dialogs while paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or results arriving with no held prompt, go to the superclass.
        if (requestCode != 1 || pendingLocationCallback == null || pendingLocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array, as from an interrupted request, counts as denied; otherwise
        // every entry must be granted.
        boolean allGranted = grantResults.length > 0;
        if (allGranted) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }

        pendingLocationCallback.invoke(pendingLocationOrigin, allGranted, false);
        // Clearing both fields means a repeated result cannot invoke the same callback twice.
        pendingLocationCallback = null;
        pendingLocationOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView, restarts cookie sync and allows dialogs again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // This saved state is what onCreate restores when the intent names no sub-page.
            webView.saveState(outState);
        }
    }
}
