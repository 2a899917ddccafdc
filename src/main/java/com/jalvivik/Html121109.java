/*
 * Shows HTML content in a WebView and decides where each link the page opens should go. onCreate
 * sets up the WebView and picks the first page: an asset path built from the intent extra if there
 * is one, else the saved WebView state, else a URL from a string resource. HtmlWebViewClient
 * decides for each link whether the WebView loads it or another app handles it. It also tracks the
 * last routed URL and updates the loading flag and currentUrl that the refresh item and the
 * load-error dialog read. HtmlChromeClient answers page geolocation prompts and parks the callback
 * and origin in activity fields until onRequestPermissionsResult settles them under request code
 * 1.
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
import android.widget.Toast;

import com.jalvivik.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;

/**
 * Screen that hosts the WebView. The overridden hooks give the base activity its analytics title
 * and type, parent class names, toolbar setting and content layout.
 */
public class Html121109 extends AndromoActivity {
    WebView webView;
    MenuItem refreshItem;
    /**
     * The value -1 means not yet chosen; onCreate fills it from the theme resolver only while it
     * is still -1.
     */
    int navigationIndex = -1;

    /**
     * Holds the most recent page that started loading, other than about:blank, and is null until
     * then. Refresh and the retry dialog reload this value.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause. handleLoadError shows its retry dialog only while this is
     * true.
     */
    private boolean resumed;
    private int pendingRequestCode = -1;
    /**
     * When false, sms links go to launchExternalIntent and other plain links stay in the WebView.
     * When true, only web URIs load in the WebView and other URIs are sent to a browser.
     */
    private boolean externalHandling = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu reads it so the
     * spinner appears even when the menu is built in the middle of a load.
     */
    private boolean loading = false;

    /**
     * Gates both the WebView geolocation setting and the prompt handling. While it is false, every
     * page prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch drives built-in zoom, zoom support, overview mode and the wide viewport together.
     */
    private boolean zoomEnabled = true;
    /**
     * Fine and coarse location are requested together, always with request code 1.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Static, so all instances share one helper for the parent reachability check.
     */
    private static AndromoActivity.ParentChecker andromoHelper = new AndromoActivity.ParentChecker();
    /**
     * Set together with geolocationOrigin while a permission request or rationale dialog is
     * pending. Both are cleared together once the request result arrives.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it through reflection. A
     * missing method, an access failure or an exception thrown inside the call is swallowed. It
     * does nothing when webView is null, for example after the renderer has gone.
     */
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(this.webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
    }

