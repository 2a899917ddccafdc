/*
 * Hosts one WebView that shows a packaged asset page named by the launching intent, a state
 * restored from a saved bundle, or a start URL from resources. A WebViewClient subclass decides
 * for each navigation whether the WebView loads a link itself or hands it to another app through
 * intents, and keeps the last handled URL so a later about:blank load can be replayed; it also
 * drives the refresh menu animation and a retry dialog on load errors. A WebChromeClient subclass
 * answers geolocation prompts, parking the callback and origin in activity fields until
 * onRequestPermissionsResult finishes the request with code 1. Lifecycle callbacks forward pause
 * and resume to the WebView by reflection, start or stop cookie syncing, and keep the resumed flag
 * that gates the retry dialog.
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
import java.lang.reflect.Method;

/**
 * Activity whose fields form the state shared with its two nested clients; those clients read and
 * write the loading flag, current URL, WebView and geolocation fields from their callbacks.
 */
public class Html121122 extends AndromoActivity {
    /**
     * -1 marks an unresolved theme; onCreate resolves it only while it still holds -1.
     */
    int themeId = -1;

    //Views
    MenuItem refreshItem;
    /**
     * Set to null after the renderer process dies, so every later use checks for null first.
     */
    WebView webView;

    //Data and state
    private int lastErrorCode = -1;
    /**
     * When true, non-web links are converted and opened in a browser, and sms links skip their
     * dedicated branch and take that external path too.
     */
    private boolean openExternally = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu created in the middle of a
     * load can still show the loading animation.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and how the chrome client answers
     * location prompts.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives all five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomSupported = true;
    /**
     * The last started page other than about:blank; refresh and retry reload it, and the retry
     * dialog only appears for a failure on this exact URL.
     */
    private String currentUrl;

    // Geolocation
    private GeolocationPermissions.Callback geoCallback = null;
    /**
     * Paired with geoCallback; both hold the pending prompt until the permission result arrives,
     * then both are cleared.
     */
    private String geoOrigin = null;
    /**
     * True between onResume and onPause; the retry dialog is shown only while it is true.
     */
    private boolean resumed;

