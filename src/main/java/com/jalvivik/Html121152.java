/*
 * Hosts a WebView that shows bundled HTML pages or a default content URL, and sends special links
 * to other apps. onCreate configures the WebView, attaches ArchiveChromeClient and
 * ArchiveWebViewClient, then loads one of three things: a page under the asset folder named by the
 * NAVIGATION_PAGE intent extra, the saved state, or the URL from a string resource. The WebView
 * client keeps currentUrl and the loading flag up to date, and these drive the refresh menu item,
 * the refresh action and the error dialog. lastUri records the last link handed off, so that a
 * following about:blank navigation can handle it again. Geolocation prompts wait in
 * locationCallback and locationOrigin until onRequestPermissionsResult answers them for request
 * code 1.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity whose behavior toward its base class is fixed by the overrides below: toolbar on, not a
 * detail screen, and no custom window color handling.
 */
public class Html121152 extends AndromoActivity {
    /**
     * Shared by all instances of this activity; isParentReachable asks it using the "material"
     * key.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
    /**
     * -1 means not yet resolved; onCreate replaces it with the theme id from ThemeResolver only
     * while it is still -1.
     */
    int windowColor = -1;

    private int pendingIndex = -1;
    /**
     * When false, sms and smsto links go through launchExternalUri, and other unmatched schemes
     * reach the final default branch. When true, sms links skip that check and, like other non-web
     * schemes, are resolved and opened in a browser.
     */
    private boolean externalSchemesEnabled = false;

    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is true.
     */
    private boolean isResumed;
    /**
     * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu reads it so that a
     * menu built during a load still shows progress.
     */
    private boolean loading = false;
    /**
     * Null until the options menu is created, so each use checks it first.
     */
    MenuItem refreshItem;
    /**
     * onRenderProcessGone destroys this view and sets it to null, which is why onKeyDown, the
     * refresh handler, onSaveInstanceState and invokeWebViewMethod check for null.
     */
    WebView webView;
    /**
     * Only ever false as initialized here, so onCreate leaves geolocation off in the settings and
     * the prompt handler denies at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives the built-in zoom, zoom support, overview mode and wide viewport settings
     * together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Both location permissions are requested together, always with request code 1.
     */
    private static String[] PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Pending WebView geolocation answer and its origin, stored while a system request or the
     * rationale dialog is open; onRequestPermissionsResult invokes and clears both.
     */
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;
    /**
     * Last non-blank URL whose load started; refresh and retry load it, and handleLoadError
     * compares failing URLs against it.
     */
    private String currentUrl;

