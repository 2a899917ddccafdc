/*
 * Shows bundled HTML asset pages or a configured start URL in a WebView inside a toolbar activity,
 * and sends links with special schemes to other apps through intents. onCreate sets up the
 * WebView's settings, clients and download listener, then loads one of three things in order: the
 * asset page named in the launch intent, the saved WebView state, or the default content URL.
 * ExternalLinkWebViewClient decides for each navigation whether the WebView loads it or an intent
 * is fired. It records URLs in its own lastLoadedUrl and in the activity's lastUrl, which the
 * refresh action and the connection-error retry reuse. GeoChromeClient answers page location
 * requests and parks the WebView callback in shared fields until onRequestPermissionsResult
 * delivers the runtime permission result under request code 1.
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
 * Lifecycle calls are tied to the WebView. onResume and onPause forward to
 * WebView.onResume/onPause by reflection, start and stop cookie sync, and toggle the resumed flag
 * that decides whether an error dialog may appear.
 */
public class Html121138 extends AndromoActivity
{
    //************************************************************************************************
    // Definitions
    //************************************************************************************************

    private final static class ActivityOptions
    {
        /**
         * Codes handed to IntentFactory.buildUri together with a special-scheme link in
         * handleUrlOverride; which constant each scheme gets is chosen there.
         */
        public final static int REQUEST_OPEN_IN_APP         = 5383;
        public final static int REQUEST_DIAL_PHONE          = 5432;
        public final static int REQUEST_SEND_EMAIL          = 5418;
    };

    //************************************************************************************************
    // Fields
    //************************************************************************************************

    MenuItem refreshMenuItem;
    /**
     * Set to null in onRenderProcessGone after the WebView is destroyed, so every later use must
     * null-check it, as onKeyDown, the refresh action, onSaveInstanceState and invokeWebViewMethod
     * do.
     */
    WebView webView;
    /**
     * True only between onResume and onPause; showConnectionErrorDialog shows no dialog while it
     * is false.
     */
    private boolean resumed;
    /**
     * Holds the last URL whose load started other than about:blank, written in onPageStarted.
     * Refresh reloads it, and showConnectionErrorDialog compares failing URLs against it and
     * retries it.
     */
    private String lastUrl;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
     * -1.
     */
    int customWindowColor = -1;
    private int pendingRequestCode = -1;
    /**
     * When true, sms and smsto links skip their own branch, and other URIs that are not web URIs
     * are resolved and opened in a browser instead of the WebView.
     */
    private boolean externalHandlerMode = false;                //  Open links in the system web browser
    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can restart the
     * spinner when the menu is built while a page is still loading.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and whether GeoChromeClient can ever
     * grant a location request.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch that drives built-in zoom, zoom support, overview mode and wide viewport together
     * in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * The callback and origin of a web location request that is waiting for the runtime permission
     * dialog. Both are set together in GeoChromeClient and cleared together once
     * onRequestPermissionsResult answers.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both permissions are requested in one call, and onRequestPermissionsResult allows location
     * only if every entry is granted.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    private static AndromoActivity.ParentChecker navigationChecker = new ParentChecker();

    //************************************************************************************************
    // Public methods
    //************************************************************************************************

    //************************************************************************************************
    // Public methods to override
    //************************************************************************************************

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Html121138_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static checker, passing the activity and the fixed string
        // "material".
        return navigationChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The webView1 lookup below needs webview_main as the content view, which the
        // setContentView() override in this class supplies.
        super.onCreate(savedInstanceState);

        if (this.customWindowColor == -1)
            this.customWindowColor = ThemeResolver.resolveThemeId(this);

        //  Update activity title
        setToolbarTitle(R.string.Html121138_activity_title);

        //  Initialize cookies
        CookieSyncManager.createInstance(this);

        //  Show web page
        webView = findViewById(R.id.webView1);
        // Both clients are installed before any loadUrl call, so the very first navigation and any
        // location prompt already go through this class's handlers.
        webView.setWebChromeClient(new GeoChromeClient());
        if (this.geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new ExternalLinkWebViewClient());

