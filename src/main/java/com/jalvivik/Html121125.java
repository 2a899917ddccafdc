/*
 * Hosts one WebView screen that loads either a bundled asset page named by an intent extra,
 * restored history, or a default page string, then keeps the user inside that view while sending
 * phone, message, mail, map, store and video links out to other apps. PageWebViewClient routes
 * each navigation through routeUrl and tracks the outer currentUrl and pageLoading state, which
 * the refresh menu item and the load-error dialog read. On a main-page failure it swaps in
 * about:blank and offers a retry of currentUrl. PermissionWebChromeClient parks a geolocation
 * prompt in pendingGeoCallback/pendingGeoOrigin while Android runtime permissions are requested,
 * and onRequestPermissionsResult answers and clears that pair. Lifecycle callbacks pause and
 * resume the WebView and cookie syncing together.
 */
package com.jalvivik;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

/**
 * Activity whose content is a single WebView plus an ad container; the overridden hooks below tell
 * the superclass which layout, toolbar and analytics labels to use.
 */
public class Html121125 extends AndromoActivity {
    /**
     * One static helper shared by every instance, used only by isParentReachable.
     */
    private static ParentChecker appHelper = new ParentChecker();

    // Location permissions requested for geolocation.
    private static String[] locationPermissions = new String[] {
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Null until onCreateOptionsMenu runs, so every use checks for null; a page may start loading
     * before the menu exists.
     */
    MenuItem refreshMenuItem;

    /**
     * Last URL whose load started, excluding about:blank, so it still names the failed page while
     * the blank error page is shown; null before the first page starts.
     */
    private String currentUrl;

    WebView webView;

    /**
     * -1 means not yet resolved; onCreate fills it from the theme once.
     */
    int windowColor = -1;
    private int savedFlags = -1;


    /**
     * When true, routeUrl skips the sms branch and sends every non-web URI to the browser; it
     * starts false and nothing in this class sets it.
     */
    private boolean externalHandling = false;
    /**
     * True from onPageStarted until onPageFinished, letting a menu created mid-load show the
     * loading indicator at once.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handler; while false,
     * every geolocation prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives all five zoom and viewport settings in onCreate at once, so turning it off also stops
     * pages opening zoomed out to fit.
     */
    private boolean zoomEnabled = true;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is true.
     */
    private boolean resumed;

    /**
     * Set when a geolocation prompt needs a runtime permission decision;
     * onRequestPermissionsResult answers through it and then clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    protected  boolean isParentReachable() {
        // Delegates to the shared helper with the fixed key "material".
        return appHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        // Class names come from the string array resource rather than code, so changing the parent
        // list needs only a resource edit.
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        // The layout must provide webView1 and contentAdLayout, both looked up in onCreate.
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    /**
     * Page-history stepping happens earlier, in onKeyDown, which consumes the back key while the
     * WebView can go back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (windowColor == -1) {
            // Resolved only on the first pass, while the field still holds the -1 sentinel.
            windowColor = ThemeResolver.resolveThemeId(this);
        }

        super.setToolbarTitle(R.string.Html121125_activity_title);

        // create the cookie manager
        CookieSyncManager.createInstance(this);

        WebChromeClient wcc;
        WebViewClient wvc;

        // get reference to web page view control
        webView = (WebView) findViewById(R.id.webView1);

        // Answers database quota requests and geolocation prompts; see PermissionWebChromeClient.
        wcc = new PermissionWebChromeClient();
        webView.setWebChromeClient(wcc);

        // enable geolocation if requested
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // Intercepts navigations through routeUrl and keeps currentUrl, pageLoading and the
        // refresh indicator in step with page loads.
        wvc = new PageWebViewClient();
        webView.setWebViewClient(wvc);

        // allow JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name, e.g. package a.b gives /data/data/a.b/databases/.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);

        // enable local storage
        webView.getSettings().setDomStorageEnabled(true);

        // enable third party cookies for Lollipop+ devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // and enable mixed content
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Third-party cookie acceptance is set per WebView on Lollipop and later; the mixed
            // content mode lets secure pages load some insecure resources.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // enable plugin
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            // Plugins are only switched on for releases after ECLAIR_MR1.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom works without on-screen zoom buttons, and wide viewport with overview mode
        // opens pages zoomed out to the page width.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to whichever app handles ACTION_VIEW for the URL and MIME type; if no app
        // matches, the URL is opened in a browser instead.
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

        String urlString = "";
        Intent intent = getIntent();
        if (intent != null) {
            urlString = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (urlString != null && !urlString.equals("")) {
            urlString = "file:///android_asset/" + "Html121125" + urlString;
            webView.loadUrl(urlString);
        } else {
            // restore state if available
            if (savedInstanceState != null) {
                // Reached only without an extra, so an extra always wins over restored history.
                webView.restoreState(savedInstanceState);
            } else {
                // this is a new load
                urlString = getString(R.string.Html121125_webview_content);
                webView.loadUrl(urlString);
            }
        }

        // begin async interstitial ad presentation here if needed
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation can come after onPageStarted, whose updateRefreshIcon call then found no
        // item, so the loading state is applied again here.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu , menu);
        refreshMenuItem = menu.findItem(R.id.refresh);	

        if (pageLoading) {
            updateRefreshIcon();
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Does nothing until the menu item exists; onPageFinished hides the indicator again.
     */
    protected final void updateRefreshIcon() {
        if (refreshMenuItem != null) {
            MenuItemCompat.showLoading(refreshMenuItem);
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label reported as this screen's type to analytics.
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121125_activity_title);
    }

    @Override
    public void onDelayedAdLoad() {
        // Makes the same content ad request as onCreate once the superclass's delayed-load
        // handling has run.
        super.onDelayedAdLoad();

        // begin async delayed interstitial ad presentation here if needed
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // webView is null after renderer loss, hence the check; returning true consumes the key so
        // the activity is not closed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh prefers loading currentUrl over reload(); since currentUrl never holds
        // about:blank, refreshing from the blank error page reloads the page that failed.
        switch (item.getItemId()) {
            case R.id.refresh:
                // refresh the page using the recorded current web page, if possible 
                if (webView != null) {
                    if (currentUrl != null) {
                        this.webView.loadUrl(currentUrl);
                    } else {
                        // current web page is not recorded for whatever reason so try to refresh the web view directly
                        this.webView.reload(); 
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
        // WebView.onPause is called by name through invokeWebViewMethod, and cookie syncing stops
        // until onResume.
        super.onPause();
        // pause the WebView
        invokeWebViewMethod("onPause");

        // pause sync
        CookieSyncManager.getInstance().stopSync();
        resumed = false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, used by the geolocation prompt code, with a parked prompt is
        // handled here; anything else goes to the superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Granted only when the result array is non-empty and every entry is granted. [GRANTED,
        // DENIED] gives false, and an empty array from an interrupted request also counts as
        // denied.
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
        // The false retain flag makes the WebView ask again on the next prompt; clearing the pair
        // afterwards stops a later result from answering twice.
        pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }


    /**
     * Relies on the CookieSyncManager instance created in onCreate; resumed becomes true here so
     * load errors may show the dialog again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // resume WebView
        invokeWebViewMethod("onResume");

        // start sync
        CookieSyncManager.getInstance().startSync();
        resumed = true;

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // WebView history goes into the same bundle that onCreate restores from; nothing is saved
        // once the renderer loss handler has nulled webView.
        super.onSaveInstanceState(bundle);
        if (webView != null) {
            webView.saveState(bundle);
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
     * lastUrl holds the most recent URL this client routed, recorded before handing off, so a
     * later about:blank navigation can replay it; it starts empty.
     */
    final class PageWebViewClient extends WebViewClient {
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading indicator and flushes cookies. When the blank error page
            // finishes, history is cleared so the back key does not step through the pages behind
            // it.
            pageLoading = false;
            if (refreshMenuItem != null) {
                MenuItemCompat.hideLoading(refreshMenuItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
                return;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            // about:blank is skipped so currentUrl keeps naming the failed page for refresh and
            // retry.
            if (!url.equals("about:blank")) { 
                currentUrl = url;
            }
            pageLoading = true;
            updateRefreshIcon();
        }

        /**
         * Older error callback; passes the failing URL on to handleLoadError.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // process the failed URL
            handleLoadError(view, failingUrl);
        }
        
        /**
         * Newer callback that also fires for subresources; handleLoadError acts only when the URL
         * equals currentUrl, so a failed image or script does not blank the page.
         */
        @Override
        @TargetApi(android.os.Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // process the failed URL
            handleLoadError(view, request.getUrl().toString());
        }

		/**
		 * The WebView is destroyed and the field nulled; returning true tells the system the loss
		 * was handled, so the app process is not killed. The null checks in onKeyDown,
		 * onOptionsItemSelected, onSaveInstanceState and invokeWebViewMethod cover the missing
		 * view afterwards.
		 */
		@TargetApi(android.os.Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // the renderer is gone, so destroy the current WebView
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
			return true;
		}

        private boolean routeUrl(WebView view, Uri uri) {
        	String scheme = uri.getScheme();
        	String urlString = uri.toString();

        	boolean consumed = false;

        	// first check for targeted app activity
            if (!consumed && UriUtils.isInternalLink(uri)) {
                // An internal link is consumed even when it fails to open; only a toast reports
                // the failure.
                if (!IntentUtils.openInternalLink(Html121125.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
               }
               lastUrl = uri.toString();
               consumed = true;
            } else
        	if (!consumed && "tel".equals(scheme)) {
                // hand tel links to the dialer
                Uri newUri = IntentFactory.buildUri(UriUtils.normalize(uri), 5432);
                startActivityForUri(Intent.ACTION_DIAL, newUri, R.string.dialer_not_available);
                consumed = true;
        	} else     
            if (!consumed && (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme)))) {
                // hand sms links to an external app
                Uri newUri = IntentFactory.buildUri(uri, 5432);
                // The intent comes from IntentUtils.createIntent; failures show a toast, but the
                // link is still consumed.
                launchExternalIntent(newUri, scheme);
                consumed = true;
            } else
            if (!consumed && "mailto".equals(scheme)) {
                // mailto, geo, market and vnd.youtube links all open with ACTION_VIEW, each with
                // its own toast when no app handles it; the link is consumed either way.
                Uri newUri = IntentFactory.buildUri(uri, 5418);
                startActivityForUri(Intent.ACTION_VIEW, newUri, R.string.no_email_clients_configured);
                consumed = true;
            } else
            if (!consumed && "geo".equals(scheme)) {
                Uri newUri = IntentFactory.buildUri(uri, 5418);
                startActivityForUri(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_map_location);
                consumed = true;
            } else
            if (!consumed && "market".equals(scheme)) {
                Uri newUri = IntentFactory.buildUri(uri, 5432);
                startActivityForUri(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_market_link);
                consumed = true;
            } else
            if (!consumed && "vnd.youtube".equals(scheme)) {
                Uri newUri = IntentFactory.buildUri(uri, 5383);
                startActivityForUri(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_url);
                consumed = true;
            } else
            if (!consumed && externalHandling) {
                // Web URIs stay in the WebView; any other URI is resolved and sent to a browser.
                // An exception from either step shows a toast and consumes the link.
                Uri newUri = null;
                String newStringUri = null;
                try {
                    // handle internal URL's within this Activity
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = urlString;
                        consumed = false;
                    } else {
                        // other URL's are converted and handled externally
                        newUri = IntentFactory.resolveUri(uri);
                        newStringUri = newUri.toString();
                        try {
                            IntentUtils.openInBrowser(view.getContext(), newStringUri);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = newStringUri;
                        consumed = true;
                    }
                } catch (Exception e) {
                    // On failure a web URI is consumed rather than loaded. For other URIs the
                    // toast names the resolved URI if resolution succeeded before the failure, and
                    // the original URI otherwise.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                        consumed = true;
                    } else {
                        if (newUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = newStringUri; 
                            consumed = true;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                            lastUrl = urlString; 
                            consumed = true;
                        }
                    }
                }    
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
            	// check assets
                consumed = false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {
                // check for special scheme and process it now
                scheme = null;

                // A navigation to about:blank is replaced by a retry of lastUrl and is always
                // consumed.
                uri = Uri.parse(lastUrl);
                if (uri != null) {
                    scheme = uri.getScheme();
                }

                boolean isSpecialScheme = false;
                if (scheme != null) {
                    isSpecialScheme = ("andromo".equals(scheme) ||
                            "tel".equals(scheme) ||
                            "mailto".equals(scheme) ||
                            "geo".equals(scheme) ||
                            "market".equals(scheme) ||
                            "vnd.youtube".equals(scheme) ||
                            "sms".equals(scheme) ||
                            "smsto".equals(scheme));
                }
                // Special schemes go through routeUrl again, for example a lastUrl of tel:123
                // offers the dialer again. The nested call cannot return to this branch, because
                // the retried URI is not about:blank.
                if (isSpecialScheme) {
                    // retry the special scheme
                    routeUrl(view, uri);
                } else {
                    // retry the scheme
                    view.loadUrl(lastUrl);
                }
                consumed = true;
            } else {
                // Ordinary URLs are recorded and left to the WebView.
                lastUrl = urlString;
                consumed = false;
            }
            return consumed;
        }
        
        @TargetApi(android.os.Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer overload; it only unwraps the request URL.
            return routeUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // override URL here
            if ((url != null) && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return routeUrl(view, uri);
            } else {
                lastUrl = url;
                return true;
            }
        }

        /**
         * Records lastUrl before starting so an about:blank retry can replay the link. Any
         * exception, not only a missing handler, shows the toast when the resource id is nonzero
         * and returns false; the callers here still treat the link as consumed.
         */
        private boolean startActivityForUri(String action, Uri uri, int errorMessageResourceId) {
            boolean consumed;
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                consumed = true;
            } catch (Exception e) {
                if (errorMessageResourceId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageResourceId, Toast.LENGTH_SHORT).show();
                }
                consumed = false;
            }
            return consumed;
        }

        /**
         * Same pattern as startActivityForUri, but the intent is built by IntentUtils from the URI
         * and scheme, and failures always show the generic toast.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            boolean consumed;
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme); 
                startActivity(intent);
                consumed = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                consumed = false;
            }
            return consumed;
        }

        private void handleLoadError(WebView view, String failingUrl) {
            if (currentUrl != null) {
                if (currentUrl.equals(failingUrl)) {
                    // load "about:blank" for the error page
                    view.loadUrl("about:blank");

                    if (resumed && !isFinishing()) {
                        // now display error message on an alert dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(Html121125.this);
                        builder.setTitle("No Internet connection");
                        builder.setMessage("Please check your connection and try again.");
                        // Retry reads currentUrl when tapped, not when the dialog was built, and
                        // loads it into the view that reported the error.
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // reload the current URL
                                if (currentUrl != null) {
                                    (view).loadUrl(currentUrl);
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog acd = builder.create();
                        // show the dialog
                        acd.show();
                    }
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Passing through to the superclass lets every request load normally.
            return super.shouldInterceptRequest(view, url);
        }

    };


    /**
     * Handles WebView storage quota requests and geolocation prompts, connecting the prompts to
     * Android runtime permissions.
     */
    final class PermissionWebChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // grow the database quota so pages can keep saving data
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
        
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Three outcomes: both location permissions already held allows at once; otherwise the
            // prompt is parked and permissions are requested directly, or after a rationale dialog
            // if either permission needs one; with geolocation disabled the prompt is denied.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Html121125.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Html121125.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, so have webview show dialog
                    callback.invoke(origin, true, false);
                } else {
                    // Parked before the request so onRequestPermissionsResult can answer this
                    // origin; request code 1 ties the two together.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121125.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Html121125.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // request the location permissions
                        ActivityCompat.requestPermissions(Html121125.this, locationPermissions, 1);
                    } else {
                        // show dialog explaining why the permissions are needed
                        final String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK only starts the permission request and leaves the answer to
                                // onRequestPermissionsResult; Cancel denies at once.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121125.this, locationPermissions, 1);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the rationale dialog with back or an outside tap
                                // denies the prompt, just as Cancel does.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(Html121125.this);
                        builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener)
                        .setOnCancelListener(cancelListener)
                        .create()
                        .show();
                    }
                }
            } else {
                // disabled in code, just reject
                callback.invoke(origin, false, false);
            }
        }
    };

    

    /**
     * Calls a no-argument public WebView method by name, such as "onPause", through reflection; a
     * missing method or a failing call is ignored, and nothing happens when webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e1) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }
}