    /**
     * Both location permissions are requested together, and the result handler requires every one
     * of them to be granted.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private static ParentChecker helper = new ParentChecker();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it; the null class and
     * argument arrays mean no parameters. A missing or failing method is silently ignored, and
     * nothing happens at all once the WebView has been destroyed.
     */
    private void callWebViewMethod(String methodName) {
        if (webView == null)
            return;
        try {
            Method method = WebView.class.getMethod(methodName, (Class[]) null);
            method.invoke(webView, (Object[]) null);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    protected final void startRefreshAnimation() {
        if(refreshItem != null) {
            // refreshItem stays null until the options menu is created, so calls made before then
            // do nothing.
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121122_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    /**
     * Routes navigations, tracks page loading for the refresh item, and turns load errors into a
     * blank page plus a retry prompt.
     */
    final class HtmlWebViewClient extends WebViewClient {
        /**
         * The URL most recently handled by the routing code, starting as empty; read again when an
         * about:blank load arrives so the previous target can be replayed.
         */
        String lastUrl = "";

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload used on newer platforms delegates to the same routing as
            // the string overload.
            return handleUrlLoading(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded as lastUrl and the load is cancelled by returning
            // true.
            if(url==null || url.equals("")) {
                lastUrl = url;
                return true;
            } else {
                return handleUrlLoading(view, Uri.parse(url));
            }
        }

        /**
         * Records the URI as lastUrl before trying, so a later about:blank replay sees it. Any
         * exception shows the given message unless its id is 0, and returns false; the callers in
         * this class ignore the result and report the navigation as handled.
         */
        private boolean startIntentWithAction(String action, Uri uri, int error_msg_id) {
            lastUrl = uri.toString();
            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e){
                if(error_msg_id != 0) {
                    Toast.makeText(getApplicationContext(), error_msg_id, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like startIntentWithAction, but the intent comes from IntentUtils for the given scheme,
         * and a failure always shows the generic no-app message.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                final Intent sendIntent = IntentUtils.createIntent(uri, scheme);
                startActivity(sendIntent);
                return true;
            } catch (Exception e){
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself and false when it may. Checks
         * run in a fixed order: internal links first, then the fixed schemes, then a split on
         * openExternally; moving a check changes which branch wins for a URI that several of them
         * match.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriStr = uri.toString();

            // An internal link is always consumed, even when opening it fails, in which case only
            // a toast appears.
            if(UriUtils.isInternalLink(uri)) {
                if(!IntentUtils.openInternalLink(Html121122.this, uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

                lastUrl = uri.toString();
                return true;
            }

            //Make all phone numbers clickable
            if ("tel".equals(scheme)) {
                // The number is normalized before the URI is rebuilt, and ACTION_DIAL opens the
                // dialer with the number filled in rather than placing the call.
                startIntentWithAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            //Make all SMSes clickable
            if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }

            //Make all e-mail addresss clickable
            if ("mailto".equals(scheme)) {
                startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            //Make all map locations clickable
            if ("geo".equals(scheme)) {
                startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            // Make all android market links clickable...
            if("market".equals(scheme)) {
                startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            //YouTube
            if("vnd.youtube".equals(scheme)) {
                startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // External mode: http-style web URIs stay in the WebView, and any other URI is
            // converted and passed to a browser.
            if(openExternally) {
                String targetUrl = null;
                Uri converted = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = uriStr;
                        return false;
                    }

                    // Hand the converted URI over to another app
                    converted = IntentFactory.resolveUri(uri);
                    targetUrl = converted.toString();

                    // This inner catch covers only a missing activity, which gives a toast but
                    // still records targetUrl; any other failure reaches the outer catch.
                    try {
                        IntentUtils.openInBrowser(view.getContext(),targetUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = targetUrl;
                    return true;
                } catch (Exception e) {
                    if(UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else {
                        if (converted != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(converted)), Toast.LENGTH_SHORT).show();
                            lastUrl = targetUrl;
                            return true;
                        } else
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = uriStr;
                    return true;
                }
            } else {
                // The asset webkit folder URL is let through unchanged and is not recorded as
                // lastUrl.
                if ("file:///android_asset/webkit/".equals(uriStr)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(uriStr)) {
                    Uri lastUri = Uri.parse(lastUrl);

                    boolean startViewIntent = false;
                    if (lastUri!=null) {
                        String lastUriScheme = lastUri.getScheme();
                        if( "andromo".equals(lastUriScheme) || "tel".equals(lastUriScheme) ||
                                "mailto".equals(lastUriScheme) || "geo".equals(lastUriScheme) ||
                                "market".equals(lastUriScheme) || "vnd.youtube".equals(lastUriScheme) ||
                                "sms".equals(lastUriScheme) || "smsto".equals(lastUriScheme))
                            startViewIntent = true;
                    }

                    if(startViewIntent) {
                        handleUrlLoading(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }

                // An ordinary in-app URL is recorded and then handed back to the WebView to load.
                lastUrl = uriStr;
            }

            return false;
        }

        @Override
        public final void onLoadResource(WebView view, String url){
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state set in onPageStarted and stops the refresh animation.
            pageLoading = false;
            if(refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
            }
            // Flushes cookies after each finished page; the lifecycle methods separately start and
            // stop the periodic sync.
            CookieSyncManager.getInstance().sync();

            //Remove about:blank from the web history
            if(url.equals("about:blank"))
                view.clearHistory();
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * about:blank is not recorded as currentUrl, so refresh and retry keep pointing at the
         * real page and never at the error placeholder.
         */
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            if(!url.equals("about:blank"))
                currentUrl = url;
            pageLoading = true;
            startRefreshAnimation();
        }

        /**
         * Acts only when the failing URL is the current page, so failures on other URLs are
         * ignored. The page is replaced with about:blank, and the dialog is built only while the
         * activity is resumed and not finishing.
         */
        private void showRetryDialog(WebView view, String url) {
            if(currentUrl != null && currentUrl.equals(url)) {
                // The blank page is later removed from back history by onPageFinished, so the back
                // key cannot return to it.
                view.loadUrl("about:blank");
                if(resumed && !Html121122.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121122.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // currentUrl still names the failed page, because about:blank is never
                            // recorded in it, so Retry reloads that page.
                            if (currentUrl != null)
                                view.loadUrl(currentUrl);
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

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            // Both error overloads reduce to the failing URL and share showRetryDialog.
            int errCode = error.getErrorCode();
            showRetryDialog(webView, request.getUrl().toString());
        }

        @Override
        public final void onReceivedError(WebView webView, int errCode, String description, String failingUrl) {
            showRetryDialog(webView, failingUrl);
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys the dead WebView and clears the field so the null checks elsewhere skip it;
            // returning true reports that the crash was handled.
            if(webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

    }

    /**
     * Answers WebView geolocation prompts, asking the runtime for location permission when it is
     * not yet granted.
     */
    final class HtmlWebChromeClient extends WebChromeClient {
        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // In each invoke call the third argument is false, so the WebView does not retain the
            // decision and asks again on the next prompt.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121122.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html121122.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    callback.invoke(origin, true, false);
                } else {
                    // The callback and origin are stashed so onRequestPermissionsResult or a
                    // dialog button can answer the prompt later.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // With no rationale needed, the permissions are requested at once; otherwise
                    // an explanation dialog runs first and its OK button makes the same request.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(Html121122.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Html121122.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Html121122.this, locationPermissions, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Cancel denies the prompt right away; OK sends the permission
                                // request with code 1, and the answer then comes from
                                // onRequestPermissionsResult.
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121122.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog without a button, such as with the back key, also
                        // denies the prompt.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Html121122.this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates; for example, an estimate of 5 MB yields a
            // 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(themeId == -1)
            themeId = ThemeResolver.resolveThemeId(this);

        setToolbarTitle(R.string.Html121122_activity_title);

        // Creates the cookie sync instance that onPageFinished, onPause and onResume later fetch
        // with getInstance, so it must run before any of them.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new HtmlWebChromeClient());
        // Geolocation is switched on in the settings only when the flag is set; the chrome client
        // still denies prompts when it is off.
        if(geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new HtmlWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored under this app's own data directory, built from its package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        // Mixed content compatibility and third-party cookies use platform calls that exist only
        // from Lollipop onward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugins are turned on only above ECLAIR_MR1.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Zoom gestures and wide viewport follow zoomSupported, while the on-screen zoom buttons
        // stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomSupported);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomSupported);
        webView.getSettings().setLoadWithOverviewMode(zoomSupported);
        webView.getSettings().setUseWideViewPort(zoomSupported);

        // Downloads are offered to any app that views the URL with its MIME type, falling back to
        // a browser when none is found.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        final String PAGE_NAVIGATION_PARAMETER = "com.jalvivik.NAVIGATION_PAGE";

        String page = "";
        Intent intent = getIntent();
        if(intent!=null) {
            page = intent.getStringExtra(PAGE_NAVIGATION_PARAMETER);
        }

        if(page != null && !page.equals(""))
        {
            String fullPath = "file:///android_asset/Html" + "121122" + page;
            webView.loadUrl(fullPath);
        }
        else if(savedInstanceState != null)
        {
            webView.restoreState(savedInstanceState);
        }
        else
        {
            webView.loadUrl(getString(R.string.Html121122_webview_content));
        }

        // The content ad slot is filled here and again in onDelayedAdLoad.
        LinearLayout contentAdsLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdsLayout, AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Captured so the loading animation can be shown and hidden; if a page is already loading,
        // the animation starts now.
        refreshItem = menu.findItem(R.id.refresh);
        if(pageLoading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdsLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdsLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and leaves the activity only when there is nothing
        // to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Reloading currentUrl rather than calling reload avoids reloading the about:blank
        // placeholder after an error; reload is used only when no page has started yet.
        if (menuItem.getItemId() == R.id.refresh) {

            if(webView != null) {
                if(currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else webView.reload();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the WebView and stops cookie sync; clearing resumed stops retry
        // dialogs while the activity is in the background.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the requests made by the chrome client, and the stashed callback must
        // still be present. An empty result counts as denied, and every entry must be granted: for
        // example, fine granted with coarse denied gives false. Both fields are then cleared so
        // the prompt is answered only once.
        if (requestCode==1 && geoCallback != null && geoOrigin != null) {
            // If request is cancelled, the result arrays are empty.
            boolean granted = false;
            if (grantResults.length > 0) {
                granted = true;
                for(int r : grantResults) {
                    if(r != PackageManager.PERMISSION_GRANTED)
                        granted = false;
                }
            }

            geoCallback.invoke(geoOrigin, granted, false);
            geoCallback = null;
            geoOrigin = null;

            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView and cookie sync, and sets resumed so retry dialogs may appear again.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves WebView history into the bundle that onCreate passes to restoreState when no page
        // extra is given.
        if(webView != null)
            webView.saveState(outState);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }
}
