/*
 * Hosts a WebView screen that shows bundled or configured HTML content, sending page navigation
 * through a custom WebViewClient and geolocation prompts through a custom WebChromeClient.
 * onCreate sets up the WebView, attaches both clients and a download listener, then loads one of
 * three things: a page named in the launching intent's extra (resolved under an asset folder), the
 * saved WebView state, or the default URL string resource. PageViewClient decides for each URL
 * whether the WebView loads it or an external activity handles it. It records lastUrl and
 * currentUrl so that blank-page reloads, the refresh item and the retry dialog return to the right
 * page. Geolocation prompts keep their callback in locationCallback and locationOrigin until
 * onRequestPermissionsResult or the rationale dialog answers them, while the lifecycle methods
 * pause and resume the WebView and cookie syncing and keep the resumed flag current.
 */
package com.jalvivik;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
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

public class Html121164 extends AndromoActivity {

    /**
     * Both location permissions are always requested together with request code 1, and
     * onRequestPermissionsResult grants the origin only if every returned entry is granted.
     */
    private static String[] locationPermissions = new String[] {
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Shared by every instance of this activity; isParentReachable delegates to it with the
     * "material" key.
     */
    private static ParentChecker themeChecker = new ParentChecker();
    
    /**
     * Answers web-storage quota requests and geolocation prompts from pages, reading
     * geolocationEnabled and storing the pending prompt in the activity's locationCallback and
     * locationOrigin fields.
     */
    final class ChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url,
                String databaseIdentifier, long currentQuota,
                long estimatedSize, long totalQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates, so a 5 MB estimate yields a 10 MB quota;
            // the current and total quotas are not consulted.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
        
        /* (non-Javadoc)
         * @see android.webkit.WebChromeClient#onGeolocationPermissionsShowPrompt(java.lang.String, android.webkit.GeolocationPermissions.Callback)
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            // When geolocation is off, the origin is denied at once without checking runtime
            // permissions.
            if (geolocationEnabled) {
                // check permissions
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121164.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(Html121164.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    
                    // The callback and origin are stored because the answer arrives later, in
                    // onRequestPermissionsResult or in the dialog listeners; a second prompt
                    // before that answer replaces the first pair.
                    locationCallback = callback;
                    locationOrigin = origin;
                    // see if the user has previously denied the permission
                    // if so, display a dialog to request permission
                    if (!(ActivityCompat.shouldShowRequestPermissionRationale(Html121164.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Html121164.this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                        // location permissions have not been denied...
                        // request them
                        ActivityCompat.requestPermissions(Html121164.this, Html121164.locationPermissions, 1);
                        // Returns without invoking the callback; onRequestPermissionsResult
                        // completes it when request code 1 comes back.
                        return;
                    } else {
                        // Rationale case: the user has denied before, so a dialog explains the
                        // request, OK asks the system again, and Cancel or dismissing the dialog
                        // denies the origin.
                        String message = getString(R.string.location_permission_request);
                        
                        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // positive button was clicked
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121164.this, Html121164.locationPermissions, 1);
                                        break;
                                        
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Denies without retaining the decision (third argument
                                        // false), so the page may prompt again later.
                                        locationCallback.invoke(locationOrigin, false, false);
                                        break;
                                        
                                    default:
                                        break;
                                }
                            }
                        };
                        
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Backing out of the dialog is treated the same as pressing
                                // Cancel.
                                locationCallback.invoke(locationOrigin, false, false);
                            }
                        };
                        
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121164.this);
                        builder.setMessage(message)
                               .setPositiveButton(android.R.string.ok, buttonListener)
                               .setNegativeButton(android.R.string.cancel, buttonListener)
                               .setOnCancelListener(cancelListener);
                        builder.create().show();
                        return;
                    }
                }
                
                // Reached only when both permissions are already held; retain is false, so the
                // next prompt runs this check again.
                callback.invoke(origin, true, false);
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once from ThemeResolver.
     */
    int colorIndex = -1;
    /**
     * Set to null by onRenderProcessGone after destroying the view, which is why the menu,
     * lifecycle, key and state methods check for null.
     */
    WebView webView;
    /**
     * Null until the options menu is inflated; loading-indicator updates are skipped until then.
     */
    MenuItem refreshItem;

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#getActivityTitleForAnalytics()
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121164_activity_title);
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        // If a page started loading before the menu existed, updateRefreshItem found no item at
        // that time, so the loading state is applied now.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            if (webView != null) {
                // currentUrl is preferred because onPageStarted never sets it to about:blank,
                // which showRetryDialog loads after a failure; reload() alone would just reload
                // the blank page.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Calls a public no-argument WebView method by name through reflection; nothing happens if
     * webView is null, and a missing method or an exception thrown inside it is silently ignored.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException nsme) {
                /* ignore */
            } catch(IllegalAccessException iae) {
                /* ignore */
            } catch(InvocationTargetException ite) {
                /* ignore */
            }
        }
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clearing resumed after pausing stops showRetryDialog from building dialogs while the
        // activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        // Cookie syncing runs only while the activity is in the foreground; onPageFinished also
        // forces a sync after each page.
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#getActivityTypeForAnalytics()
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }
    
    /**
     * Shows the loading indicator on the refresh item; called from onPageStarted and
     * onCreateOptionsMenu, while onPageFinished hides it again.
     */
    final protected void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
        }
    }

    /**
     * The last page URL passed to onPageStarted other than about:blank; used by refresh, by the
     * retry button and to decide whether a failing URL is the main page.
     */
    private String currentUrl;
    private int unusedIndex = -1;
    /**
     * When true, non-web links are resolved and opened in a browser, and sms links skip their own
     * branch in handleUrl; it starts false.
     */
    private boolean externalUrlHandling = false;
    /**
     * True between onPageStarted and onPageFinished.
     */
    private boolean pageLoading = false;
    /**
     * True between onResume and onPause; showRetryDialog only shows its dialog while this is set.
     */
    private boolean resumed;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    
    // save original location permission request callback
    private GeolocationPermissions.Callback locationCallback = null;
    /**
     * Paired with locationCallback: both are set in the geolocation prompt and both are cleared in
     * onRequestPermissionsResult.
     */
    private String locationOrigin = null;
    
    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending prompt is handled here; any other result goes to the
        // superclass.
        if (requestCode == 1 && locationCallback != null && locationOrigin != null) {
            boolean grantPermission = true;
            // An empty results array, which Android delivers when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0) {
                // if any of the permissions denied, then deny
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        grantPermission = false;
                        break;
                    }
                }
            } else {
                grantPermission = false;
            }
            // For example, results of {GRANTED, DENIED} give false, because the loop stops at the
            // first non-granted entry.
            locationCallback.invoke(locationOrigin, grantPermission, false);
            // Clearing the pair sends a later stray code-1 result to the superclass instead of
            // reusing a callback that has already been answered.
            locationCallback = null;
            locationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Routes each navigation to the WebView or to an external app, shows the refresh item's
     * loading state and handles load errors and renderer loss.
     */
    final class PageViewClient extends WebViewClient {
        
        /**
         * Acts only when the failing URL equals currentUrl, so errors for other URLs are ignored;
         * it blanks the view and, if the activity can show one, offers a dialog whose Retry
         * reloads currentUrl.
         */
        private void showRetryDialog(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // clean up the web view
                view.loadUrl("about:blank");
                
                // The dialog is shown only while the activity is resumed and not finishing;
                // otherwise the page simply stays blank.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121164.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Reads currentUrl at click time; loading about:blank left it
                                // unchanged, so Retry returns to the page that failed.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * The last URL passed to handleUrl or the intent helpers; when the WebView asks for
         * about:blank, this value is reloaded or dispatched again.
         */
        String lastUrl = "";
        
        /**
         * Launches an intent with the given action and data and returns true; on any exception it
         * shows errorMessageId as a toast unless the id is 0, and returns false. The URI is
         * recorded first so an about:blank request can repeat it.
         */
        private boolean startActionIntent(String action, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Same pattern as startActionIntent, but IntentUtils.createIntent builds the intent from
         * the URI and scheme, and every failure shows the generic no-app toast.
         */
        private boolean startActivityForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Helpers that return 'true' if we should stop loading this page.
        private boolean handleUrl(WebView view, Uri uri) {
            // Checks branches in a fixed order: internal links, tel, sms and smsto (only when
            // externalUrlHandling is off), mailto, geo, market, vnd.youtube, the
            // externalUrlHandling branch, then two special URLs. Anything left is recorded and
            // loaded by the WebView. For example, a mailto link is rebuilt by
            // IntentFactory.buildUri, opened with ACTION_VIEW and returns true, so the WebView
            // does not navigate.
            String url = uri.toString();

            // first, handle URLs with special filters
            if (UriUtils.isInternalLink(uri)) {
                // The link counts as handled even when openInternalLink reports failure; only a
                // toast with its display form is added.
                if (!IntentUtils.openInternalLink(Html121164.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(uri.getScheme())) {
                // The number is normalized before the URI is rebuilt, and ACTION_DIAL opens the
                // dialer rather than placing the call.
                uri = IntentFactory.buildUri(UriUtils.normalize(uri), 5432);
                startActionIntent(android.content.Intent.ACTION_DIAL, uri, R.string.dialer_not_available);
                return true;
            } else if (!externalUrlHandling && ("sms".equals(uri.getScheme()) || "smsto".equals(uri.getScheme()))) {
                // With externalUrlHandling on, sms links skip this branch and are handled by the
                // external branch below.
                startActivityForUri(IntentFactory.buildUri(uri, 5432), uri.getScheme());
                return true;
            } else if ("mailto".equals(uri.getScheme())) {
                uri = IntentFactory.buildUri(uri, 5418);
                startActionIntent(android.content.Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(uri.getScheme())) {
                uri = IntentFactory.buildUri(uri, 5418);
                startActionIntent(android.content.Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(uri.getScheme())) {
                uri = IntentFactory.buildUri(uri, 5432);
                startActionIntent(android.content.Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(uri.getScheme())) {
                uri = IntentFactory.buildUri(uri, 5383);
                startActionIntent(android.content.Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
                return true;
            } else if (externalUrlHandling) {
                // Declared outside the try so the failure path can tell whether resolution got as
                // far as producing intentUri.
                String intentUrl = null;
                Uri intentUri = null;

                try {
                    // Web URIs stay inside the WebView even in external mode.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    // A non-web URI is resolved by IntentFactory and handed to a browser; if no
                    // browser activity exists, a toast is shown but the URL still counts as
                    // handled.
                    intentUri = IntentFactory.resolveUri(uri);
                    intentUrl = intentUri.toString();
                    
                    try {
                        IntentUtils.openInBrowser(view.getContext(), intentUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = intentUrl;
                    return true;
                } catch (Exception ex) {
                    /* ignore */
                }

                // opening the URL failed; tell the user
                String message;
                
                // Reached only when an exception left the try block; the message uses a trimmed
                // form for web URIs, the resolved URI if there is one, or else the original URI.
                if (UriUtils.isWebUri(uri)) {
                    message = getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri)));
                } else if (intentUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                    // lastUrl takes the resolved form so a later about:blank request targets it.
                    lastUrl = intentUrl;
                    return true;
                } else {
                    message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                }

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                lastUrl = url;
                return true;
            }

            else if ("file:///android_asset/webkit/".equals(url)) {
                // WebView will try to load it
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // WebView asked us to load about:blank; reload last URL instead
                boolean reloadNative = false;
                // lastUrl is parsed to see whether the last navigation used an out-of-app scheme;
                // if it did, handleUrl runs on it again to relaunch the external app, otherwise
                // the WebView reloads lastUrl.
                Uri last = Uri.parse(lastUrl);
                if (last != null) {
                    String scheme = last.getScheme();
                    // A match sends lastUrl back through handleUrl instead of loading it in the
                    // WebView.
                    if ("andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) ||
                            "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
                            "sms".equals(scheme) || "smsto".equals(scheme)) {
                        reloadNative = true;
                    }
                }
                if (reloadNative) {
                    // last time we tried to load a natively handled scheme, so try it again
                    handleUrl(view, last);
                } else {
                    // just reload last URL
                    view.loadUrl(lastUrl);
                }
                // Returning true cancels the about:blank navigation itself.
                return true;
            }

            // Default case: the WebView loads the URL and lastUrl records it.
            lastUrl = url;
            return false;
        }
        
        @Override
        // This is called for URLs within this WebView, and forwards the intent to the OS
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed: the navigation is cancelled and lastUrl takes that
            // value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
        
        @Override
        @TargetApi(android.os.Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer overload; both overloads share handleUrl, this one passing the request's Uri
            // directly.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the loading state that onPageStarted began and hides the indicator if the menu
            // exists.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
            }
            // Forces a cookie sync after each page instead of waiting for the periodic sync
            // started in onResume.
            CookieSyncManager.getInstance().sync();

            // After the error path loads about:blank, the whole history is cleared, so the back
            // key cannot return to the blank page or the page that failed.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // keep the current url when the next url is blank
            if (!url.equals("about:blank")) {
                // Keeps currentUrl on the failed page while about:blank loads, which lets refresh
                // and Retry go back to it.
                currentUrl = url;
            }
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error overloads pass the failing URL to showRetryDialog, which filters by
            // currentUrl.
            showRetryDialog(view, failingUrl);
        }

        @Override
        @TargetApi(android.os.Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            
            // This overload also reports failures of subresources; showRetryDialog ignores them
            // unless the URL equals currentUrl.
            showRetryDialog(view, request.getUrl().toString());
        }
        
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // drop the web view whose renderer is gone
            if (Html121164.this.webView != null) {
                // Once destroyed and nulled, refresh, the reflective pause and resume calls, the
                // back key and state saving all skip the WebView; returning true tells the system
                // the loss was handled, so the app process is not killed.
                Html121164.this.webView.destroy();
                Html121164.this.webView = null;
            }

            // report the crash as handled
            return true;
        }
    };



    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The theme is resolved only once per instance.
        if (colorIndex == -1) {
            colorIndex = com.jalvivik.ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121164_activity_title);
        
        // make sure we have a cookie sync manager instance at this point
        CookieSyncManager.createInstance(this);

        // The view comes from the webview_main layout installed by setContentView(); everything
        // below assumes it is present.
        webView = (WebView)findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());
        
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's private data directory, with the path built from the
        // package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content and third-party cookies are set only on Lollipop and later, where these
        // settings exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // allow mixed content in compatibility mode
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // zoomEnabled drives pinch zoom, overview mode and wide viewport together, while the
        // on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // Downloads are passed to an app that can view the URL with its MIME type; if there is
        // none, the URL opens in a browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });
        
        // get preset url from extras if available
        String presetUrl = "";
        Intent intent = getIntent();
        if (intent != null) {
            presetUrl = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (presetUrl != null && !presetUrl.equals("")) {
            // load preset url
            final String filesPrefix = "file:///android_asset/Html121164";
            final String url = filesPrefix.concat(String.valueOf(presetUrl));
            webView.loadUrl(url);
        } else {
            // Without an extra, saved state restores the WebView's history; on a first launch the
            // default URL resource is loaded.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                // load default url
                webView.loadUrl(getString(R.string.Html121164_webview_content));
            }
        }

        // load ads
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    
    @Override
    public void onBackPressed() {
        // Only delegates; WebView history is stepped through earlier, in onKeyDown.
        super.onBackPressed();
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onDelayedAdLoad()
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again into the same container used in onCreate.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    // Detect when the back button is pressed
    public boolean onKeyDown(int keyCode, KeyEvent event) {                 // Respond to key presses 
        // Back moves through WebView history while it can; on the first page, or after the view is
        // gone, the key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true; 
        } else {                  // Let Android process the key press itself
            return super.onKeyDown(keyCode, event); 
        }
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves WebView history into the same bundle that onCreate passes to restoreState.
            webView.saveState(outState);
        }
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#getParentClassNamesArray()
     */
    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        // The parent class names come from a string-array resource, not from code.
        return res.getStringArray(R.array.activity_000_classes);
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#isParentReachable()
     */
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the "material" key.
        return Html121164.themeChecker.isParentReachable(this, "material");
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#getHandleCustomWindowColor()
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#isDetailActivity()
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.jalvivik.AndromoActivity#isToolbarEnabled()
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
