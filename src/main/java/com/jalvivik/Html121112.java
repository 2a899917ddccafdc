/*
 * Shows one WebView screen and decides which links stay in it and which go to other apps. onCreate
 * sets up the WebView, attaches a chrome client for location prompts and a view client for link
 * routing, then picks the start page: an asset path from an intent extra, the saved state, or a
 * URL from resources. The view client records the page being loaded in reloadUrl, which the
 * refresh item and the error dialog's retry both reuse. Location prompts that still need runtime
 * permission are parked in the pending callback fields until onRequestPermissionsResult answers
 * them. The resume and pause callbacks forward to the WebView and to cookie syncing.
 */
package com.jalvivik;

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

/**
 * Each instance owns one WebView, and its inner clients read and write this instance's fields.
 */
public class Html121112 extends AndromoActivity {
    /**
     * Static, so one helper is shared by every instance; isParentReachable uses it.
     */
    private static AndromoActivity.ParentChecker parentHelper = new AndromoActivity.ParentChecker();
    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource rather than from code.
        return this.getResources().getStringArray( R.array.activity_000_classes );
    }

    /**
     * onRequestPermissionsResult compares against this code to tell the location request apart
     * from other requests.
     */
    private static final int GEOLOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Fine and coarse location are requested together, and the grant is reported as allowed only
     * if every returned result is granted.
     */
    private static String[] locationPermissions = {
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
    };


    /**
     * Assigned in onCreate and set back to null by onRenderProcessGone, which is why later users
     * check it for null.
     */
    WebView webView;
    /**
     * The value -1 means no theme has been resolved yet, so onCreate resolves it only on the first
     * pass.
     */
    int themeId = -1;
    /**
     * Null until onCreateOptionsMenu runs, so every spinner call checks it first.
     */
    MenuItem refreshItem;
    /**
     * Holds the last URL that started loading, other than about:blank. Refresh and retry reload
     * it, and handleLoadError uses it to tell main-page failures from failures of other requests.
     */
    private String reloadUrl;
    private int lastRequestCode = -1;
    /**
     * True from onResume to onPause, so the error dialog is only shown while the screen is in the
     * foreground.
     */
    private boolean resumed;
    /**
     * When true, sms links skip their own branch, and any non-web URL goes through the
     * external-browser branch.
     */
    private boolean openExternally = false;
    /**
     * Lets onCreateOptionsMenu restart the spinner when the menu is built after a page has already
     * started loading.
     */
    private boolean loading = false;
    /**
     * While false, the WebView setting stays off and every page's location prompt is denied at
     * once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives all five zoom and viewport settings in onCreate.
     */
    private boolean zoomAllowed = true;
    /**
     * This callback and pendingGeoOrigin below hold one open location prompt while the system
     * permission dialog runs. Both are cleared once it is answered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it. Lookup, access or
     * invocation failures are swallowed, so a method that cannot be found does nothing, and
     * nothing runs while webView is null.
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

    /**
     * Shows the loading state on the refresh item, and does nothing before the menu exists.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
        }
    }

    /**
     * Answers page requests for location access and for more database storage.
     */
    final class GeoChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt( final String origin,
                                                        GeolocationPermissions.Callback callback ) {
            // There are three outcomes: the feature is off, so deny; permission is already held,
            // so allow; otherwise ask the user and answer later.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121112.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html121112.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The third argument, retain, is false, so the WebView keeps no record of the
                    // grant and asks again on a later request.
                    callback.invoke(origin, true, false);

                } else {
                    // Stored before asking, because the answer arrives asynchronously in
                    // onRequestPermissionsResult or in the dialog listeners below.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // If the system says a rationale is due for either permission, the reason is
                    // explained in a dialog first. Otherwise the permissions are requested
                    // straight away.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121112.this, android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html121112.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK hands over to the system request, and its result comes back
                                // through onRequestPermissionsResult. Cancel denies the page
                                // directly. Any other button does nothing.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121112.this, locationPermissions, GEOLOCATION_PERMISSION_REQUEST_CODE);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog with back or an outside tap also denies, so the
                        // page does not wait for an answer that never comes.
                        DialogInterface.OnCancelListener cancelable = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Html121112.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok,  listener )
                                .setNegativeButton(android.R.string.cancel,  listener )
                                .setOnCancelListener( cancelable )
                                .create()
                                .show();

                    } else {
                        ActivityCompat.requestPermissions(Html121112.this, locationPermissions, GEOLOCATION_PERMISSION_REQUEST_CODE);
                    }
                }

            } else {
                // With the feature off, the page is refused without showing any prompt.
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimate; for example, an estimated 5 MB gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    /**
     * Routes each navigation, tracks the current URL, drives the refresh spinner and turns
     * main-page load errors into a retry dialog.
     */
    final class UrlWebViewClient extends WebViewClient {

        /**
         * The last URL this client handled, loaded or sent to another app. It starts empty, and
         * the about:blank branch replays it.
         */
        String lastUrl = "";


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Leaves every request to the default handling.
            return super.shouldInterceptRequest( view, url );
        }

        /**
         * Returns true when the URL has been dealt with here, so the WebView must not load it, and
         * false to let the WebView load it. The branches are tried in order: internal links, tel,
         * sms, mailto, geo, market, vnd.youtube, then external mode, the asset root and
         * about:blank.
         */
        private boolean handleUrlOverride( final WebView view, Uri uri ) {
            final String scheme = uri.getScheme();
            String url = uri.toString();

            // Internal links are always consumed. If opening one fails, a toast names the link.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121112.this, uri)) {
                    Toast.makeText(Html121112.this.getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals( scheme )) {
                // Normalizes the number first and uses ACTION_DIAL, which opens the dialer filled
                // in without placing a call.
                Uri callUri = IntentFactory.buildUri( UriUtils.normalize(uri), 5432 );
                String action = Intent.ACTION_DIAL;
                launchIntent( action, callUri, R.string.dialer_not_available );
                return true;

            } else if (!openExternally && ("sms".equals( scheme ) || "smsto".equals( scheme ))) {
                // Handled here only while openExternally is false. In external mode, sms links
                // fall through to the openExternally branch.
                Uri smsUri = IntentFactory.buildUri( uri, 5432 );
                launchUriIntent( smsUri, scheme );
                return true;

            } else if ("mailto".equals( scheme )) {
                Uri emailUri = IntentFactory.buildUri( uri, 5418 );
                String action = Intent.ACTION_VIEW;
                launchIntent( action, emailUri, R.string.no_email_clients_configured );
                return true;

            } else if ("geo".equals( scheme )) {
                // mailto, geo and market follow the same pattern: build the URI, send ACTION_VIEW
                // and show a branch-specific toast if no app takes it.
                Uri geoUri = IntentFactory.buildUri( uri, 5418 );
                String action = Intent.ACTION_VIEW;
                launchIntent( action, geoUri, R.string.no_app_found_to_open_map_location );
                return true;

            } else if ("market".equals( scheme )) {
                Uri geoUri = IntentFactory.buildUri( uri, 5432 );
                String action = Intent.ACTION_VIEW;
                launchIntent( action, geoUri, R.string.no_app_found_to_open_market_link );
                return true;

            } else if ("vnd.youtube".equals( scheme )) {
                Uri geoUri = IntentFactory.buildUri( uri, 5383 );
                String action = Intent.ACTION_VIEW;
                launchIntent( action, geoUri, R.string.no_app_found_to_open_url );
                return true;

            } else if (openExternally) {
                // Both stay null until the URI has been resolved, and the catch block checks them
                // to choose which URL to show in the error message.
                Uri externalUri = null;
                String androidUrl = null;
                try {
                    // Web URLs still load inside the WebView, even in external mode.
                    if (UriUtils.isWebUri( uri )) {
                        lastUrl = url;
                        return false;
                    }
                    // Non-web URIs are resolved and handed to the browser. A missing browser gets
                    // a toast, and the link still counts as handled.
                    externalUri = IntentFactory.resolveUri( uri );
                    androidUrl = externalUri.toString();
                    try {
                        IntentUtils.openInBrowser( view.getContext(), androidUrl );
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Html121112.this.getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = androidUrl;
                    return true;

                } catch (Exception e) {
                    // The toast text depends on how far the attempt got: a web URI is shortened
                    // for display, and a resolved URI is shown as resolved. Every path through
                    // this block consumes the navigation.
                    if (UriUtils.isWebUri( uri )) {
                        Toast.makeText(Html121112.this.getApplicationContext(),
                                getString( R.string.failed_to_open_url, UriUtils.trimForDisplay( UriUtils.toDisplayString( uri ) ) ),
                                Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(Html121112.this.getApplicationContext(),
                                getString( R.string.failed_to_open_url, UriUtils.toDisplayString( externalUri ) ),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = androidUrl;
                        return true;
                    } else {
                        Toast.makeText(Html121112.this.getApplicationContext(),
                                getString( R.string.failed_to_open_url, UriUtils.toDisplayString( uri ) ),
                                Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                }

            } else if ("file:///android_asset/webkit/".equals( url )) {
                // The asset root loads normally and does not update lastUrl.
                return false;

            } else if ("about:blank".equalsIgnoreCase( url )) {
                Uri thisUri = Uri.parse( lastUrl );
                boolean customScheme = false;
                if (thisUri != null) {
                    String thisScheme = thisUri.getScheme();
                    customScheme = "andromo".equals( thisScheme ) ||
                            "tel".equals( thisScheme ) ||
                            "mailto".equals( thisScheme ) ||
                            "geo".equals( thisScheme ) ||
                            "market".equals( thisScheme ) ||
                            "vnd.youtube".equals( thisScheme ) ||
                            "sms".equals( thisScheme ) ||
                            "smsto".equals( thisScheme );
                }
                if (customScheme) {
                    handleUrlOverride( view, thisUri );
                } else {
                    view.loadUrl( lastUrl );
                }
                return true;
            }

            // An ordinary URL is recorded, and the WebView is left to load it.
            lastUrl = url;
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            // A null or empty URL is consumed, so nothing loads, and it is still stored as
            // lastUrl.
            if (url != null && !url.equals( "" )) {
                Uri uri = Uri.parse( url );
                return handleUrlOverride(view, uri);
            }

            lastUrl = url;

            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The API 24 overload shares the same routing through the request's URI.
            return handleUrlOverride(view, request.getUrl());
        }

        /**
         * Records the target in lastUrl before trying to launch it. Any launch failure shows the
         * given toast, unless the resource id is 0.
         */
        private boolean launchIntent( String action, Uri uri, int errorMessageRes ) {
            lastUrl = uri.toString();
            try {
                Intent i = new Intent( action, uri );
                startActivity( i );
                return true;
            } catch (Exception e) {
                if (errorMessageRes != 0) {
                    Toast.makeText( getApplicationContext(), errorMessageRes, Toast.LENGTH_SHORT ).show();
                }
            }
            return false;
        }

        /**
         * IntentUtils builds the intent from the URI and its scheme. Any failure falls through to
         * a generic no-app toast.
         */
        private boolean launchUriIntent( Uri uri, String scheme ) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent( uri, scheme );
                startActivity( intent );
                return true;
            } catch (Exception e) {
            }
            Toast.makeText( getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT ).show();
            return false;
        }

        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon ) {
            // about:blank is skipped, so that after handleLoadError blanks the page, refresh and
            // retry still target the page that failed.
            if (!url.equals( "about:blank" )) {
                reloadUrl = url;
            }
            // Set here and cleared in onPageFinished, so a menu created in between shows the
            // spinner.
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished( WebView view, String url ) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading( refreshItem );
            }

            // Requires the CookieSyncManager instance created in onCreate, because getInstance
            // fails if none exists.
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank page keeps the back key from returning to pages behind
            // the blank.
            if (url.equals( "about:blank" )) {
                view.clearHistory();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Both error overloads funnel into handleLoadError with the failing URL.
            handleLoadError( view, request.getUrl().toString() );
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        private void handleLoadError( final WebView view, String failingUrl ) {
            // Only failures of the page recorded in reloadUrl trigger recovery, so failed images
            // or scripts are ignored.
            if (reloadUrl != null && reloadUrl.equals( failingUrl )) {
                // Stop loading whatever content we were trying to view
                view.loadUrl("about:blank");

                // Only show a dialog if we aren't paused or finishing
                if (resumed && !isFinishing()) {
                    // Retry reloads reloadUrl, which still holds the failed page because the
                    // about:blank load above does not overwrite it.
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Html121112.this);
                    dialog.setTitle("No Internet connection");
                    dialog.setMessage("Please check your connection and try again.");
                    dialog.setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (reloadUrl != null) {
                                        view.loadUrl(reloadUrl);
                                    }
                                }
                            }
                    );
                    dialog.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    dialog.create().show();
                }
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys and drops the WebView when its renderer dies. Returning true tells the
            // system the app has handled the crash, and the later null checks keep other handlers
            // from using the destroyed view.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }


        @Override
        public void onLoadResource( WebView view, String url ) {
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId( this );
        }

        setToolbarTitle( R.string.Html121112_activity_title );


        // Must run before the getInstance calls in onPageFinished, onResume and onPause.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById( R.id.webView1 );

        // The chrome client is attached before the settings and URL loading below.
        webView.setWebChromeClient(new GeoChromeClient());

        // The WebView setting is only switched on when the class-level flag allows it.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient( new UrlWebViewClient() );
        webView.getSettings().setJavaScriptEnabled( true );
        // From Lollipop on, mixed HTTP/HTTPS content is loaded in compatibility mode and
        // third-party cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled( true );
        // Database storage goes under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath( "/data/data/" + getPackageName() + "/databases/" );
        webView.getSettings().setDomStorageEnabled( true );

        // Pinch zoom follows zoomAllowed, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomAllowed);
        webView.getSettings().setDisplayZoomControls(false);


        webView.getSettings().setSupportZoom(zoomAllowed);
        webView.getSettings().setLoadWithOverviewMode(zoomAllowed);
        webView.getSettings().setUseWideViewPort(zoomAllowed);


        // Downloads are offered to any app that can view the URL with its MIME type. If none can,
        // the URL goes to the browser.
        webView.setDownloadListener( new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse( url );
                i.setDataAndType( uri, mimetype );

                try {
                    startActivity( i );
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser( webView.getContext(), url );
                }
            }
        });

        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra( "com.jalvivik.NAVIGATION_PAGE" );
        }
        if (navigationPage != null && !"".equals( navigationPage )) {
            String base = "file:///android_asset/Html121112";
            webView.loadUrl( base+navigationPage );

        } else if (savedInstanceState != null) {
            webView.restoreState( savedInstanceState );

        } else {
            webView.loadUrl( getString( R.string.Html121112_webview_content ) );
        }

        // The ad is placed in the content ad layout, and onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this,
                (LinearLayout) findViewById( R.id.contentAdLayout ),
                  AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.webview_options_menu, menu );
        // If a load began before the menu existed, the spinner is started now to match.
        refreshItem = menu.findItem( R.id.refresh );

        if (loading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch (item.getItemId()) {
            // Reloading reloadUrl instead of calling reload returns from the blank error page to
            // the page that failed. reload is the fallback when nothing has started loading.
            case R.id.refresh:
                if (webView != null) {
                    if (reloadUrl != null) {
                        webView.loadUrl( reloadUrl );
                    } else {
                        webView.reload();
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this,
                (LinearLayout) findViewById( R.id.contentAdLayout ),
                  AdConfig.CONTENT);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // onCreate uses this state only when no navigation extra is present.
            webView.saveState( outState );
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first and only leaves the screen once there is
        // nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent is reachable is decided by the shared helper, with the argument
        // "material".
        return parentHelper.isParentReachable( this, "material" );
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString( R.string.Html121112_activity_title );
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView( R.layout.webview_main );
    }


    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        boolean isGranted = false;
        // With a pending prompt, permission counts as granted only if the result list is non-empty
        // and every entry is granted; an empty list, as after a cancelled request, means denied.
        // With no pending prompt, the code falls through to default and hands the result to super.
        switch (requestCode) {
            case GEOLOCATION_PERMISSION_REQUEST_CODE:
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    if (grantResults.length > 0) {
                        isGranted = true;
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                isGranted = false;
                                break;
                            }
                        }
                    }

                    // The callback is answered once and then cleared, so a later result cannot
                    // answer it again.
                    pendingGeoCallback.invoke(pendingGeoOrigin, isGranted, false);
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    break;
                }

            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are passed to the WebView by reflection. Cookie syncing starts and
        // stops with them, and the resumed flag controls the error dialog.
        invokeWebViewMethod( "onResume" );
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod( "onPause" );
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
