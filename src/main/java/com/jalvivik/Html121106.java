/*
 * Shows bundled HTML pages or a configured start URL in a WebView inside a toolbar activity, with
 * an ad area and a refresh menu item. onCreate configures the WebView and attaches a ChromeClient,
 * which handles storage quota and geolocation prompts, and a UrlWebViewClient, which decides per
 * navigation whether the WebView loads a URL or another app receives it. Both clients share the
 * activity's fields: reloadUrl and pageLoading drive the refresh item and the retry dialog. The
 * pending location callback and origin carry a geolocation prompt across the asynchronous runtime
 * permission request, which onRequestPermissionsResult resolves. Lifecycle callbacks forward pause
 * and resume to the WebView and to cookie syncing.
 */
package com.jalvivik;

import android.Manifest.permission;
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

public class Html121106 extends AndromoActivity {
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * queries it with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * -1 marks the theme as not yet resolved, so onCreate asks ThemeResolver only when no id has
     * been set.
     */
    int colorTheme = -1;
    private int lastRequestCode = -1;
    private boolean externalHandling = false; // whether to always open all links externally

    WebView webView;
    /**
     * Last non-blank URL whose load started; refresh reloads it, and the retry dialog appears only
     * when a failing URL equals it.
     */
    private String reloadUrl;
    /**
     * True between onPageStarted and onPageFinished, so a menu created mid-load can still show the
     * loading indicator.
     */
    private boolean pageLoading = false;
    MenuItem refreshMenuItem;

    /**
     * True only between onResume and onPause; the retry dialog checks it so no dialog opens for a
     * backgrounded activity.
     */
    private boolean isResumed;

    /**
     * While false, onCreate leaves WebView geolocation off and the chrome client rejects each
     * location prompt.
     */
    private boolean geolocationEnabled = false;