    // Checks that a file URL does not step out of its folder with ".." segments
    private static boolean staysInAssetFolder(String url) {
        // Uri.getPath returns the decoded path, so an encoded dot segment is checked as a plain
        // ".." here.
        String path = Uri.parse(url).getPath();
        // A URL with no path part is rejected.
        if (path == null) {
            return false;
        }
        // Backslashes count as separators too. For example, "/Html121152/sub/../x.html" splits
        // into "", "Html121152", "sub", "..", "x.html" and fails on the fourth segment, while a
        // segment of "..." passes.
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    // Calls a no-argument WebView method by reflection, if it exists
    private void invokeWebViewMethod(String methodName) {
        // The method is looked up by name at runtime. If it is missing, inaccessible or throws,
        // the call is silently skipped, and nothing happens while webView is null.
        Class<WebView> webViewClass = WebView.class;
        if (webView != null) {
            try {
                Method method = webViewClass.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                //do nothing
            }
        }
    }

    /**
     * Shows the loading indicator on the refresh item. Before the menu exists this does nothing,
     * and onCreateOptionsMenu calls it again if a load is already running.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            MenuItemCompat.showLoading(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121152_activity_title);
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
        // Class names treated as parents of this screen, read from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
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
        // Resolved only while the field still holds its initial -1.
        if (this.windowColor == -1) {
            this.windowColor = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121152_activity_title);
        // The cookie sync manager is created here because onResume, onPause and onPageFinished
        // later call getInstance on it.
        CookieSyncManager.createInstance(this);
        // setContentView is overridden to inflate webview_main, which must hold this view.
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ArchiveChromeClient());
        // With geolocation off the setting stays unset, but the chrome client still answers
        // prompts by denying them.
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new ArchiveWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's private data directory, built from the package name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and third-party cookies are set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        // Plugins are turned on only for versions above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // The on-screen zoom buttons stay hidden even when pinch zoom is enabled.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is offered to any app that can view the URL with its MIME type; if no
        // activity is found, the URL is opened in a browser instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html121152.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(Html121152.this.webView.getContext(), url);
                }
            }
        });
        // Start page choice: a non-empty NAVIGATION_PAGE extra names a file under the asset
        // folder. Otherwise saved state is restored, or on a first launch the content URL from
        // resources is loaded.
        String pagePath = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent, and the next check treats null
            // like an empty string.
            pagePath = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (pagePath == null || pagePath.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Html121152_webview_content));
            }
        } else {
            String pageUrl = "file:///android_asset/Html121152" + pagePath;
            // A path containing a ".." segment falls back to the default content URL.
            if (staysInAssetFolder(pageUrl)) {
                this.webView.loadUrl(pageUrl);
            } else {
                this.webView.loadUrl(getString(R.string.Html121152_webview_content));
            }
        }
        // Loads an ad into contentAdLayout; onDelayedAdLoad repeats the same call later.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.jalvivik.ads.AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The refresh item is kept so the page client can show and hide progress on it.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.jalvivik.ads.AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history before leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        // With no page history, Back falls through to the default key handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the refresh item is handled here. Refresh loads currentUrl rather than the
        // WebView's current page, so after an error has swapped in about:blank it returns to the
        // failed page.
        if (menuItem.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            if (this.webView != null) {
                if (this.currentUrl != null) {
                    this.webView.loadUrl(this.currentUrl);
                } else {
                    // Before any page has started, currentUrl is null, so the WebView just reloads
                    // as it is.
                    this.webView.reload();
                }
            }
            // The item is consumed even when webView is null.
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses WebView work through reflection and stops cookie syncing; onResume reverses both
        // in the same order.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Stops error dialogs from appearing while the activity is in the background.
        this.isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the requestPermissions calls in ArchiveChromeClient. Location is
        // granted only if every result is PERMISSION_GRANTED. An empty result array, as on an
        // interrupted request, counts as denied.
        if (requestCode == 1 && this.locationCallback != null && this.locationOrigin != null) {
            // Example: results {GRANTED, DENIED} stop at index 1 with granted false; {GRANTED,
            // GRANTED} run to the end with granted true.
            boolean granted = true;
            if (grantResults.length > 0) {
                int length = grantResults.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    } else {
                        i++;
                    }
                }
            } else {
                granted = false;
            }
            // The last argument, false, tells the WebView not to retain this decision, so the next
            // prompt asks again.
            this.locationCallback.invoke(this.locationOrigin, granted, false);
            // Cleared so that a later result with code 1 goes to the superclass instead of
            // reaching a stale callback.
            this.locationCallback = null;
            this.locationOrigin = null;
            return;
        }
        // Other request codes, or code 1 with nothing pending, are passed to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Saves the back and forward history so that onCreate can restore it when no page
            // extra is given.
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
        // Layout that must provide webView1 and contentAdLayout for onCreate.
        setContentView(R.layout.webview_main);
    }

    /**
     * Answers storage quota and location prompts raised by page scripts.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        private ArchiveChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // estimatedSize is the estimated database size. The new quota is twice that, e.g. 5 MB
            // estimated gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // If geolocation is off, the prompt is denied at once. If both permissions are already
            // held, it is granted at once. Otherwise the request is stored, and the app either
            // asks the system directly or first shows a rationale dialog.
            if (Html121152.this.geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Html121152.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Html121152.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before asking, because the answer arrives later in
                // onRequestPermissionsResult or in the dialog listeners.
                Html121152.this.locationCallback = callback;
                Html121152.this.locationOrigin = origin;
                // The rationale dialog is shown only when the system says one is due for either
                // permission; otherwise the request goes straight out.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121152.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Html121152.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Html121152.this, Html121152.PERMISSIONS, 1);
                    return;
                }
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Negative and cancel deny, while positive asks the system.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Html121152.this.locationCallback.invoke(Html121152.this.locationOrigin, false, false);
                                return;
                            // The user's answer comes back through onRequestPermissionsResult with
                            // code 1.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Html121152.this, Html121152.PERMISSIONS, 1);
                                return;
                            default:
                        }
                    }
                };
                // Cancelling the dialog with Back or an outside touch denies, the same as the
                // negative button.
                new AlertDialog.Builder(Html121152.this).setMessage(Html121152.this.getString(R.string.location_permission_request)).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Html121152.this.locationCallback.invoke(Html121152.this.locationOrigin, false, false);
                    }
                }).create().show();
            } else {
                // Geolocation is off, so the prompt is denied without retaining the decision.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Tracks page load state for the activity, routes link clicks by scheme and replaces failed
     * main-page loads with a blank page.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * Last URI handed off or allowed through; a later about:blank navigation uses it to repeat
         * the handoff or reload.
         */
        String lastUri = "";

        private ArchiveWebViewClient() {
        }

        // Replaces a failed page with a blank one and offers to retry
        private void handleLoadError(final WebView webView, String url) {
            // Only failures of currentUrl, the last page started, are handled. A failing image on
            // a loaded page has a different URL and is skipped.
            if (Html121152.this.currentUrl != null && Html121152.this.currentUrl.equals(url)) {
                // onPageStarted ignores about:blank, so retry and refresh still target the failed
                // page, and onPageFinished then clears history.
                webView.loadUrl("about:blank");
                // The dialog is shown only while the activity is resumed and not finishing.
                if (Html121152.this.isResumed && !Html121152.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html121152.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            if (Html121152.this.currentUrl != null) {
                                webView.loadUrl(Html121152.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        private boolean launchExternalUri(Uri uri, String baseScheme) {
            // Recorded before the launch, so even a failed handoff can be repeated on the next
            // about:blank.
            this.lastUri = uri.toString();
            try {
                // Any exception while building or starting the intent becomes a toast and a false
                // result.
                Html121152.this.startActivity(IntentUtils.createIntent(uri, baseScheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Html121152.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true once an activity has started. On any exception it shows failureMessage
         * unless that is 0, then returns false.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int failureMessage) {
            this.lastUri = uri.toString();
            try {
                Html121152.this.startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (failureMessage != 0) {
                    Toast.makeText(Html121152.this.getApplicationContext(), failureMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView webView, String url) {
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            // Clears the loading state set by onPageStarted, hides progress and flushes cookies to
            // storage.
            Html121152.this.loading = false;
            if (Html121152.this.refreshItem != null) {
                MenuItemCompat.hideLoading(Html121152.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // After the blank error page finishes, history is cleared so that Back does not step
            // through it.
            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // The blank error page is kept out of currentUrl, so refresh and retry still point at
            // the failed page.
            if (!url.equals("about:blank")) {
                Html121152.this.currentUrl = url;
            }
            Html121152.this.loading = true;
            Html121152.this.updateRefreshItem();
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Older callback; both error variants pass only the URL on to handleLoadError.
            handleLoadError(webView, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            webResourceError.getErrorCode();
            // handleLoadError compares this request URL with currentUrl.
            handleLoadError(webView, webResourceRequest.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
            if (Html121152.this.webView != null) {
                Html121152.this.webView.destroy();
                Html121152.this.webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        /**
         * Returns true when the link is handled here and the WebView must not load it, and false
         * to let the WebView load it. Branches are tested in order: an internal link wins over
         * every scheme check, and tel links dial before the externalSchemesEnabled branch is
         * reached.
         */
        private boolean handleUrlOverride(WebView webView, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();
            // Internal links open inside the app. If that fails, only a toast is shown, and the
            // link is still consumed.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121152.this, uri)) {
                    Toast.makeText(Html121152.this.getApplicationContext(), Html121152.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUri = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel links open the dialer rather than placing a call; the URI is normalized and
                // rebuilt with the given number first.
                launchIntentWithFallback("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!Html121152.this.externalSchemesEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // The original scheme is passed along so that IntentUtils can build the intent for
                // it.
                launchExternalUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (Html121152.this.externalSchemesEnabled) {
                // Declared outside the try so that the catch can tell how far resolution got.
                String resolvedUrl = null;
                Uri resolvedUri = null;
                try {
                    // Links that UriUtils.isWebUri accepts are left for the WebView to load
                    // itself.
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUri = urlString;
                        return false;
                    }
                    resolvedUri = IntentFactory.resolveUri(uri);
                    resolvedUrl = resolvedUri.toString();
                    try {
                        // If no browser is found, only a toast is shown, and the link still counts
                        // as handled.
                        IntentUtils.openInBrowser(webView.getContext(), resolvedUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Html121152.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUri = resolvedUrl;
                    return true;
                } catch (Exception e) {
                    // The message depends on how far it got. A non-null resolvedUri means normalize
                    // succeeded before the failure.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Html121152.this.getApplicationContext(), Html121152.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                        this.lastUri = urlString;
                    } else if (resolvedUri != null) {
                        Toast.makeText(Html121152.this.getApplicationContext(), Html121152.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(resolvedUri)}), Toast.LENGTH_SHORT).show();
                        this.lastUri = resolvedUrl;
                    } else {
                        Toast.makeText(Html121152.this.getApplicationContext(), Html121152.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                        this.lastUri = urlString;
                    }
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                // This exact URL is passed through to the WebView.
                return false;
            } else {
                // Matched without regard to case, unlike the exact about:blank checks in
                // onPageStarted and onPageFinished.
                if ("about:blank".equalsIgnoreCase(urlString)) {
                    // A blank page after an external link: re-handle or reload the last URI
                    Uri lastParsed = Uri.parse(this.lastUri);
                    boolean knownScheme = false;
                    if (lastParsed != null) {
                        String lastScheme = lastParsed.getScheme();
                        // A last URI with a scheme in this list is sent back through
                        // handleUrlOverride; for example, tel:123 opens the dialer again, while an
                        // http last URI is simply loaded again.
                        if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                            knownScheme = true;
                        }
                    }
                    if (knownScheme) {
                        // Re-enters this method with the stored URI, so the same scheme branch
                        // runs as on the first attempt.
                        handleUrlOverride(webView, lastParsed);
                    } else {
                        webView.loadUrl(this.lastUri);
                    }
                    return true;
                }
                // Any other URL is remembered and then loaded by the WebView.
                this.lastUri = urlString;
                return false;
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // Newer callback; it hands the parsed request URL straight to the shared handler.
            return handleUrlOverride(webView, webResourceRequest.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A null or empty URL is consumed without loading, and lastUri is set to it as it is.
            if (url == null || url.equals("")) {
                this.lastUri = url;
                return true;
            }
            return handleUrlOverride(webView, Uri.parse(url));
        }
    }
}
