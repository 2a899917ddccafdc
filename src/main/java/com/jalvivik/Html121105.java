/*
 * Shows bundled or remote HTML pages in a WebView hosted by a toolbar activity, sets up the
 * WebView (JavaScript, storage, cookies, zoom) and sends link clicks either into the view or out
 * to other apps through intents. The inner Chrome client answers page geolocation prompts: it
 * denies them, grants them, or parks the request in pendingLocationCallback and
 * pendingLocationOrigin until onRequestPermissionsResult settles it. The inner WebViewClient
 * records lastUrl when a page starts and lastLoadedUrl when it routes a link. lastUrl decides
 * which load errors raise the offline dialog and what the Retry button and refresh item reload.
 * pageLoading and refreshItem together drive the loading indicator, and lifecycle callbacks pause
 * and resume the WebView and cookie syncing. After a renderer crash webView is null, so every
 * later use of it checks for null first.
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
import com.jalvivik.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Html121105 extends AndromoActivity {

    // Activity that shows HTML archive pages in a WebView.

    // ----------------------------------------------------------------
    // Properties
    // ----------------------------------------------------------------

    /*package*/ WebView webView;
    /**
     * Null until onCreateOptionsMenu runs; updateRefreshItem and onPageFinished check for null, so
     * page events that arrive before the menu exists do nothing to it.
     */
    MenuItem refreshItem;
    /*package*/ int sourceId = -1;
    /**
     * URL of the last page start other than about:blank; showOfflineDialog compares failing URLs
     * with it, and Retry and the refresh item reload it.
     */
    private String lastUrl;
    private int pendingIndex = -1;
    /**
     * When true, sms and smsto links skip their own branch in handleUrlLoad, and non-web links are
     * converted by IntentFactory.resolveUri and sent out; with false that whole block is skipped.
     */
    private boolean useExternalHandler = false;
    /**
     * True from onPageStarted until onPageFinished, so a menu created during a load can still show
     * the loading state.
     */
    private boolean pageLoading = false;
    /**
     * While false, every geolocation prompt is denied and the WebView geolocation setting is never
     * switched on.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for five settings in onCreate: built-in zoom, zoom support, overview mode and
     * wide viewport.
     */
    private boolean zoomEnabled = true;
    /**
     * True between onResume and onPause; the offline dialog is shown only while it is true.
     */
    private boolean resumed;
    /**
     * One pending slot shared by the Chrome client and onRequestPermissionsResult; a second prompt
     * that arrives before the result replaces the first request's callback and origin.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;
    /**
     * onRequestPermissionsResult handles only this code and passes any other code to the base
     * class.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Both location permissions are requested together, and the result counts as granted only if
     * every entry comes back granted.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Static and shared by all instances; isParentReachable asks it whether parent navigation is
     * possible.
     */
    private static AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();

    // ----------------------------------------------------------------
    // Lifecycle Callbacks
    // ----------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sourceId == -1) sourceId = ThemeResolver.resolveThemeId(this);

        // Set activity title
        setToolbarTitle(R.string.Html121105_activity_title);

        // Creates the sync manager that onResume, onPause and onPageFinished later reach through
        // getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);

        // Set up page config
        webView.setWebChromeClient(new GeolocationChromeClient());
        // Geolocation is enabled in the WebView only when the flag is set; with it false,
        // GeolocationChromeClient still denies any prompt it receives.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        // Both clients are installed before any loadUrl below, so the very first load already goes
        // through PageWebViewClient's routing and error handling.
        webView.setWebViewClient(new PageWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        // Enable database storage
        webView.getSettings().setDatabaseEnabled(true);
        // Database directory under the app's private data folder, built from the package name.
        String databaseDirectory = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databaseDirectory);
        webView.getSettings().setDomStorageEnabled(true);

        // Enable mixed content settings on API Level 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the WebView decide per resource type whether insecure
            // content may load on a secure page; the setting and third-party cookies exist only
            // from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Enable plugins above API Level 7
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            // Plugin state is set only above API 7, where the setting is available.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        // Wide viewport with overview mode opens pages that declare a wide layout zoomed out to
        // fit the screen width.
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Hand downloads over to an external app
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart
                    (   String url,
                        String userAgent,
                        String contentDisposition,
                        String mimetype,
                        long contentLength
                    ) {
                // Downloads are handed out as a view intent carrying the URL and its MIME type; if
                // no app accepts it, IntentUtils.openInBrowser gets the URL instead.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException anfe) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Get extras from intent
        String navigationPage = "";
        // navigationPage stays empty without an intent and becomes null when the extra is missing;
        // both cases count as no page.
        Intent intent = getIntent();
        if ( intent != null ) {
            navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        // Load the target page from the application assets, if specified.
        // Otherwise restore the saved state or load the default content.
        if (navigationPage != null && !navigationPage.equals("")) {
            String assetLoc = "file:///android_asset/Html121105" + navigationPage;
            webView.loadUrl(assetLoc);
        } else {
            // A navigation extra wins over saved state, so a recreated activity started with the
            // extra reloads that page instead of restoring its history.
            if (savedInstanceState != null) {
                // Restore saved state
                webView.restoreState(savedInstanceState);
            } else {
                // Load default content defined by @string/Html121105_webview_content
                webView.loadUrl(getString(R.string.Html121105_webview_content));
            }
        }

        // Load the content ads
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed by name through reflection, and a failed lookup or call is
        // ignored.
        invokeWebViewMethod("onResume");

        // Cookies sync only while the activity is in the foreground; resumed turns true only after
        // the WebView and cookie sync are running.
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the WebView is paused by name first, then cookie sync stops and
        // resumed turns false.
        invokeWebViewMethod("onPause");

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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null after a renderer crash, and then there is no WebView state to save.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult (   int requestCode,
                                               String[] permissions,
                                               int[] grantResults
                                            ) {
        // Only a result for the location code while a request is parked is handled here; anything
        // else goes to the base class.
        if (   requestCode  == LOCATION_PERMISSION_REQUEST_CODE
            && pendingLocationCallback != null
            && pendingLocationOrigin   != null) {

            // Allow geolocation only if there are results
            boolean allow = grantResults.length > 0;

            // If any of the permissions are denied, then we deny location
            for (int result : grantResults) {
                // A single denied entry denies the request; an empty result array, as when the
                // request is cancelled, also denies it, because allow starts false.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allow = false;
                    break;
                }
            }

            // Allow or disallow the geolocation request
            // since we only support permanent location permission
            // the always allow value will be ignored - set to false
            pendingLocationCallback.invoke(pendingLocationOrigin, allow, false);
            // Clearing the slot stops a later result from invoking a callback that has already
            // been answered.
            pendingLocationCallback = null;
            pendingLocationOrigin   = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Decides geolocation prompts: deny while geolocation is off, grant at once when both
     * permissions are held, otherwise park the request and ask for the permissions, first with an
     * explanation dialog when the system says one should be shown.
     */
    final class GeolocationChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt
                (   String origin,
                    GeolocationPermissions.Callback callback
                ) {
            if (!geolocationEnabled) {
                // Disallow geolocation requests
                callback.invoke(origin, false, false);
                return;
            }

            // Both fine and coarse location must already be granted; if either is missing the
            // request is parked and the permissions are asked for.
            if (   ContextCompat.checkSelfPermission
                       (Html121105.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission
                       (Html121105.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                ) {
                // Already have permission, so allow request
                // Allow the origin location request
                callback.invoke(origin, true, false);
                return;
            }

            // Hold the details of this request for handling the callback
            pendingLocationCallback = callback;
            // Parked before requesting, because the answer reaches onRequestPermissionsResult,
            // which reads these fields.
            pendingLocationOrigin   = origin;

            // Request the location permissions
            if (   ActivityCompat.shouldShowRequestPermissionRationale
                       (Html121105.this, Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale
                       (Html121105.this, Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
                // Provide a friendly prompt before requesting permissions
                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener listener =
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Cancel answers the parked request with a denial right away, with no
                            // permission request.
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Disallow the geolocation request
                                // since the user has denied the request
                                pendingLocationCallback.invoke
                                        (pendingLocationOrigin, false, false);
                                break;
                            // OK asks again; the answer then reaches onRequestPermissionsResult,
                            // which resolves and clears the parked request.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Try the permission request again
                                ActivityCompat.requestPermissions
                                        (   Html121105.this,
                                            locationPermissions,
                                            LOCATION_PERMISSION_REQUEST_CODE
                                        );
                                break;
                        }
                    }
                };
                // Covers dismissing the dialog with Back or an outside touch, which calls neither
                // button listener.
                DialogInterface.OnCancelListener cancelListener =
                        new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Disallow the geolocation request
                        // since the user has denied the request
                        pendingLocationCallback.invoke
                                (pendingLocationOrigin, false, false);
                    }
                };
                // Explanation dialog with OK and Cancel, both routed to the same listener, plus
                // the cancel listener.
                new AlertDialog.Builder(Html121105.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener(cancelListener)
                        .create().show();
            } else {
                // No explanation needed, request the permissions directly
                ActivityCompat.requestPermissions
                        (   Html121105.this,
                                locationPermissions,
                                LOCATION_PERMISSION_REQUEST_CODE
                        );
            }
        }

        @Override
        public void onExceededDatabaseQuota
                (   String url,
                    String databaseIdentifier,
                    long quota,
                    long estimatedDatabaseSize,
                    long totalQuota,
                    WebStorage.QuotaUpdater quotaUpdater
                ) {
            // Sets the new quota to twice the estimated size: an estimate of 3 MB becomes a 6 MB
            // quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }
    }

    /**
     * {@link WebViewClient} subclass that tracks page loads, shows an offline dialog
     * on load errors and hands links with non-web schemes over to other apps.
     */
    final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL this client routed or let load; the about:blank branch of handleUrlLoad replays
         * it.
         */
        String lastLoadedUrl = "";

        /**
         * Show offline dialogue on network request failures
         */
        private void showOfflineDialog(final WebView view, String request) {
            // Only a failure of the main page URL goes on: a broken image or script has a URL
            // other than lastUrl and returns here, leaving the page as it is.
            if (    lastUrl == null
                 || !lastUrl.equals(request)
                ) {
                // Suppress additional request for page resources
                return;
            }

            // Clear document
            view.loadUrl("about:blank");

            // The page is blanked in all cases, but the dialog appears only while the activity is
            // resumed and not finishing.
            if (   resumed
                && !Html121105.this.isFinishing() // make sure the activity isn't being finished
                ) {
                // Activity is in the foreground, so show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(Html121105.this);
                builder.setTitle("No Internet connection");
                builder.setMessage(
                        "Please check your connection and try again."
                );
                // Retry reloads lastUrl; onPageStarted ignores about:blank, so after the blanking
                // it still holds the failed page.
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (lastUrl != null) view.loadUrl(lastUrl);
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

        /**
         * Records the URI in lastLoadedUrl before launching, so an about:blank navigation can
         * replay it. IntentUtils.createIntent builds the intent from the scheme, and any exception
         * ends in a toast. Returns whether the launch worked; the callers here ignore the result.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            boolean success = false;
            lastLoadedUrl   = uri.toString();
            try {
                Intent newIntent = IntentUtils.createIntent(uri, scheme);

                // The intent was successfully launched
                startActivity(newIntent);
                success = true;
            } catch (Exception ex) {
                // An exception occurred, so toast a message
                Toast.makeText(
                        getApplicationContext(),
                        R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT
                ).show();
            }
            return success;
        }

        /**
         * Same pattern with a caller-chosen action; a resource id of 0 turns off the failure
         * toast.
         */
        private boolean launchActionIntent
                (String action, Uri uri, int errorMessageResourceId) {
            boolean success = false;
            lastLoadedUrl   = uri.toString();
            try {
                Intent newIntent = new Intent(action, uri);

                // The intent was successfully launched
                startActivity(newIntent);
                success = true;
            } catch (Exception ex) {
                if (errorMessageResourceId != 0) {
                    // An exception occurred, so toast a message
                    Toast.makeText(
                            getApplicationContext(),
                            errorMessageResourceId,
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
            return success;
        }

        /**
         * Returns true when the WebView must not load the URI and false to let it load. The checks
         * run in order: internal links, dial, message, mail, map, store and video schemes, the
         * external-handler mode, the webkit asset folder, about:blank replay, and finally a plain
         * load.
         */
        private boolean handleUrlLoad(final WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url    = uri.toString();


            // Internal links never load in the WebView; if the app's link handler fails, a toast
            // names the link.
            if (UriUtils.isInternalLink(uri)) {
                // Hand the link over to the app's link handler
                if (!IntentUtils.openInternalLink(Html121105.this, uri)) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString
                                    (   R.string.failed_to_open_url,
                                            UriUtils.toDisplayString(uri)
                                    ),
                            Toast.LENGTH_SHORT).show();
                }
                // Recorded after the attempt, whether or not it worked.
                lastLoadedUrl = uri.toString();
                return true;
            }

            // ACTION_DIAL opens the dialer with the number filled in, without placing a call; the
            // URI is normalized, then rebuilt by IntentFactory.buildUri.
            if ("tel".equals(scheme)) {
                launchActionIntent
                        (   Intent.ACTION_DIAL,
                            IntentFactory.buildUri
                                    (UriUtils.normalize(uri), 5432),
                            R.string.dialer_not_available
                        );
                return true;
            } else if (!useExternalHandler && (   "sms".equals(scheme)
                    || "smsto".equals(scheme))
                ) {
                // Message links get their own branch only outside the external-handler mode; in
                // that mode they fall to the generic conversion below.
                launchIntentForUri
                        (   IntentFactory.buildUri(uri, 5432),
                            scheme
                        );
                return true;
            } else if ("mailto".equals(scheme)) {
                // Mail links go to a view intent; the toast says no email client is set up when
                // none can take it.
                launchActionIntent(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5418),
                    R.string.no_email_clients_configured
                );
                return true;
            } else if ("geo".equals(scheme)) {
                // Intent to open the native map application
                launchActionIntent(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5418),
                    R.string.no_app_found_to_open_map_location
                );
                // Map links return true whether or not an app opened them, so the WebView never
                // tries to load them.
                return true;
            } else if ("market".equals(scheme)) {
                // Try to open the market link in a store app
                launchActionIntent(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5432),
                    R.string.no_app_found_to_open_market_link
                );
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                // Try to launch URI in the native YouTube application
                launchActionIntent(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5383),
                    R.string.no_app_found_to_open_url
                );
                return true;
            }

            // Web links stay in the WebView; any other link is converted and sent to the browser
            // helper.
            if (useExternalHandler) {
                String failedUrl = null;
                Uri intentUri = null;

                try {
                    // Some links stay inside the WebView
                    if (UriUtils.isWebUri(uri)) {
                        // Returning false lets the WebView load the web link itself.
                        lastLoadedUrl = url;
                        return false;
                    }

                    // Convert the link for an external application
                    intentUri = IntentFactory.resolveUri(uri);
                    // Kept apart from intentUri so the failure branch can tell whether the
                    // conversion got that far.
                    failedUrl = intentUri.toString();

                    // A missing app only shows a toast; the link is still reported as handled.
                    try {
                        // Handle the link with an external application
                        IntentUtils.openInBrowser(view.getContext(), failedUrl);
                    } catch (ActivityNotFoundException ex) {
                        // An exception occurred, so toast a message
                        Toast.makeText(
                                getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }

                    // Return true to handle using the custom content handler
                    lastLoadedUrl = failedUrl;
                    // Recorded as the converted URI, not the one the page asked for.
                    return true;
                } catch (Exception e) {
                    // Tell the user the link could not be opened
                    if (UriUtils.isWebUri(uri)) {
                        // Web URI failure: the display string is trimmed for the toast, then the
                        // code falls through to record the original URL.
                        Toast.makeText(
                            getApplicationContext(),
                            getString
                                (   R.string.failed_to_open_url,
                                    UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))
                                ),
                            Toast.LENGTH_SHORT
                        ).show();
                    } else if (intentUri != null) {
                        // The conversion worked but a later step threw, so the converted URI is
                        // named in the toast and recorded.
                        Toast.makeText(
                                getApplicationContext(),
                                getString
                                        (   R.string.failed_to_open_url,
                                                UriUtils.toDisplayString(intentUri)
                                        ),
                                Toast.LENGTH_SHORT
                        ).show();
                        lastLoadedUrl = failedUrl;
                        return true;
                    } else {
                        // The conversion itself failed, so the original URI is shown.
                        Toast.makeText(
                                getApplicationContext(),
                                getString
                                        (   R.string.failed_to_open_url,
                                                UriUtils.toDisplayString(uri)
                                        ),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    // All failure paths still return true, so a link that could not be opened
                    // never loads in the WebView.
                    lastLoadedUrl = url;
                    return true;
                }
            }

            // Let the WebView load file:///android_asset/webkit/ itself
            if ("file:///android_asset/webkit/".equals(url)) {
                // This asset folder is the one asset URL that skips the about:blank and final
                // recording steps and loads directly.
                return false;
            }

            // Catch about:blank and retry with the last URL
            if ("about:blank".equalsIgnoreCase(url)) {
                // Replays the last routed URL. After a tel: link, lastLoadedUrl holds that tel:
                // URI, so a following about:blank navigation opens the dialer again; after a web
                // page, that page is loaded again.
                Uri lastUri = Uri.parse(lastLoadedUrl);
                boolean handled = false;
                if (lastUri != null) {
                    // Determine if the last URI was handled natively
                    String lastScheme = lastUri.getScheme();
                    // These are the schemes handleUrlLoad sends to other apps or the internal link
                    // handler, so a replay must go back through it.
                    handled =  (   "andromo".equals(lastScheme)
                        || "tel".equals(lastScheme)
                        || "mailto".equals(lastScheme)
                        || "geo".equals(lastScheme)
                        || "market".equals(lastScheme)
                        || "vnd.youtube".equals(lastScheme)
                        || "sms".equals(lastScheme)
                        || "smsto".equals(lastScheme)
                    );
                }
                if (handled) {
                    handleUrlLoad(view, lastUri);
                } else {
                    view.loadUrl(lastLoadedUrl);
                }
                // The blank page itself is never loaded through this path.
                return true;
            }

            // Any other URL is recorded and loaded by the WebView as normal.
            lastLoadedUrl = url;
            return false;
        }

        /**
         * Custom URL handling implementation. Empty URLs are consumed without loading.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL returns true, so nothing loads, and it is still recorded as
            // lastLoadedUrl.
            if (url != null && !url.equals("")) {
                return handleUrlLoad(view, Uri.parse(url));
            }
            lastLoadedUrl = url;
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading
            (   WebView view,
                WebResourceRequest request
            ) {
            // Request-based variant for API 24 and up; it routes the request URL with no empty
            // check.
            return handleUrlLoad(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest
                (WebView view, String url) {
            // No interception: every request gets the default response.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource
                (WebView view, String url) {
        }

        /**
         * Older error callback; only the failing URL matters here, and showOfflineDialog filters
         * it against lastUrl.
         */
        @Override
        public void onReceivedError(final WebView view,
                                    int errorCode,
                                    String description,
                                    String failingUrl
        ) {

            // Show dialog for network issue and reload view if requested
            showOfflineDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view,
                                    final WebResourceRequest request,
                                    final WebResourceError rerror
        ) {

            int errorCode = rerror.getErrorCode();
            // The request form reports each failing resource; the error code is read but the
            // dialog depends only on the URL.
            showOfflineDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone
            (   WebView view,
                RenderProcessGoneDetail detail
            ) {
            // After a renderer crash the WebView is destroyed and the field cleared; returning
            // true tells the system the app handled the loss, so the app process keeps running.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Skipping about:blank keeps lastUrl on the real page that the offline dialog
            // replaced.
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }

            pageLoading = true;
            // Shows the loading state on the refresh item if the menu already exists.
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;

            // Clears the loading indicator that updateRefreshItem set.
            if (refreshItem != null) {
                // Reset the refresh item
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
            }

            // Writes cookies to storage after every finished page.
            CookieSyncManager.getInstance().sync();

            // clearHistory empties the whole back list, so after a blank page canGoBack is false
            // and Back falls through to the activity.
            if (url.equals("about:blank")) {
                // Drop the blank page from the history
                view.clearHistory();
            }
        }
    }

    // ----------------------------------------------------------------
    // Menus
    // ----------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Get a reference to the refresh item
        refreshItem = menu.findItem(R.id.refresh);

        // Replays the loading state when the menu is built while a page is still loading.
        if (pageLoading) {
            // Modify the refresh state when the menu is created
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh loads lastUrl again rather than calling reload, so after the offline blank page
        // it returns to the failed page; plain reload runs only if no page has started yet.
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                if (lastUrl != null) {
                    // Force a refresh / reload operation
                    webView.loadUrl(lastUrl);
                } else {
                    // Just reload the current page
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ----------------------------------------------------------------
    // Option Elements
    // ----------------------------------------------------------------

    private void invokeWebViewMethod(String methodName) {
        // Calls a public no-argument WebView method by name; a missing method or a failed call is
        // ignored, and a null webView skips the call.
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) { }
        }
    }

    @SuppressWarnings("deprecation")
    protected final void updateRefreshItem() {
        // No effect until the options menu has been created.
        if (refreshItem != null) {
            // Show the loading state on the refresh item
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
        }
    }

    // ----------------------------------------------------------------
    // Other
    // ----------------------------------------------------------------

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        // Both onCreate's findViewById calls depend on this layout, which holds webView1 and
        // contentAdLayout.
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onDelayedAdLoad() {

        // Call base class implementation first
        super.onDelayedAdLoad();

        // Load the content ads
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether parent navigation is shown is left to the shared checker, which is passed the
        // "material" style.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121105_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed activity type string reported to analytics.
        return "HTML Archive";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first; only with no history left, or no WebView
        // after a crash, does the base class handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
