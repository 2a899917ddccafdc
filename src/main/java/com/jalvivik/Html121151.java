/*
 * Shows bundled HTML pages in a WebView and routes the links those pages open. onCreate sets up
 * the view and picks the first page: a page named by an intent extra inside the app's asset
 * folder, then saved WebView state, then a default page from resources. UrlWebViewClient sends app
 * links and the tel, sms, mailto, geo, market and vnd.youtube schemes to other apps through
 * intents, and lets web URLs load in place. It also records lastUrl for refresh and retry, and
 * sets pageLoading so the toolbar refresh item can show progress. GeolocationWebChromeClient keeps
 * a page's pending location request in fields until onRequestPermissionsResult answers it, and the
 * lifecycle methods pause and resume the WebView and cookie syncing.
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
import java.lang.reflect.Method;

public class Html121151 extends AndromoActivity {

    WebView webView;
    /**
     * The value -1 means the theme colour is not resolved yet; onCreate replaces it with
     * ThemeResolver's result.
     */
    int customWindowColor = -1; // initialized in onCreate
    /**
     * Holds the last URL whose load started, except about:blank. Refresh reloads it, and the
     * no-connection dialog acts only when the failing URL matches it.
     */
    private String lastUrl;
    /**
     * True between onResume and onPause; the no-connection dialog is shown only while it is true.
     */
    private boolean resumed;
    private int navigationFlag = -1;
    /**
     * When true, sms and smsto links skip their own branch in handleUrl. Any non-web URI that no
     * earlier check matched is then rewritten by IntentFactory.resolveUri and opened outside the
     * app.
     */
    private boolean customSchemeHandling = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu reads it so a menu
     * built during a load still shows the loading indicator.
     */
    private boolean pageLoading = false;
    MenuItem refreshMenuItem = null;
    /**
     * Controls both the WebView geolocation setting in onCreate and the chrome client's prompt;
     * while false, each location request is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch that drives the five zoom and viewport settings in onCreate together.
     */
    private boolean zoomEnabled = true;
    /**
     * Both permissions are requested together with request code 1, and onRequestPermissionsResult
     * only handles that code.
     */
    private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * The callback and origin of a location request that is waiting for the user. They are set
     * when permission must be asked and cleared once the answer is delivered, so null means no
     * request is pending.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it on the current view. It
     * does nothing once the renderer is gone and webView is null, and it ignores lookup or call
     * failures, so a method the platform lacks is simply skipped.
     */
    private void invokeWebViewMethod(String methodName) {
        if(webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch(NoSuchMethodException e) {
                // no-op delegation
            } catch(IllegalAccessException e) {
                // no-op delegation
            } catch(InvocationTargetException e) {
                // no-op delegation
            }
        }
    }

    /*
    *
    * HTML WebView
    *
    */

    private static ParentChecker parentChecker = new ParentChecker();

    @Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121151_activity_title);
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to one ParentChecker shared by every instance of this class, passing this
        // activity and the fixed key "material".
        return parentChecker.isParentReachable(Html121151.this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is resolved only while the field still holds the -1 sentinel, so a value
        // already set is kept.
        if (customWindowColor == -1) {
            // not resolved yet
            customWindowColor = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121151_activity_title);

        // The CookieSyncManager instance must exist before onResume calls
        // getInstance().startSync() and before onPageFinished calls sync(), so it is created
        // before any page loads.
        CookieSyncManager.createInstance(Html121151.this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new GeolocationWebChromeClient());
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored under the app's private data directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content compatibility mode and the third-party cookie setting exist only from API
        // 21, so older versions skip both.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) { //FroYo and above
            webView.getSettings().setPluginState(WebSettings.PluginState.ON); //Deprecated.
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to an app that can view the server's MIME type through ACTION_VIEW. If no
        // activity matches, the URL is opened in a browser instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    // No app can view the download, so open the URL instead
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String pageUrl = "";
        // this is a static web page, load it in the webview
        Intent intent = getIntent();
        String navigationPage = "";
        // check Intent for navigation page parameter
        if(intent != null) {
            navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        // A null extra and an empty extra both fall through to restoring state or loading the
        // default page.
        if(navigationPage != null && !navigationPage.equals("")) {
            pageUrl = "file:///android_asset/Html121151" + navigationPage;
            // there is a navigation page parameter, so navigate to that page
            webView.loadUrl(pageUrl);
        } else {
            // there is no navigation page parameter, instead restore state if any from a prior webview instance or simply load the default/home page
			if(savedInstanceState != null) {
				// Restores the history and current page that onSaveInstanceState wrote. If the
				// renderer died before the save, the bundle holds no WebView state.
				webView.restoreState(savedInstanceState);
			} else {
				// no state is saved, so just load the default page
                webView.loadUrl(getString(R.string.Html121151_webview_content));
            }
        }

        // Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call when
        // the base class triggers a delayed load.
        AdLoader.loadAd(
            this,
            (LinearLayout) findViewById(R.id.contentAdLayout),
            AdConfig.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The menu item is kept so showRefreshing and onPageFinished can switch its loading state.
        // If a page started loading before the menu existed, the pageLoading flag turns the
        // indicator on here.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if(pageLoading) {
            showRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Refresh loads lastUrl before falling back to reload(). lastUrl never holds
                    // about:blank, so after an error has replaced the page with about:blank, this
                    // loads the failed URL again, not the blank page.
                    if(this.lastUrl != null) {
                        webView.loadUrl(this.lastUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(
            this,
            (LinearLayout) findViewById(R.id.contentAdLayout),
            AdConfig.CONTENT);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the refresh item.
     */
    protected final void showRefreshing() {
        if(refreshMenuItem != null) {
            MenuItemCompat.showLoading(refreshMenuItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(webView != null) {
            // After the renderer is gone webView is null and no WebView state is saved.
            webView.saveState(outState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks WebView history. Normal back handling runs only when there is
        // no history left or the view has been destroyed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webView != null && webView.canGoBack()) {
        		webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    final class UrlWebViewClient extends WebViewClient
    {
        /**
         * Records the last URL that handleUrl decided on, including app-scheme URIs that never
         * load in the view. lastUrl, by contrast, records loads that actually started. The
         * about:blank branch uses this field to repeat or restore the previous action.
         */
        String currentUrl = "";

        /**
         * Builds a scheme-specific intent with IntentUtils.createIntent and starts it. Any
         * exception, such as no matching app, shows a short toast. Returns true only if
         * startActivity returned normally.
         */
        private boolean startActivityForUri(Uri uri, String scheme)
        {
            currentUrl = uri.toString();
            boolean started = false;
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                started = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                    R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return started;
        }

        /**
         * Starts an intent with the given action and URI. On any exception it shows the toast only
         * when the message id is not zero, so passing 0 makes the failure silent.
         */
        private boolean startActivityWithFallback(String action, Uri uri, int fallbackMessageId)
        {
            currentUrl = uri.toString();
            boolean started = false;
            try {
                Intent startTelephonyAppIntent = new Intent(action, uri);
                startActivity(startTelephonyAppIntent);
                started = true;
            } catch (Exception e) {
                started = false;
                // No application available
                if(fallbackMessageId != 0) {
                    Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT).show();
                }
            }
            return started;
        }

        /**
         * Acts only when the failing URL equals lastUrl, so errors for any other URL are ignored.
         * The failed page is replaced with about:blank. Because onPageStarted does not copy
         * about:blank into lastUrl, Retry still targets the failed URL.
         */
        private void showNoConnectionDialog(final WebView view, final String failingUrl) {
            if(lastUrl != null && lastUrl.equals(failingUrl)) {
                // Stop loading failed url to cancel the currently displayed error message
                view.loadUrl("about:blank");
                // The blank page is loaded in any case, but the dialog appears only while the
                // activity is in the foreground and not finishing, so no window is shown for an
                // activity that is paused or closing.
                if(resumed && !isFinishing()) {
                    // only notify user if the activity is in a resumed state
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Html121151.this);
                    alertDialogBuilder.setTitle("No Internet connection");
                    alertDialogBuilder.setMessage("Please check your connection and try again.");
                    alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reads lastUrl when it is clicked, not when the dialog was
                            // built.
                            if(lastUrl != null) {
                                view.loadUrl(lastUrl);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.create().show();
                }
            }
        }

        /**
         * Returns true when this client has handled the URI and the WebView must not load it, and
         * false to let the WebView load it. The checks run in a fixed order: internal link, tel,
         * sms/smsto, mailto, geo, market, vnd.youtube, custom handling, the asset webkit URL,
         * about:blank, then the default. Order matters; with customSchemeHandling on, for example,
         * sms reaches the custom branch.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String uriString = uri.toString();

            // Internal links open through IntentUtils.openInternalLink; a failure shows a toast
            // with the link's display form. Either way the WebView does not load the link.
            if(UriUtils.isInternalLink(uri)) {
                // app URI
                if (!IntentUtils.openInternalLink(Html121151.this, uri)) {
                    // The app URI could not be opened, so tell the user
                    String errorMsg = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }

                // do not load the url, since we handled it here
                currentUrl = uri.toString();
                return true;
            }

            // try to handle telephony scheme
            if("tel".equals(scheme)) {
                // handle telephone call here
                startActivityWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                // tel URIs are normalized first and opened with ACTION_DIAL, which opens the
                // dialer without placing a call. The link counts as handled even when no dialer
                // exists; the toast is the only feedback.
                return true;
            }

            // try to handle SMS Uri here
            if (!customSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // send sms here
                startActivityForUri(IntentFactory.buildUri(uri, 5432), scheme);
                // The SMS link counts as handled whether or not an app was found;
                // startActivityForUri shows its own toast on failure.
                return true;
            }

            // try to handle email mailto: link here
            if ("mailto".equals(scheme)) {
                // mailto, geo, market and vnd.youtube each use ACTION_VIEW with their own failure
                // message, and each returns true, so the WebView never tries to load these schemes
                // itself.
                startActivityWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            // try to handle map request here
            if ("geo".equals(scheme)) {
                // handle map request here
                startActivityWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                // A map link with no app to open it only shows the map-specific toast.
                return true;
            }

            // try to handle market request here
            if ("market".equals(scheme)) {
                // handle market request here
                startActivityWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                // A market link with no app to open it only shows the market-specific toast.
                return true;
            }

            // try to handle youtube link here
            if ("vnd.youtube".equals(scheme)) {
                // handle youtube link here
                startActivityWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                // A vnd.youtube link with no app to open it falls back to the generic "no app
                // found" message.
                return true;
            }

            // Web URIs still load in the WebView. Anything else is rewritten by
            // IntentFactory.resolveUri and opened in a browser, and the WebView is kept from
            // loading it.
            if(customSchemeHandling) {
                Uri updatedUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        currentUrl = uriString;
                        return false;
                    }

                    // If resolving or a later step throws, the catch picks the error text. A web
                    // URI gets a trimmed display string, a resolved URI gets that URI's display
                    // string, and otherwise the original URI's is used. Every path in the catch
                    // returns true.
                    updatedUri = IntentFactory.resolveUri(uri);
                    String updatedUriString = updatedUri.toString();
                    try {
                        // A missing browser is caught here so it shows "no app found" rather than
                        // the outer failed-to-open message.
                        IntentUtils.openInBrowser(view.getContext(), updatedUriString);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    currentUrl = updatedUriString;
                    return true;
                } catch (Exception e) {
                    // Possibly invalid URL, so show toast to user
                    String errorMsg;
                    if (UriUtils.isWebUri(uri)) {
                        errorMsg = getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri)));
                    } else if(updatedUri != null) {
                        // tell the user the updated URI could not be opened
                        errorMsg = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(updatedUri));
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        currentUrl = updatedUri.toString();
                        return true;
                    } else {
                        errorMsg = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                    }
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    currentUrl = uriString;
                    return true;
                }
            }

            // This exact asset webkit URL is left to the WebView's default handling.
            if("file:///android_asset/webkit/".equals(uriString)) {
                // resource not found, use default handling
                return false;
            }
            // Navigation to about:blank is never followed. If currentUrl had an app scheme, that
            // URI is handled again; for example, "tel:123" reopens the dialer. Otherwise
            // currentUrl is loaded again to clear the error page.
            if("about:blank".equalsIgnoreCase(uriString)) {
                // check whether the previous url is an app URI
                Uri previousUri = Uri.parse(currentUrl);
                boolean handledAppUri = false;
                if(previousUri != null) {
                    String previousScheme = previousUri.getScheme();
                    if("andromo".equals(previousScheme)
                            || "tel".equals(previousScheme)
                            || "mailto".equals(previousScheme)
                            || "geo".equals(previousScheme)
                            || "market".equals(previousScheme)
                            || "vnd.youtube".equals(previousScheme)
                            || "sms".equals(previousScheme)
                            || "smsto".equals(previousScheme))
                    {
                        handledAppUri = true;
                    }
                }
                if(handledAppUri) {
                    // handle the previous app URI again
                    handleUrl(view, previousUri);
                } else {
                    // load last url to clear the error message from the web view
                    view.loadUrl(currentUrl);
                }
                // do not navigate to about:blank, just stay on the current page
                return true;
            }

            // set the current url
            currentUrl = uriString;

            // this is an http/https or unknown URI
            return false;
        }

        /**
         * Newer WebView versions call this overload; it goes through the same handleUrl as the
         * string overload below.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            Uri url = request.getUrl();
            return handleUrl(view, url);
        }

        /**
         * Passes every request through unchanged.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Destroys the view and clears the field, so the null checks in refresh, back, state
         * saving and the reflection helper then do nothing. Returning true tells the system the
         * app has handled the renderer loss, so the process is not killed.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if(webView != null) {
                webView.destroy();
                webView = null;
            }
            return true; // return true so the system won't crash
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL counts as handled, so nothing loads, and it is stored as
            // currentUrl.
            if(url == null || url.equals("")) {
                currentUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon)
        {
            // about:blank is skipped so refresh and Retry keep pointing at the real page after an
            // error.
            if(!url.equals("about:blank")) {
                lastUrl = url;
            }
            // page is loading, show indicator
            pageLoading = true;
            showRefreshing();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            error.getErrorCode();
            // Both error overloads pass only the failing URL to showNoConnectionDialog; the error
            // code plays no part.
            showNoConnectionDialog(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showNoConnectionDialog(view, failingUrl);
        }

        @Override
        public void onPageFinished (WebView view, String url)
        {
            // page is done loading, hide indicator
            pageLoading = false;
            if(refreshMenuItem != null) {
                MenuItemCompat.hideLoading(refreshMenuItem);
            }

            // Writes cookies to persistent storage after every finished page.
            CookieSyncManager.getInstance().sync();

            // about:blank usually comes from the error path here. clearHistory removes every
            // earlier entry, not only the blank page, so after an error the back key leaves the
            // activity instead of returning to earlier pages.
            if(url.equals("about:blank")) {
                // clear history so about:blank page does not appear in history
                view.clearHistory();
            }
        }
    }

    final class GeolocationWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if(!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            if(
                (android.support.v4.content.ContextCompat.checkSelfPermission(Html121151.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (android.support.v4.content.ContextCompat.checkSelfPermission(Html121151.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            {
                callback.invoke(origin, true, false);
                return;
            }

            // Stored before any dialog or request so the dialog listeners and
            // onRequestPermissionsResult can answer later. Only one request is held at a time; a
            // new prompt overwrites the previous one.
            geolocationCallback = callback;
            geolocationOrigin = origin;

            // App does not have required permissions, so request them from the user
            boolean shouldRequestPermission = true;
            // In the rationale dialog, OK requests the permissions, while Cancel or dismissing the
            // dialog denies the page straight away.
            if((ActivityCompat.shouldShowRequestPermissionRationale(Html121151.this, Manifest.permission.ACCESS_FINE_LOCATION))
                || (ActivityCompat.shouldShowRequestPermissionRationale(Html121151.this, Manifest.permission.ACCESS_COARSE_LOCATION)))
            {
                shouldRequestPermission = false;
                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int choice) {
                        switch (choice) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Html121151.this, locationPermissions, 1);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                geolocationCallback.invoke(geolocationOrigin, false, false);
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        geolocationCallback.invoke(geolocationOrigin, false, false);
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(Html121151.this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                return;
            }

            if( shouldRequestPermission ) {
                // Request required permissions
                ActivityCompat.requestPermissions(Html121151.this, locationPermissions, 1);
            }
        }

        /**
         * Grants twice the estimated size in bytes; an estimate of 5,242,880 gives a new quota of
         * 10,485,760.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated size
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 1 with a pending location request are handled here; all
        // others go to the base class.
        if( (requestCode != 1) || (geolocationCallback == null) || (geolocationOrigin == null) ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Grants only if the results array is non-empty and every entry is PERMISSION_GRANTED. For
        // example, [GRANTED, DENIED] gives false, and an empty array, from an interrupted request,
        // also counts as a denial.
        boolean grantSuccess = true;
        if(grantResults.length > 0) {
            for(int grantResult : grantResults) {
                if(grantResult != PackageManager.PERMISSION_GRANTED) {
                    grantSuccess = false;
                    break;
                }
            }
        } else {
            grantSuccess = false;
        }
        geolocationCallback.invoke(geolocationOrigin, grantSuccess, false);
        // Clearing the pending request sends any later stray result with code 1 to the base class
        // instead.
        geolocationCallback = null;
        geolocationOrigin = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the WebView through reflection, which skips it if the view is gone, then
        // restarts cookie syncing, which onPause stopped.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();

        // Clearing the flag suppresses the no-connection dialog while the activity is not in the
        // foreground.
        resumed = false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