    /**
     * Shows the loading state on the refresh item. Before the menu exists this does nothing, and
     * onCreateOptionsMenu catches up by reading the loading flag.
     */
    protected final void refreshMenuItem() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121109_activity_title);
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
        return Html121109.andromoHelper.isParentReachable(this, "material");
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
        // The theme index is resolved only when nothing has set it already.
        if (this.navigationIndex == -1) {
            this.navigationIndex = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121109_activity_title);

        // The sync manager must exist before getInstance is called in onResume, onPause and
        // onPageFinished, or those calls throw IllegalStateException.
        CookieSyncManager.createInstance(this);

        this.webView = this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new HtmlChromeClient());

        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new HtmlWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode and per-WebView third-party cookies exist only from API 21, so older
        // devices skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // On-screen zoom buttons stay hidden even when zoom is on, so zooming is by pinch alone.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        // A download is first offered to any app that can view the URL with its MIME type. If no
        // such activity exists, the URL opens in a browser instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html121109.this.startActivity(viewIntent);
                } catch (ActivityNotFoundException failure) {
                    IntentUtils.openInBrowser(Html121109.this.webView.getContext(), url);
                }
            }
        });
        String page = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (page != null && !page.equals("")) {
            String url = "file:///android_asset/Html121109".concat(String.valueOf(page));
            this.webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(this.getString(R.string.Html121109_webview_content));
        }
        // The content ad is requested here and again in onDelayedAdLoad.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept so the page callbacks can show and hide its loading state.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loading) {
            refreshMenuItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first. The key passes to the base class only when
        // there is no earlier page or the WebView is gone.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads currentUrl when it is known rather than the WebView's current page.
        // After a load error has swapped in about:blank, this reloads the real page.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        } else {
            if (this.webView != null) {
                if (this.currentUrl != null) {
                    this.webView.loadUrl(this.currentUrl);
                } else {
                    this.webView.reload();
                }
            }
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while the screen is paused and starts again in onResume.
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked geolocation callback is handled here. Any other
        // result, or a result with nothing pending, goes to the base class.
        if (requestCode != 1 || this.geolocationCallback == null || this.geolocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean locationPermissionsOk = false;
        // Location counts as granted only if the result array is non-empty and every entry is
        // granted. An empty array, as from a cancelled request, counts as denied.
        if (grantResults.length > 0) {
            locationPermissionsOk = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    locationPermissionsOk = false;
                    break;
                }
            }
        }
        // The last argument, false, asks the WebView not to remember the decision, so the page
        // prompts again next time.
        this.geolocationCallback.invoke(this.geolocationOrigin, locationPermissionsOk, false);
        // Clearing both fields makes a later result with code 1 fall through to the base class.
        this.geolocationCallback = null;
        this.geolocationOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // The saved state is what onCreate passes to restoreState when there is no page extra.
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
        this.setContentView(R.layout.webview_main);
    }

    /**
     * Handles database quota and geolocation prompts on behalf of the activity.
     */
    final class HtmlChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size each time. An estimate of 5 MB allows a quota of 10
            // MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (Html121109.this.geolocationEnabled) {
                // With both permissions already granted, the origin is allowed at once and nothing
                // is parked.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121109.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html121109.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Parked so that onRequestPermissionsResult or the dialog listeners can answer
                    // this origin later.
                    Html121109.this.geolocationCallback = callback;
                    Html121109.this.geolocationOrigin = origin;

                    // When no rationale is needed the system request goes out directly. Otherwise
                    // an explanation dialog comes first, and only its OK button makes the request.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121109.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Html121109.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Html121109.this, Html121109.locationPermissions, 1);
                    } else {
                        String message = Html121109.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // OK sends the permission request, whose answer arrives in
                                // onRequestPermissionsResult. Cancel denies the parked origin at
                                // once.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121109.this, Html121109.locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Html121109.this.geolocationCallback.invoke(Html121109.this.geolocationOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog with back or by tapping outside also denies the
                        // origin.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Html121109.this.geolocationCallback.invoke(Html121109.this.geolocationOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder dialogBuilder;
                        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Html121109.this);
                        dialogBuilder.setMessage(message);
                        dialogBuilder.setPositiveButton(android.R.string.ok, listener);
                        dialogBuilder.setNegativeButton(android.R.string.cancel, listener);
                        dialogBuilder.setOnCancelListener(cancelListener);
                        dialogBuilder.create().show();
                    }
                }
            } else {
                // With geolocation switched off, every origin is refused without being remembered.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Routes navigation, keeps the loading state and currentUrl current, and handles load errors
     * and renderer loss.
     */
    final class HtmlWebViewClient extends WebViewClient {
        /**
         * The last URL this client routed. Starts as "" and is used to recover when a navigation
         * to about:blank comes through.
         */
        String lastUrl = "";

        /**
         * Acts only when the failing URL is the main page, currentUrl, and not a subresource. It
         * swaps the page for about:blank, which onPageStarted does not record, so currentUrl still
         * points at the failed page for Retry and refresh.
         */
        private void handleLoadError(final WebView webView, String url) {
            if (Html121109.this.currentUrl != null && Html121109.this.currentUrl.equals(url)) {
                webView.loadUrl("about:blank");

                // The dialog is shown only while the activity is in the foreground and not
                // finishing, because a dialog cannot be shown on a finishing activity.
                if (Html121109.this.resumed && !Html121109.this.isFinishing()) {
                    // Prompt to retry
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121109.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Html121109.this.currentUrl != null) {
                                webView.loadUrl(Html121109.this.currentUrl);
                            }
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }

        /**
         * Records the URI as lastUrl before trying it, then starts an activity for the action.
         * Returns true on success; on any exception it shows the given message, unless that
         * resource is 0, and returns false. The callers in handleUrl ignore the result and report
         * the link as handled.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int failedErrorResource) {
            boolean shouldReturn = false;
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Html121109.this.startActivity(intent);
                shouldReturn = true;
            } catch (Exception failure) {
                if (failedErrorResource != 0) {
                    Toast.makeText(Html121109.this.getApplicationContext(),
                            failedErrorResource,
                            Toast.LENGTH_SHORT).show();
                }
            }
            return shouldReturn;
        }

        /**
         * Returns true when this code has dealt with the link and false to let the WebView load
         * it. The checks run in a fixed order: internal links, tel, sms and smsto when
         * externalHandling is off, mailto, geo, market, vnd.youtube, and then the split on
         * externalHandling.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            final String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121109.this, uri)) {
                    Toast.makeText(Html121109.this.getApplicationContext(),
                                   Html121109.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                                   Toast.LENGTH_SHORT).show();
                }
                // Failure to open an internal link still consumes it; only a message with its
                // display form is shown.
                this.lastUrl = uri.toString();

                return true;

            } else if ("tel".equals(scheme)) {
                // The number is normalized before the dial URI is built. ACTION_DIAL only opens
                // the dialer and does not place the call.
                startIntentWithFallback(Intent.ACTION_DIAL,
                        IntentFactory.buildUri(UriUtils.normalize(uri), 5432),
                        R.string.dialer_not_available);
                return true;

            } else if (!Html121109.this.externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;

            } else if ("mailto".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;

            } else if (!Html121109.this.externalHandling) {
                // This exact asset URL is always left for the WebView to load.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                }
                // A navigation to about:blank is redirected. If lastUrl has one of the schemes
                // listed below, that link is routed again; for example, lastUrl "mailto:x" leads
                // back into startIntentWithFallback. Any other lastUrl is loaded in the WebView.
                if ("about:blank".equalsIgnoreCase(url)) {
                    boolean found;
                    final Uri lastUri = Uri.parse(this.lastUrl);
                    if (lastUri != null) {
                        final String lastScheme = lastUri.getScheme();
                        found = "andromo".equals(lastScheme)
                                || "tel".equals(lastScheme)
                                || "mailto".equals(lastScheme)
                                || "geo".equals(lastScheme)
                                || "market".equals(lastScheme)
                                || "vnd.youtube".equals(lastScheme)
                                || "sms".equals(lastScheme)
                                || "smsto".equals(lastScheme);
                    } else {
                        found = false;
                    }
                    if (found) {
                        this.handleUrl(view, lastUri);
                    } else {
                        view.loadUrl(this.lastUrl);
                    }
                    return true;
                }
                // Ordinary links are remembered and then loaded by the WebView itself.
                this.lastUrl = url;

                return false;

            } else {
                // Open everything that is not local outside of the WebView
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    // Web URIs still load in the WebView. Any other URI is resolved and opened in
                    // a browser, and if no browser is found a message is shown while the link
                    // stays consumed.
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = url;
                        return false;
                    }

                    externalUri = IntentFactory.resolveUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException notFound) {
                        Toast.makeText(Html121109.this.getApplicationContext(),
                                       R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = externalUrl;
                    return true;
                } catch (Exception ignored) {
                }

                // Reached only if something in the try block threw. The message shows the trimmed
                // original for web URIs, the resolved URI when resolution succeeded, and otherwise
                // the original URI; lastUrl follows the same choice.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(Html121109.this.getApplicationContext(),
                                   Html121109.this.getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))),
                                   Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                } else if (externalUri != null) {
                    Toast.makeText(Html121109.this.getApplicationContext(),
                                   Html121109.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)),
                                   Toast.LENGTH_SHORT).show();
                    this.lastUrl = externalUrl;
                } else {
                    Toast.makeText(Html121109.this.getApplicationContext(),
                                   Html121109.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                                   Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                }
                return true;
            }
        }

        /**
         * Records lastUrl, builds an intent from the URI and its scheme, and shows a message when
         * no activity can take it. handleUrl ignores the boolean result.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                Html121109.this.startActivity(intent);
                return true;

            } catch (Exception failure) {
                Toast.makeText(Html121109.this.getApplicationContext(),
                               R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clearing the flag and hiding the spinner pairs with onPageStarted.
            Html121109.this.loading = false;
            if (Html121109.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(Html121109.this.refreshItem);
            }

            // Cookies are flushed after each finished page.
            CookieSyncManager.getInstance().sync();
            // Clearing history once the blank error page finishes means Back cannot return to the
            // page that failed.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so that currentUrl keeps the real page for retry and refresh
            // after an error.
            if (!url.equals("about:blank")) {
                Html121109.this.currentUrl = url;
            }
            Html121109.this.loading = true;
            refreshMenuItem();
        }

        /**
         * Older error callback. Both this overload and the request-based one go through
         * handleLoadError.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            this.handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            this.handleLoadError(view, request.getUrl().toString());
        }

        /**
         * Returning true reports that the renderer loss was handled. The WebView is destroyed and
         * the field set to null, so the null checks in onKeyDown, refresh, saveState and
         * invokeWebViewMethod skip it from then on.
         */
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Html121109.this.webView != null) {
                Html121109.this.webView.destroy();
                Html121109.this.webView = null;
            }

            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * API 24 and later route through handleUrl with the request URI, the same way the string
         * overload does.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return this.handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading anything, and lastUrl takes that
            // value.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }

            return this.handleUrl(view, Uri.parse(url));
        }
    }
}
