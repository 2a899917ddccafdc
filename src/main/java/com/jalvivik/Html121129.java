/*
 * Hosts a WebView that shows either a bundled asset page named by an intent extra or a page given
 * by a string resource, and it manages that page's links, errors, downloads, geolocation prompts
 * and lifecycle. UrlWebViewClient decides for each navigation whether the WebView loads it or an
 * external app gets it. It records lastUrl so that a later about:blank navigation can replay it,
 * and currentUrl so that Retry and refresh can reload the real page. PermissionWebChromeClient
 * parks a geolocation callback in pendingGeoCallback and pendingGeoOrigin, and
 * onRequestPermissionsResult completes it under request code 1. onPause and onResume pause and
 * resume the WebView and cookie syncing, and they set the resumed flag that decides whether the
 * connection error dialog may appear.
 */
package com.jalvivik;

import android.Manifest;
import android.annotation.SuppressLint;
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
 * HTML Archive
 */
public class Html121129 extends AndromoActivity {
    /**
     * Fine and coarse location are requested together under request code 1, and
     * onRequestPermissionsResult allows geolocation only if every result is granted.
     */
    private static String[] locationPermissions = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Stays null until onCreateOptionsMenu runs, so every spinner call checks it first.
     */
    MenuItem refreshItem;
    /**
     * A value of -1 means not yet resolved, so onCreate asks ThemeResolver only once per instance.
     */
    int sourceType = -1;
    /**
     * Holds the last non-blank page that started loading. handleLoadError compares failing URLs
     * against it, and Retry and refresh reload it.
     */
    private String currentUrl;
    WebView webView;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    private static final String M_ENABLED = "material";

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. A
     * missing method, an access failure or an exception thrown inside the method is swallowed, so
     * the call is a no-op in those cases, and also when webView is null after the renderer is
     * gone.
     */
    private void invokeWebViewMethod(String method) {
        try {
            if (this.webView != null) {
                WebView.class.getMethod(method).invoke( webView );
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    /**
     * Called from onPageStarted, and from onCreateOptionsMenu when a page is already loading,
     * because the menu can be created after the load has begun.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.showLoading( refreshItem );
        }
    }

    private class PermissionWebChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Ignores the current quota and grants twice the page's estimate, so an estimated 5 MB
            // becomes a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // When geolocation is off, the origin is denied at once without a prompt, and the
            // third argument false keeps the WebView from remembering the answer.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else {
                // If both permissions are already held, the origin is allowed immediately, but it
                // is not retained, so the WebView asks again on the next prompt.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121129.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html121129.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Request permission
                    pendingGeoCallback = callback;
                    // Callback and origin are kept so the dialog handlers or
                    // onRequestPermissionsResult can answer later. A newer prompt overwrites an
                    // older unanswered one.
                    pendingGeoOrigin = origin;

                    // Shows an explanation first only when the system reports that a rationale is
                    // due for either permission. Otherwise it goes straight to the system request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121129.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html121129.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);

                        // Ask the user for permission
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK starts the system request, whose answer arrives in
                                // onRequestPermissionsResult. Cancel denies the origin at once.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // Request permission
                                        ActivityCompat.requestPermissions(Html121129.this, locationPermissions, 1);
                                    } break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Deny permission
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog with Back or an outside tap counts as a denial, so
                        // the page's request is always answered.
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Deny permission
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Html121129.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(onCancelListener)
                                .create()
                                .show();
                    } else {
                        // Request permission
                        ActivityCompat.requestPermissions(Html121129.this, locationPermissions, 1);
                    }
                }
            }
        }
    }

    private boolean resumed;
    private int unusedLevel = -1;
    private boolean openUnknownSchemesExternally = false;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Routes each navigation through handleUrl and reacts to page start, finish, error and
     * renderer loss. Its lastUrl is the last URL it handled or passed on.
     */
    final class UrlWebViewClient extends WebViewClient {
        String lastUrl = "";

        /**
         * Acts only when the failing URL is the page being shown, so a failed image or script does
         * not blank the page. The page is replaced with about:blank, and onPageStarted skips that
         * URL, so currentUrl still names the failed page for Retry. The dialog appears only while
         * the activity is resumed and not finishing.
         */
        private void handleLoadError(final WebView view, String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");

                if (resumed && !isFinishing()) {
                    final AlertDialog.Builder adBuilder = new AlertDialog.Builder( Html121129.this );
                    adBuilder.setTitle("No Internet connection");
                    adBuilder.setMessage("Please check your connection and try again.");
                    adBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    adBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    adBuilder.create().show();
                }
            }
        }

        /**
         * Records lastUrl before trying, so an about:blank replay can reach this URI again. On any
         * failure it shows a toast and returns false, but handleUrl ignores the result.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();

            try {
                Intent sendIntent = IntentUtils.createIntent( uri, scheme );
                startActivity( sendIntent );
                return true;

            } catch (Exception ignored) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Same as launchIntentForUri, but it uses a plain action Intent. A fallbackResId of 0
         * suppresses the toast.
         */
        private boolean launchActionWithFallback(String action, Uri uri, int fallbackResId) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity( intent );
                return true;

            } catch (Exception ignored) {
                if (fallbackResId != 0) {
                    Toast.makeText(getApplicationContext(), fallbackResId, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        /**
         * Returns true when the app has dealt with the URI and the WebView must not load it, and
         * false to let the WebView load it. Checks run in order: internal links, then fixed
         * schemes, then the openUnknownSchemesExternally branch, then the asset and about:blank
         * special cases.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Returns true even when opening the link fails, so the WebView never tries to load an
            // internal link itself.
            if (UriUtils.isInternalLink(uri))
            {
                // Handle Andromo links
                if (!IntentUtils.openInternalLink( Html121129.this, uri )) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString( uri )) , Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            // tel URIs are normalized before the Intent URI is built. ACTION_DIAL opens the dialer
            // with the number filled in rather than placing the call.
            if ("tel".equals(scheme)) {
                // Handle tel: scheme
                Uri normalizedUri = IntentFactory.buildUri( UriUtils.normalize( uri ), 5432 );

                launchActionWithFallback(Intent.ACTION_DIAL, normalizedUri, R.string.dialer_not_available);
                return true;

            }
            else if (!openUnknownSchemesExternally && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                // sms and smsto are handled here only while openUnknownSchemesExternally is false.
                // Otherwise they fall to the generic external branch below.
                Uri normalizedUri = IntentFactory.buildUri( uri, 5432 );

                launchIntentForUri( normalizedUri, scheme );
                return true;

            } else if ("mailto".equals(scheme)) {
                // mailto and the later geo, market and vnd.youtube schemes open through
                // ACTION_VIEW, each with its own toast when no app can take the Intent.
                Uri normalizedUri = IntentFactory.buildUri( uri, 5418 );

                launchActionWithFallback("android.intent.action.VIEW", normalizedUri, R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {
                Uri normalizedUri = IntentFactory.buildUri( uri, 5418 );

                launchActionWithFallback("android.intent.action.VIEW", normalizedUri, R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(scheme)) {
                Uri normalizedUri = IntentFactory.buildUri( uri, 5432 );

                launchActionWithFallback("android.intent.action.VIEW", normalizedUri, R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(scheme)) {
                Uri normalizedUri = IntentFactory.buildUri( uri, 5383 );

                launchActionWithFallback("android.intent.action.VIEW", normalizedUri, R.string.no_app_found_to_open_url);
                return true;

            } else if (openUnknownSchemesExternally) {
                // Declared outside the try so the catch can tell whether resolution had already
                // produced a URI. Every path in this branch returns, so the checks after it run
                // only while the flag is false.
                Uri failedUri = null;
                String webUrl = null;
                try {
                    if (UriUtils.isWebUri( uri )) {
                        // Let the WebView load it itself
                        lastUrl = url;
                        return false;

                    } else {
                        failedUri = IntentFactory.resolveUri( uri );
                        webUrl = failedUri.toString();

                        try {
                            IntentUtils.openInBrowser( view.getContext(), webUrl );
                        } catch (ActivityNotFoundException anf) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }

                        lastUrl = webUrl;
                        return true;
                    }

                } catch (Exception ex) {
                    // A web URI that failed is reported as trimmed display text. If a resolved URI
                    // exists, that URI is reported and recorded instead of the original, and in
                    // every case the navigation is consumed.
                    if (UriUtils.isWebUri( uri )) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay( UriUtils.toDisplayString( uri ) )), Toast.LENGTH_SHORT).show();

                    } else if (failedUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString( failedUri )), Toast.LENGTH_SHORT).show();
                        lastUrl = webUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString( uri )), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                }
            } if ("file:///android_asset/webkit/".equals(url)) {
                return false;

            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Handle the last URI again if it has a custom scheme, otherwise load it
                boolean handleCustomScheme = false;
                // Replays the previous URL in place of about:blank. If lastUrl was a geo: URI, for
                // example, handleUrl launches the map Intent again, and an ordinary web address is
                // simply reloaded.
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    handleCustomScheme = "andromo".equals(lastScheme);
                    handleCustomScheme = handleCustomScheme || "tel".equals(lastScheme);
                    handleCustomScheme = handleCustomScheme || "mailto".equals(lastScheme);
                    handleCustomScheme = handleCustomScheme || "geo".equals(lastScheme);
                    handleCustomScheme = handleCustomScheme || "market".equals(lastScheme);
                    handleCustomScheme = handleCustomScheme || "vnd.youtube".equals(lastScheme);
                    handleCustomScheme = handleCustomScheme || "sms".equals(lastScheme);
                    handleCustomScheme = handleCustomScheme || "smsto".equals(lastScheme);
                }

                if (handleCustomScheme) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }

                // Always consumed, so this path never loads about:blank itself.
                return true;

            } else {
                // Any other URL is remembered and left to the WebView.
                lastUrl = url;
                return false;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Defers to the default, so no request is intercepted.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed by returning true, so the WebView loads nothing.
            if (url == null || url.equals(""))
            {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return  handleUrl(view, request.getUrl());
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading flag and spinner and flushes cookies to storage.
            pageLoading = false;

            if (refreshItem != null) {
                MenuItemCompat.hideLoading( refreshItem );
            }

            CookieSyncManager.getInstance().sync();
            // Clearing history after the error placeholder means Back cannot return to about:blank
            // or to the page that failed.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skips about:blank so currentUrl keeps naming the page that failed, which Retry and
            // refresh then reload.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors from the older callback and from the request-based one below both go to
            // handleLoadError.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // Main-frame filtering happens in handleLoadError by comparing this URL with
            // currentUrl.
            String failingUrl = request.getUrl().toString();
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.O)
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Drop the WebView whose renderer is gone
            if (webView != null) {
                // Destroys and drops the WebView and returns true so the app keeps running. Later
                // uses in onKeyDown, refresh, invokeWebViewMethod and onSaveInstanceState check
                // for null.
                webView.destroy();
                webView = null;
            }

            return true; // The app continues executing.
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the M_ENABLED key.
        return parentChecker.isParentReachable( this, M_ENABLED );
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121129_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string-array resource.
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sourceType == -1) {
            // Resolved once, because the -1 check above skips it once a value is stored.
            sourceType = ThemeResolver.resolveThemeId( this );
        }

        // Setup action bar
        setToolbarTitle( R.string.Html121129_activity_title );

        // Must run before any CookieSyncManager.getInstance call in onResume, onPause or
        // onPageFinished.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are installed before any URL loads, so the first page already goes through
        // UrlWebViewClient.
        webView.setWebChromeClient(new PermissionWebChromeClient());
        // Allow geolocation
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled( true );
        }
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the app's package name under its private data directory.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // On Lollipop and later, mixed secure and non-secure content uses compatibility mode, and
        // third-party cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allow secure and non-secure content to mix
            webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );

            // Accept third-party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies( webView, true );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Enable plugins
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Setup zoom
        webView.getSettings().setBuiltInZoomControls( zoomEnabled );
        // zoomEnabled drives built-in pinch zoom, overview mode and the wide viewport together,
        // while the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls( false );
        webView.getSettings().setSupportZoom( zoomEnabled );
        webView.getSettings().setLoadWithOverviewMode( zoomEnabled );
        webView.getSettings().setUseWideViewPort( zoomEnabled );

        // Handle content download
        webView.setDownloadListener(new DownloadListener() {
            // Offers the download URL with its MIME type to any app that can view it, and opens it
            // in a browser if none can.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException notFound) {
                    IntentUtils.openInBrowser( webView.getContext(), url );
                }
            }
        });

        String webHref = "";
        Intent intent = getIntent();

        if (intent != null) {
            webHref = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        if (webHref == null || webHref.equals("")) {
            if (savedInstanceState!=null) {
                webView.restoreState( savedInstanceState );
            } else {
                webView.loadUrl(getString(R.string.Html121129_webview_content));
            }
        } else {
            String appLink = "file:///android_asset/Html121129";
            appLink += webHref;
            webView.loadUrl(appLink);
        }

        // Lookup ad layout inside content layout
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The ad goes into the content layout. onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Lookup ad layout inside content layout
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // If a page started loading before the menu existed, the spinner is shown now.
        refreshItem = menu.findItem( R.id.refresh );

        if (pageLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Reloads currentUrl rather than calling reload(), because after an error the WebView
        // holds about:blank, which reload() would only repeat. reload() is used only when no page
        // has started yet.
        if (itemId == R.id.refresh) {
            if ( webView != null ) {
                if (currentUrl != null) {
                    webView.loadUrl( currentUrl );
                } else {
                    webView.reload();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first, and only when none is left does the default
        // behavior close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView and cookie syncing, and clears resumed so handleLoadError shows no
        // dialog while the activity is paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the WebView and cookie syncing, and sets resumed so error dialogs can appear
        // again.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView history goes into the bundle; onCreate restores it when no navigation extra
        // is present.
        if (webView != null) {
            webView.saveState( outState );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Completes a parked geolocation prompt only for request code 1. An empty result array, as
        // from an interrupted request, counts as a denial, and one denied permission also denies,
        // so fine granted with coarse denied gives false. The pending fields are cleared so a
        // later result cannot answer the same callback twice.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean permitted = true;
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permitted = false;
                        break;
                    }
                }
            } else {
                permitted = false;
            }

            pendingGeoCallback.invoke(pendingGeoOrigin, permitted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