        // JavaScript may run and may open windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        //  Enable local storage for applicable pages
        // Web databases are stored in this app's private databases directory, whose path is built
        // from the package name.
        webView.getSettings().setDatabaseEnabled(true);
        //noinspection deprecation
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        // DOM storage and the web database path let pages keep local data between runs.
        webView.getSettings().setDomStorageEnabled(true);

        //  Allow plugins & mixed content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From API 21 on, secure pages may load some insecure subresources in compatibility
            // mode, and this WebView accepts third-party cookies.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugins are switched on only above API level 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        //  Configure zoom
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom works through the built-in controls while the on-screen zoom buttons stay
        // hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        // With zoom enabled, wide viewport plus overview mode make pages start zoomed out to fit
        // their full width.
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        //  Support downloads
        webView.setDownloadListener(new DownloadListener()
        {
            // A download is handed to any app that can view the URL with the server's MIME type.
            // If no app matches, the URL goes to a browser instead.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try
                {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e)
                {
                    //  Failed to view the link - try a web browser.
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        //  Check for target page.
        String pageName = "";
        // getStringExtra gives null when the extra is absent, so pageName may be null and both
        // cases are checked below.
        Intent intent = getIntent();
        if (intent != null)
        {
            pageName = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        if (pageName != null && !pageName.equals(""))
        {
            String htmlUrl = "file:///android_asset/Html121138" + pageName;
            webView.loadUrl(htmlUrl);
        }
        else if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else
            webView.loadUrl(getString(R.string.Html121138_webview_content));


        //  Load ads
        AdLoader.loadAd(this,  (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The item is kept so the loading spinner can be shown and hidden later. Because the menu
        // can be built after a page has already started loading, pageLoading restarts the
        // animation here.
        this.refreshMenuItem = menu.findItem(R.id.refresh);
        if (this.pageLoading)
            startRefreshAnimation();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        // Re-requests the content ad into the same layout used in onCreate.
        super.onDelayedAdLoad();

        //  Load ads
        AdLoader.loadAd(this,  (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first walks the WebView's history. Only when there is nothing to go back to does
        // super handle the key, which reaches onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack())
        {
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.refresh:
                if (this.webView != null)
                {
                    // Reloading lastUrl rather than calling reload() matters after an error. There
                    // the current page is about:blank, but lastUrl still holds the page that
                    // failed, so refresh retries the real page.
                    if (this.lastUrl != null)
                        this.webView.loadUrl(this.lastUrl);
                    else
                        this.webView.reload();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Lets the WebView pause work such as animations while the activity is hidden. If the
        // method cannot be found or called, nothing happens.
        invokeWebViewMethod("onPause");

        //  Stop cookie sync
        CookieSyncManager.getInstance().stopSync();

        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 1 is the one GeoChromeClient uses, and a parked callback must exist. An
        // empty result array, which happens when the request is interrupted, counts as denied. For
        // example, [GRANTED, DENIED] gives allowed = false.
        if (requestCode == 1 && this.geoCallback != null && this.geoOrigin != null)
        {
            boolean allowed = (grantResults.length > 0);
            for (int grantResult : grantResults)
                allowed = allowed && grantResult == PackageManager.PERMISSION_GRANTED;

            //  Return response to web page
            this.geoCallback.invoke(this.geoOrigin, allowed, false);
            // Cleared so a later permission result cannot answer the same web request twice.
            this.geoCallback = null;
            this.geoOrigin = null;
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Mirrors onPause: the WebView resumes, cookie sync restarts and resumed becomes true, so
        // error dialogs can appear again.
        invokeWebViewMethod("onResume");

        //  Start cookie sync
        CookieSyncManager.getInstance().startSync();

        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        // Stores the back/forward list so onCreate can restoreState it when no intent page is
        // given.
        if (this.webView != null)
            this.webView.saveState(state);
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

    //************************************************************************************************
    // Internal methods
    //************************************************************************************************

    //************************************************************************************************
    // Internal methods to override
    //************************************************************************************************

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    //************************************************************************************************
    // Private methods
    //************************************************************************************************

    private void invokeWebViewMethod(String methodName)
    {
        // Looks up a public no-argument WebView method by name and calls it on the current
        // WebView. The three reflection exceptions are swallowed, so a missing method is a no-op,
        // while other runtime exceptions still propagate.
        try {
            if (this.webView != null)
            {
                WebView.class.getMethod(methodName).invoke(this.webView);
            }
        }
        catch (NoSuchMethodException ignore) { }
        catch (IllegalAccessException ignore) { }
        catch (InvocationTargetException ignore) { }
    }

    //  Start refresh animation
    protected final void startRefreshAnimation()
    {
        // The menu may not exist yet when a page starts loading, so the item is null-checked.
        if (this.refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.showLoading(this.refreshMenuItem);
    }

    //************************************************************************************************
    // Inner Classes
    //************************************************************************************************

    //  Custom WebViewClient for external URL handling
    final class ExternalLinkWebViewClient extends WebViewClient
    {
        //  Track previous URL in case of failure
        String lastLoadedUrl = "";

        //  Custom method to handle URL overrides
        private boolean handleUrlOverride(WebView view, Uri uri)
        {
            // Returns true when the app has dealt with the link itself, and false to let the
            // WebView load it. Branches are tried in order: internal links, then tel, then
            // sms/smsto (only when not in external mode), mailto, geo, market, vnd.youtube, and
            // finally the mode-dependent handling. Each branch records lastLoadedUrl so a later
            // about:blank navigation can replay it.
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Returns true even when opening the internal link fails, so the WebView never loads
            // it; the user gets a toast instead.
            if (UriUtils.isInternalLink(uri))
            {
                //  Intent
                if (!IntentUtils.openInternalLink(Html121138.this, uri))
                {
                    //  Failed to handle URL
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                this.lastLoadedUrl = uri.toString();
                return true;
            }
            //  Handle other special schemes
            else if ("tel".equals(scheme))
            {
                //  Telephone call
                Uri telUri = IntentFactory.buildUri(UriUtils.normalize(uri), Html121138.ActivityOptions.REQUEST_DIAL_PHONE);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The tel URI is normalized before it is built.
                String dialIntentAction = Intent.ACTION_DIAL;

                //  Open the dialer
                launchIntentForUri(dialIntentAction, telUri, R.string.dialer_not_available);
                return true;
            }
            else if (!externalHandlerMode && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                //  SMS/text
                Uri smsUri = IntentFactory.buildUri(uri, Html121138.ActivityOptions.REQUEST_DIAL_PHONE);
                // Goes through openUriInApp, which lets IntentUtils build the intent from the URI
                // and its scheme instead of using a fixed action.
                openUriInApp(smsUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme))
            {
                //  Email
                Uri emailUri = IntentFactory.buildUri(uri, Html121138.ActivityOptions.REQUEST_SEND_EMAIL);
                // Each app-link branch below uses ACTION_VIEW with its own error message resource,
                // which appears as a toast if no app can take the intent.
                launchIntentForUri(Intent.ACTION_VIEW, emailUri, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme))
            {
                //  Maps link
                Uri mapUri = IntentFactory.buildUri(uri, Html121138.ActivityOptions.REQUEST_SEND_EMAIL);
                launchIntentForUri(Intent.ACTION_VIEW, mapUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme))
            {
                //  Android Market link
                Uri marketUri = IntentFactory.buildUri(uri, Html121138.ActivityOptions.REQUEST_DIAL_PHONE);
                launchIntentForUri(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                //  YouTube link
                Uri youtubeUri = IntentFactory.buildUri(uri, Html121138.ActivityOptions.REQUEST_OPEN_IN_APP);
                launchIntentForUri(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            }
            else if (externalHandlerMode)
            {
                // Kept outside the try so the catch block can tell whether resolution succeeded
                // before the failure.
                Uri stripUri = null;
                String strippedUrl = null;
                try
                {
                    //  Ignore local URLs as possible intent URIs
                    if (UriUtils.isWebUri(uri))
                    {
                        this.lastLoadedUrl = url;
                        // Web URIs still load inside the WebView in external mode; only other
                        // schemes are resolved and handed off.
                        return false;
                    }

                    //  Parse URI intent
                    stripUri = IntentFactory.resolveUri(uri);
                    strippedUrl = stripUri.toString();

                    //  Else, try external browser
                    try
                    {
                        //  Open page in default browser
                        IntentUtils.openInBrowser(view.getContext(), strippedUrl);
                    }
                    catch (ActivityNotFoundException e2)
                    {
                        // Only a missing browser is caught here. Any other failure while opening
                        // reaches the outer catch with stripUri already set.
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastLoadedUrl = strippedUrl;
                    return true;
                }
                catch (Exception e1)
                {
                    //  Failed to handle URL
                    if (UriUtils.isWebUri(uri))
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    else
                    {
                        // Resolution succeeded but opening failed, so the resolved form is shown
                        // and recorded instead of the raw URI.
                        if (stripUri != null)
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(stripUri)), Toast.LENGTH_SHORT).show();
                            this.lastLoadedUrl = strippedUrl;
                            return true;
                        }
                        else
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    // Every failure path returns true, so the WebView never tries to load a URI
                    // this branch could not handle.
                    this.lastLoadedUrl = url;
                    return true;
                }
            }
            else
            {
                //  Let the WebView handle its internal webkit asset page
                if ("file:///android_asset/webkit/".equals(url))
                    return false;

                //  Handle an about:blank transition
                if ("about:blank".equalsIgnoreCase(url))
                {
                    //  If last URL was an Andromo or system link, re-open it so we can honor its scheme
                    Uri lastUri = Uri.parse(this.lastLoadedUrl);
                    // An about:blank navigation triggers a replay of the last recorded URL. If its
                    // scheme is one of the special ones, it is routed through handleUrlOverride
                    // again. For example, a last URL of tel:123 reopens the dialer, while an https
                    // URL is simply loaded again.
                    boolean handleLast = false;
                    if (lastUri != null)
                    {
                        String lastScheme = lastUri.getScheme();
                        handleLast = handleLast || "andromo".equals(lastScheme);
                        handleLast = handleLast || "tel".equals(lastScheme);
                        handleLast = handleLast || "mailto".equals(lastScheme);
                        handleLast = handleLast || "geo".equals(lastScheme);
                        handleLast = handleLast || "market".equals(lastScheme);
                        handleLast = handleLast || "vnd.youtube".equals(lastScheme);
                        handleLast = handleLast || "sms".equals(lastScheme);
                        handleLast = handleLast || "smsto".equals(lastScheme);
                    }
                    if (handleLast)
                    {
                        //  Re-process original internal/system URL
                        handleUrlOverride(view, lastUri);
                    }
                    else
                    {
                        //  Otherwise return to the previous URL
                        view.loadUrl(this.lastLoadedUrl);
                    }

                    // about:blank itself is never loaded through this path.
                    return true;
                }


                //  Record URL
                this.lastLoadedUrl = url;

                //  Default web handling
                return false;
            }
        }

        /**
         * Only acts when the failing URL equals lastUrl, the page whose main load started. A
         * subresource with a different URL therefore produces no dialog. The page is swapped for
         * about:blank first. onPageStarted does not record about:blank, so lastUrl keeps the
         * failed page for Retry and refresh.
         */
        private void showConnectionErrorDialog(final WebView webView, String failingUrl)
        {
            if (lastUrl != null && lastUrl.equals(failingUrl))
            {
                webView.loadUrl("about:blank");

                // The blank page is loaded either way, but no dialog is shown while paused or
                // finishing.
                if (!resumed || isFinishing())
                    return;

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121138.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // Reads lastUrl when the button is pressed, not when the dialog was built.
                        if (lastUrl != null)
                            webView.loadUrl(lastUrl);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        }

        private boolean launchIntentForUri(String action, Uri uri, int errorMessageResource)
        {
            // Recorded before the attempt, so even a failed launch can be replayed by a later
            // about:blank navigation.
            this.lastLoadedUrl = uri.toString();
            try
            {
                Intent appLaunchIntent = new Intent(action, uri);
                startActivity(appLaunchIntent);
                return true;
            }
            catch(Exception e)
            {
                // Any exception from startActivity is caught. An error resource of 0 suppresses
                // the toast, and false is returned either way.
                if (errorMessageResource != 0)
                {
                    Toast toast = Toast.makeText(getApplicationContext(), errorMessageResource, Toast.LENGTH_SHORT);
                    toast.show();
                }
                return false;
            }
        }

        private boolean openUriInApp(Uri uri, String scheme)
        {
            // Same pattern as launchIntentForUri, but the intent comes from
            // IntentUtils.createIntent and the failure toast is fixed.
            this.lastLoadedUrl = uri.toString();

            try
            {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch(Exception e)
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
        }

        // (Android API level 1)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            //  Handle all non-empty URLs
            if (url != null && !url.equals(""))
                return handleUrlOverride(view, Uri.parse(url));

            //  Null or empty URLs
            this.lastLoadedUrl = url;
            // Null or empty URLs are recorded but never loaded.
            return true;
        }

        // (Android API level 24)
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request)
        {
            // The API 24 overload passes the request URI directly with no empty check; both
            // overloads end in handleUrlOverride.
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Clears the loading state set in onPageStarted and stops the spinner if the menu
            // exists.
            pageLoading = false;
            if (refreshMenuItem != null)
                android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
            // Flushes cookies to storage after each page finishes.
            CookieSyncManager.getInstance().sync();

            //  Clear about:blank from history
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            //  Track the last URL for reload in case of a connection error
            if (!url.equals("about:blank"))
                lastUrl = url;

            //  Start toolbar refresh animation
            pageLoading = true;
            // Shown immediately if the menu exists; otherwise onCreateOptionsMenu shows it later
            // using pageLoading.
            startRefreshAnimation();
        }

        // (Android API level 1)
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Older error callback; the URL match in showConnectionErrorDialog decides whether
            // anything happens.
            showConnectionErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr)
        {
            rerr.getErrorCode();
            // This callback can report subresource failures too; the lastUrl comparison keeps
            // those from replacing the page.
            showConnectionErrorDialog(view, req.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            //  Release the WebView whose render process has gone
            if (webView != null)
            {
                // The crashed WebView is destroyed and dropped, and the null checks elsewhere keep
                // the activity running without it. Returning true tells the system the app handled
                // the loss, so the app process is not killed.
                webView.destroy();
                webView = null;
            }

            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // Makes no change; every request loads normally.
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Handles two WebView requests: more storage space for web databases, and location access for
     * a page's origin.
     */
    final class GeoChromeClient extends WebChromeClient
    {
        /**
         * Sets the new quota to twice the page's estimated size, ignoring the current quota. For
         * example, an estimate of 5 MB gives 10 MB.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            //  Grow the quota to twice the estimated size
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Denies at once when geolocation is off, and grants at once when both location
         * permissions are already held. Otherwise it parks the callback and asks for the
         * permissions, showing an explanation first if the system advises one. Every answer passes
         * retain = false, so the WebView asks again on the next request.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            if (!Html121138.this.geolocationEnabled)
            {
                callback.invoke(origin, false, false);
                return;
            }

            //  Get standard Android permission
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121138.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(Html121138.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                //  We have location access, so simply return approval
                callback.invoke(origin, true, false);
                return;
            }

            //  Save callback to return to when result is received
            Html121138.this.geoCallback = callback;
            // Only one pending request is held; a second prompt before the result arrives replaces
            // the first.
            Html121138.this.geoOrigin = origin;

            // True when the user has denied these permissions before without choosing not to be
            // asked again, so an explanation comes first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Html121138.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(Html121138.this, Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                //  Show an explanation before requesting the permission
                final String message = Html121138.this.getString(R.string.location_permission_request);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The result comes back through onRequestPermissionsResult with
                                // request code 1.
                                ActivityCompat.requestPermissions(Html121138.this, locationPermissions, 1);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Declining the explanation denies the page without showing the
                                // system permission dialog.
                                Html121138.this.geoCallback.invoke(Html121138.this.geoOrigin, false, false);
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Dismissing the dialog with back or a tap outside also denies the page.
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121138.this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).setOnCancelListener(onCancelListener).create().show();
            }
            else
            {
                //  Request permission
                ActivityCompat.requestPermissions(Html121138.this, locationPermissions, 1);
            }
        }
    }
}
