/*
 * Shows bundled HTML pages or a configured start URL in a WebView inside a toolbar activity, and
 * loads a content ad into a layout on the same screen. PageWebViewClient decides for each
 * navigation whether the URL stays in the WebView or goes to another app through an intent. It
 * tracks the current and last URLs, and when the current page fails it swaps in a blank page and
 * offers a retry dialog. ArchiveChromeClient answers geolocation prompts, keeping the WebView
 * callback and origin in the activity's pending fields until onRequestPermissionsResult answers
 * and clears them. The lifecycle methods pause and resume the WebView and cookie syncing, and keep
 * a resumed flag that gates dialogs.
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

public class Html121145 extends AndromoActivity {

    /**
     * Requested together under request code 1, and a geolocation prompt counts as granted only
     * when both come back granted.
     */
    private static String[] locationPermissions = new String[]{
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"
    };

    /**
     * Shared by every instance, and read only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker appHelper = new AndromoActivity.ParentChecker();
    WebView webView;
    /**
     * -1 means not resolved yet, and onCreate fills it from the theme.
     */
    int windowColor = -1;
    private int defaultValue = -1;
    /**
     * When true, handleUrl sends sms and smsto through the general branch and hands non-web URIs
     * to a browser; while false, sms and smsto go to launchUriIntent at the end of handleUrl.
     */
    private boolean useExternalUrlHandler = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so a menu
     * built during a load still shows the loading state.
     */
    private boolean loading = false;
    /**
     * Nothing in this class sets it true, so onCreate leaves WebView geolocation off and the
     * chrome client refuses every prompt.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Held between a geolocation prompt and the permission result; the callback and its origin are
     * set together and cleared together once answered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    MenuItem refreshItem;
    /**
     * The last non-blank URL that started loading; refresh reloads it, and showRetryDialog
     * compares failures against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the retry dialog is built only while it is true.
     */
    private boolean resumed;

    // Calls a no-argument WebView method by name, ignoring it if unavailable.
    private void invokeWebViewMethod(String method) {
        // Does nothing once a renderer crash has destroyed and nulled the view.
        if (webView != null) {
            try {
                // The method is looked up by name at run time, so if it is absent only
                // NoSuchMethodException is thrown, and it is swallowed along with the other
                // reflective failures.
                WebView.class.getMethod(method).invoke(webView);
            }
            catch (NoSuchMethodException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Handles storage-quota and geolocation requests from page content.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        private ArchiveChromeClient() {}

        @Override
        public void onExceededDatabaseQuota(String origin, String databaseIdentifier, long currentQuota, long estimatedQuota, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdator) {
            // Grants twice the estimate, so a 5 MB estimate gets a 10 MB quota.
            quotaUpdator.updateQuota(2L * estimatedQuota);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both permissions are already held, so the origin is allowed at once; the false
                // third argument means the choice is not remembered.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121145.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Html121145.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Kept so that the dialog buttons or onRequestPermissionsResult can answer the
                // WebView later; a new prompt that arrives before an answer replaces these values.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // An explanation is shown first when the system reports that a rationale is due
                // for either permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html121145.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Html121145.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = getString(R.string.location_permission_request);
                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request code 1 is the code onRequestPermissionsResult checks
                                    // to route the result to the pending callback.
                                    ActivityCompat.requestPermissions(Html121145.this, locationPermissions, 1);
                                    return;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Declining denies the origin without asking the system.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Cancelling the dialog also denies, so the page is never left without an
                    // answer.
                    new android.support.v7.app.AlertDialog.Builder(Html121145.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    }).create().show();
                    return;
                }
                // No rationale is due, so the system request is made directly.
                ActivityCompat.requestPermissions(Html121145.this, locationPermissions, 1);
                return;
            }
            // Geolocation is off for this screen, so the origin is refused.
            callback.invoke(origin, false, false);
        }
    }

    final class PageWebViewClient extends WebViewClient {
        /**
         * The last URL seen in navigation; when the WebView navigates to about:blank, handleUrl
         * reloads or re-handles this URL instead, so it serves as the retry target.
         */
        String lastUrl;

        private PageWebViewClient() {
            this.lastUrl = "";
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        /**
         * Records the URI as lastUrl before trying, starts an activity for the action and URI, and
         * returns false on any exception, showing the given message unless messageResId is 0.
         */
        private boolean launchIntent(String action, Uri uri, int messageResId) {
            this.lastUrl = uri.toString();
            try {
                Html121145.this.startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (messageResId != 0) {
                    Toast.makeText(Html121145.this.getApplicationContext(), messageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchIntent, but the intent comes from IntentUtils.createIntent with the given
         * action string, and a failure always shows the generic no-app message.
         */
        private boolean launchUriIntent(Uri uri, String intentAction) {
            this.lastUrl = uri.toString();
            try {
                Html121145.this.startActivity(IntentUtils.createIntent(uri, intentAction));
                return true;
            } catch (Exception e) {
                Toast.makeText(Html121145.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Pairs with onPageStarted to end the loading state and the refresh spinner.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
            }
            // Flushes the cookies the page set after each load.
            CookieSyncManager.getInstance().sync();
            // When the blank failure page finishes, back history is cleared so back navigation
            // cannot return to the failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The blank page stands in for a failed load, so skipping it keeps currentUrl on the
            // page to retry.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            updateRefreshItem();
        }

        @Override
        public final void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
            // Older form of the error callback; both forms pass the failing URL to
            // showRetryDialog.
            showRetryDialog(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // This form also reports subresources, and the URL check in showRetryDialog keeps only
            // failures of the main page.
            showRetryDialog(view, request.getUrl().toString());
        }

        // Replaces a failed current page with a blank one and offers to retry.
        private void showRetryDialog(final WebView view, final String failingUrl) {
            // Only a failure of the page being shown counts, so a failing image on that page does
            // nothing here.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // Replaces the WebView's own error page, and because onPageStarted skips
                // about:blank, currentUrl still names the failed page.
                view.loadUrl("about:blank");
                // The dialog needs a live, foreground activity; the blank page is loaded either
                // way.
                if (resumed && ! isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121145.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // currentUrl still holds the failed page, because about:blank
                                // never overwrote it.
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

        // Returns true when the URL was handled outside the WebView.
        private boolean handleUrl(WebView view, Uri uri) {
            // scheme can be null for URIs without one; the constant-first equals checks below then
            // just return false.
            String scheme = uri.getScheme();
            String outgoingUrl = uri.toString();
            // Links the app handles itself go to IntentUtils.openInternalLink; a failure only
            // shows a toast, and in both cases the WebView does not load the link.
            if (UriUtils.isInternalLink(uri)) {
                if (! IntentUtils.openInternalLink(Html121145.this, uri)) {
                    Toast.makeText(Html121145.this.getApplicationContext(), Html121145.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                launchIntent("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (useExternalUrlHandler || (!"sms".equals(scheme) && !"smsto".equals(scheme))) {
                String intentUrl = null;
                if ("mailto".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                } else if ("geo".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                } else if ("market".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                } else if ("vnd.youtube".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                } else if (useExternalUrlHandler) {
                    Uri returnUri = null;
                    try {
                        // Web URLs still load in the WebView; only other schemes are sent to a
                        // browser.
                        if (UriUtils.isWebUri(uri)) {
                            this.lastUrl = outgoingUrl;
                            return false;
                        }
                        // An exception from here on falls through to the toasts below, and
                        // returnUri shows whether resolution had finished.
                        returnUri = IntentFactory.resolveUri(uri);
                        intentUrl = returnUri.toString();
                        try {
                            IntentUtils.openInBrowser(view.getContext(), intentUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Html121145.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = intentUrl;
                        return true;
                    } catch (Exception e) {
                    }
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Html121145.this.getApplicationContext(), Html121145.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = outgoingUrl;
                        return true;
                    } else if (returnUri != null) {
                        Toast.makeText(Html121145.this.getApplicationContext(), Html121145.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(returnUri)}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = intentUrl;
                        return true;
                    } else {
                        Toast.makeText(Html121145.this.getApplicationContext(), Html121145.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = outgoingUrl;
                        return true;
                    }
                } else if ("file:///android_asset/webkit/".equals(outgoingUrl)) {
                    return false;
                } else {
                    // Navigating to about:blank, as showRetryDialog does, is treated as a request
                    // to go back to lastUrl.
                    if ("about:blank".equalsIgnoreCase(outgoingUrl)) {
                        // Retry the last URL; intent schemes are handled again instead of loaded.
                        Uri loadUri = Uri.parse(this.lastUrl);
                        boolean handleIntent = false;
                        if (loadUri != null) {
                            String lastScheme = loadUri.getScheme();
                            // These schemes belong to other apps, so a lastUrl of a mailto: link
                            // is handled again through handleUrl, which opens the email app rather
                            // than loading it into the WebView.
                            if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                                handleIntent = true;
                            }
                        }
                        if (handleIntent) {
                            handleUrl(view, loadUri);
                        } else {
                            view.loadUrl(this.lastUrl);
                        }
                        // Returning true keeps the blank page itself from loading.
                        return true;
                    }
                    // Ordinary pages load in the WebView and become the retry target.
                    this.lastUrl = outgoingUrl;
                    return false;
                }
            } else {
                // Only sms and smsto reach here, and only while the external handler is off.
                launchUriIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24+ form; the string overload below serves older versions, and both go through
            // handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are blocked and stored as lastUrl.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // A dead renderer leaves the view unusable; destroying it and nulling the field makes
            // the activity's null checks skip it, and returning true tells the system the crash
            // was handled so the app process is not killed.
            if (webView != null){
                webView.destroy();
                webView = null;
            }
            return true;
        }

    }

    /**
     * Only turns the loading state on; onPageFinished turns it off.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121145_activity_title);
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
        return appHelper.isParentReachable(this, "material");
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
        // Resolved from the theme only while still unset.
        if (this.windowColor == -1) {
            this.windowColor = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121145_activity_title);
        // Must run before the getInstance calls in onResume, onPause and onPageFinished.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ArchiveChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Databases are kept in the app's own data directory, found from its package name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets HTTPS pages load some HTTP subresources, and third-party
            // cookies are accepted for this view.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // All zoom settings follow zoomEnabled, while the on-screen zoom buttons stay hidden, so
        // pinching is the only way to zoom.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is offered to any app that views its MIME type; if none exists, the URL opens
        // in a browser.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String useragent, String contentDisposition, String mimetype, long contentLength) {
                Intent browserIntent = new Intent("android.intent.action.VIEW");
                browserIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });
        // A caller can pass a page path that is appended to the bundled asset folder; for example,
        // "/index.html" loads index.html from the Html121145 asset folder.
        String navPage = "";
        Intent callingIntent = getIntent();
        if (callingIntent != null) {
            navPage = callingIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        // With no page extra, saved WebView history is restored after recreation; otherwise the
        // configured start content loads on first launch.
        if (navPage == null || navPage.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Html121145_webview_content));
            }
        } else {
            this.webView.loadUrl("file:///android_asset/Html121145" + navPage);
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu may be built after loading has started, so the loading state is applied again
        // here.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the content ad into the same layout that onCreate used.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; the activity handles it only when no history is
        // left or the view is gone.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || ! this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            // Loading currentUrl, not reload(), brings back the failed page instead of the blank
            // page that replaced it; reload() runs only before any page has started.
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
        // The WebView and cookie syncing pause when the activity leaves the foreground, and
        // resumed turns false so no retry dialog is built meanwhile.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        // Other request codes, and results with nothing pending, go to the superclass.
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Granted only when every requested permission was granted.
        if (grantResults.length > 0) {
            // An empty result, as from an interrupted request, stays denied.
            granted = true;
            int length = grantResults.length;
            int i = 0;
            while (i < length) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
                i++;
            }
        }
        // Answers the page once, then clears the pending pair so a later result cannot reuse it.
        this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reverses onPause: the WebView resumes, syncing restarts, and dialogs are allowed again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Saves the back/forward state that onCreate brings back with restoreState.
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