    /**
     * One switch for built-in zoom, zoom support, overview mode and wide viewport, all set from it
     * in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Set when a geolocation prompt needs runtime permission; resolved by the permission result
     * for request code 1 or by the rationale dialog's cancel paths.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Looks up a public no-argument WebView method by name and invokes it reflectively; a missing
     * method, an access failure or an exception thrown inside it is swallowed. Does nothing once
     * webView is null, as after a render process crash.
     */
    private void callWebViewMethod(final String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(this.webView);
            }
            catch (final NoSuchMethodException ignored) {
            }
            catch (final IllegalAccessException ignored) {
            }
            catch (final InvocationTargetException ignored) {
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121106_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The base onCreate runs first; it is expected to set the content view, since webView1 is
        // looked up right after.
        super.onCreate(savedInstanceState);
        // Resolves the theme only if it is still unset.
        if (colorTheme == -1) {
            colorTheme = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121106_activity_title);

        // Creates the cookie sync singleton that onPause, onResume and onPageFinished later fetch
        // with getInstance, so it must come before those callbacks.
        CookieSyncManager.createInstance(this);

        this.webView = (WebView)findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        // UrlWebViewClient routes every navigation; see handleUrlLoad for the scheme rules.
        this.webView.setWebViewClient(new UrlWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Storage path built from the package name, e.g. package a.b gives
        // /data/data/a.b/databases/.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // If 5.0 (Lollipop) or newer then allow Android web view to access HTTP and HTTPS mixed content (ignored in KitKat and earlier).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        // Plugin state is only set on API levels above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Built-in zoom stays on for pinch gestures while the on-screen zoom buttons are hidden.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false); // N.B. requires setBuiltInZoomControls for zoom control to be displayed

        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        // Downloads are handed to another app as ACTION_VIEW with the server MIME type; if no
        // activity accepts that, the URL opens in a browser instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent,
                final String contentDisposition, final String mimetype,
                final long contentLength) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                }
                catch (final ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(Html121106.this.webView.getContext(), url);
                }
            }
        });
        // Load the URL in the WebView
        String url = "";
        final Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (url != null && !url.equals("")) {
            url = "file:///android_asset/Html121106" + url;
            this.webView.loadUrl(url);
        }
        else {
            // Without a page extra, saved WebView state wins over the default start URL, so
            // rotation keeps the current page and its history.
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            }
            else {
                this.webView.loadUrl(getString(R.string.Html121106_webview_content));
            }
        }
        // Fills the content ad slot; onDelayedAdLoad repeats this for the same layout.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Kept so page callbacks can toggle the loading indicator; it stays null until the menu is
        // created.
        refreshMenuItem = menu.findItem(R.id.refresh);
        /* If page's being loaded called, update the item */
        if (pageLoading) {
           updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the loading indicator on the refresh item; a no-op before the menu is created.
     * onPageFinished hides it again.
     */
    protected final void updateRefreshItem() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
        }
    }


    @Override
    protected void setContentView() {
        // The layout must provide webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
        // look up.
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Calls the base class first, then loads the content ad into the same slot as onCreate.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Handle the back button
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event); // for all other cases use default
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        // Refresh loads reloadUrl rather than calling reload(), because after an error the view
        // shows about:blank and reload() would only reload that blank page.
        case R.id.refresh:
            if (this.webView != null) {
                if (reloadUrl != null) {
                    this.webView.loadUrl(reloadUrl);
                }
                else {
                    this.webView.reload();
                }
            }
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie syncing, then marks the activity inactive for the retry
        // dialog check.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the geolocation request made by ChromeClient; other codes go to the base
            // class.
            case 1: {
                if (this.pendingLocationCallback != null && this.pendingLocationOrigin != null) {
                    // If permission granted then allow geolocation: Very important to check the grantResults for all items
                    boolean isAllowed = false;
                    // An empty result array, as from an interrupted request, counts as denied;
                    // otherwise every entry must be granted, e.g. {GRANTED, DENIED} gives false.
                    if (grantResults.length > 0) {
                        isAllowed = true;
                        for (int i = 0, len = grantResults.length; i < len; i++) {
                            if (grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                isAllowed = false;
                                break;
                            }
                        }
                    }
                    // Answers the stored WebView prompt without retaining the decision, then
                    // clears both fields so a later result cannot reuse them.
                    this.pendingLocationCallback.invoke(this.pendingLocationOrigin, isAllowed, false);
                    this.pendingLocationCallback = null;
                    this.pendingLocationOrigin = null;
                }
                else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView and cookie syncing, then marks the activity active.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.isResumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Saves back/forward history into the bundle that onCreate passes to restoreState when
            // no page extra is given.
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

    /**
     * Browser chrome callbacks; reads and writes the activity's geolocation fields.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(final String url,
            final String databaseIdentifier, final long currentQuota,
            final long estimatedSize, final long totalUsedQuota,
            final WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            // Allowed origins get an answer at once; otherwise the callback is parked until a
            // dialog or the runtime permission result decides.
            if (Html121106.this.geolocationEnabled) {
                // Geolocation requires Android protected resource permission ACCESS_FINE_LOCATION/ACCESS_COARSE_LOCATION
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121106.this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html121106.this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // we're already allowed, just go
                    callback.invoke(origin, true, false);
                }
                else {
                    // The prompt is answered later, either by the rationale dialog or by
                    // onRequestPermissionsResult.
                    Html121106.this.pendingLocationCallback = callback; // store references in case we need to do it later
                    Html121106.this.pendingLocationOrigin = origin;
                    // detect whether we can ask for permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121106.this, permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html121106.this, permission.ACCESS_COARSE_LOCATION)) {
                        // show a dialog explaining where the permission will be used
                        final String message = getString(R.string.location_permission_request);
                        // Positive starts the runtime request, whose outcome arrives in
                        // onRequestPermissionsResult; negative denies the parked origin.
                        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int button) {
                                switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html121106.this, locationPermissions, 1);
                                    return;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    Html121106.this.pendingLocationCallback.invoke(Html121106.this.pendingLocationOrigin, false, false);
                                    return;
                                }
                            }
                        };
                        // Dismissing the dialog without a button counts as a refusal.
                        final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                Html121106.this.pendingLocationCallback.invoke(Html121106.this.pendingLocationOrigin, false, false);
                            }
                        };
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121106.this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener);
                        builder.create().show();
                    }
                    else {
                        // we can't ask for permission again, so directly show the system dialog and hope for the best
                        ActivityCompat.requestPermissions(Html121106.this, locationPermissions, 1);
                    }
                }
            }
            else {
                // Retain is false, so each later request from the page prompts this check again.
                callback.invoke(origin, false, false); // by default geolocation is disabled so reject request
            }
        }
    } // end ChromeClient

    /**
     * Routes navigations by scheme and reports load failures; lastUrl is private to this client.
     */
    final class UrlWebViewClient extends WebViewClient {
        /**
         * Last URL this client routed or handed out; when the view lands on about:blank, it is
         * replayed to the matching app or reloaded in the view.
         */
        String lastUrl = "";

        /**
         * Acts only when the failing URL is the page in reloadUrl, so a failed image or script
         * does not trigger the dialog. Loading about:blank hides the error page; since
         * onPageStarted skips about:blank, reloadUrl still holds the failed URL for Retry.
         */
        private void showRetryDialog( final WebView view, final String url) {
            if (Html121106.this.reloadUrl != null && Html121106.this.reloadUrl.equals(url)) { // ignore for other (e.g. external) urls
                view.loadUrl("about:blank"); // load empty page to stop resource load failures appearing
                // Checked so no dialog is shown over a paused or finishing activity.
                if (Html121106.this.isResumed && !isFinishing()) { // only show dialog for active activity
                    final android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(Html121106.this);
                    alertDialog.setTitle("No Internet connection"); // FIXME HARDCODED
                    alertDialog.setMessage("Please check your connection and try again."); // FIXME HARDCODED
                    alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() { // FIXME HARDCODED
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Reads reloadUrl when tapped, not when the dialog was built, so a
                            // newer page start changes what Retry loads.
                            if (Html121106.this.reloadUrl != null) {
                                view.loadUrl(Html121106.this.reloadUrl);
                            }
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { // FIXME HARDCODED
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // Clears the loading state, hides the indicator and flushes cookies to storage.
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clears the redirection URL once transitioned from about:blank
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String loadedUrl, final Bitmap favicon) {
            // about:blank is excluded so an error page swap does not overwrite the URL that Retry
            // and refresh use.
            if (!loadedUrl.equals("about:blank")) {
                reloadUrl = loadedUrl; // ignore any about:blank
            }
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onReceivedError( final WebView view, final int errorCode,
            final String description, final String failingUrl) {
            // Older error callback; it reports only the failing URL string.
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError( final WebView view, final WebResourceRequest request,
            final WebResourceError error) {
            // Newer overload; the request URL is compared with reloadUrl, so failures of
            // subresources are ignored.
            error.getErrorCode();
            final Uri uri = request.getUrl();
            final String url = uri.toString();
            showRetryDialog(view, url);
        }

        @Override
        public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
            // Destroys and drops the crashed view; callers that touch webView check for null.
            // Returning true tells the system the crash was handled.
            if (Html121106.this.webView != null) {
                Html121106.this.webView.destroy();
                Html121106.this.webView = null;
            }
            return true;
        }

        @SuppressWarnings("deprecation") // preferred method not available before API 21
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Passes through to the default behaviour.
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * @param view - WebView to load URL into.
         * @param url - URL to be loaded.
         * @return - Boolean result (true if URL was loaded; false for network
         *         URLs)
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // A null or empty URL is blocked by returning true and recorded as lastUrl; any other
            // URL goes through handleUrlLoad.
            if (url != null && !url.equals("")) {
                final Uri uri = Uri.parse(url);
                return handleUrlLoad(view, uri);
            }
            this.lastUrl = url;
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // Newer overload; uses the request's Uri directly.
            final Uri uri = request.getUrl();
            return handleUrlLoad(view, uri);
        }

        /**
         * Returns true when the navigation is consumed here and false to let the WebView load it.
         * Order matters: internal links come first, sms goes to its own handler only when external
         * handling is off, and the external catch-all precedes the asset and about:blank checks.
         */
        private boolean handleUrlLoad(final WebView view, final Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();

            if (UriUtils.isInternalLink(uri)) {
                // Failure to open an internal link shows a toast with a display form of the URI;
                // the WebView still does not load it.
                final boolean isGood = IntentUtils.openInternalLink(Html121106.this, uri);
                if (!isGood) {
                    final String displayUrl = UriUtils.toDisplayString(uri);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, displayUrl), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true; // all handled
            }
            else if ("tel".equals(scheme)) { // open telephone dialer
                // The dial number is normalized before IntentFactory builds the intent URI.
                final Uri telUri = UriUtils.normalize(uri);
                startIntentAction(Intent.ACTION_DIAL, IntentFactory.buildUri(telUri, 5432), R.string.dialer_not_available);
                return true;
            }
            else if (!Html121106.this.externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startExternalUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) { // open e-mail
                startIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) { // open map
                startIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) { // open market link
                startIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) { // open YouTube link in YouTube app
                startIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if (Html121106.this.externalHandling) { // try to hand over URL to any other component
                Uri outerUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = url;
                        return false; // let WebView handle it (since we can't open it externally)
                    }
                    outerUri = IntentFactory.resolveUri(uri);
                    final String outerUrl = outerUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), outerUrl);
                    }
                    catch (final ActivityNotFoundException e) {
                        // no app can open our URL
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = outerUrl;
                    return true;
                }
                catch (final Exception ex) {
                    // On failure, web URIs get a trimmed display string in the toast; if
                    // resolution had already produced outerUri, that URI is reported and recorded
                    // instead.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    }
                    else if (outerUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(outerUri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = outerUri.toString();
                        return true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = url;
                    return true; // all handled
                }
            }
            else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(url)) { // handle WebView blank page display...
                boolean handled = false;
                Uri lastUri = Uri.parse(this.lastUrl);
                if (lastUri != null) {
                    final String lastUrlScheme = lastUri.getScheme();
                    // ...only handle URIs with special schemes
                    handled = "andromo".equals(lastUrlScheme) ||
                                "tel".equals(lastUrlScheme) || "mailto".equals(lastUrlScheme) || "geo".equals(lastUrlScheme) || "market".equals(lastUrlScheme) || "vnd.youtube".equals(lastUrlScheme) || "sms".equals(lastUrlScheme) || "smsto".equals(lastUrlScheme);
                }
                if (handled) {
                    handleUrlLoad(view, lastUri);
                }
                else {
                    view.loadUrl(this.lastUrl);
                }
                return true;
            }
            else {
                // Every other URL loads in the WebView and becomes lastUrl.
                this.lastUrl = url;
                return false; // let WebView handle it
            }
        }

        /**
         * Records the URI before the attempt so an about:blank replay can repeat it. Failure shows
         * a toast and returns false; the sms branch returns true regardless.
         */
        private boolean startExternalUri(final Uri uri, final String scheme) {
            this.lastUrl = uri.toString();
            try {
                final Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch (final Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Starts the given action on the URI and records it as lastUrl first. A zero message id
         * suppresses the failure toast; the result is false when no activity could start.
         */
        private boolean startIntentAction(final String action, final Uri uri, final int errorMessageResId) {
            this.lastUrl = uri.toString();
            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch (final Exception ex) {
                if (errorMessageResId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
    } // end UrlWebViewClient
}

// eof (Html121106.java)
