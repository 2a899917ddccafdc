/*
 * Shows bundled HTML content in a WebView inside a toolbar activity and decides where each link
 * the page follows should go. onCreate sets up the WebView with PermissionChromeClient, which
 * answers geolocation prompts and storage quota requests, and PageViewClient, which sends phone,
 * SMS, mail, map, store and video links to other apps through intents while web pages load in the
 * view. The clients share activity fields: reloadUrl, pageLoading and resumed drive the refresh
 * menu item and the connection-error retry dialog. pendingGeoCallback and pendingGeoOrigin carry a
 * geolocation prompt across the runtime permission round trip to onRequestPermissionsResult.
 * Lifecycle callbacks pause and resume the WebView and cookie syncing, and save or restore its
 * state.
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

public class Html121111 extends AndromoActivity {
    /**
     * Shared by every instance; isParentReachable is its only user here, and it always passes the
     * "material" key.
     */
    private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();

    WebView webView;
    /**
     * -1 means not yet resolved; onCreate replaces it with the ThemeResolver result the first time
     * it runs.
     */
    int customWindowColor = -1;
    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks for null; page callbacks can
     * arrive before the menu exists.
     */
    MenuItem refreshItem;
    private int requestCode = -1;
    /**
     * Nothing in this class sets it to true. While it is false, SMS links go to launchIntentForUri
     * and web URLs load inside the view.
     */
    private boolean handleExternalLinks = false;
    /**
     * Set true in onPageStarted and false in onPageFinished. onCreateOptionsMenu reads it so that
     * a menu built mid-load still shows the spinner.
     */
    private boolean pageLoading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and every page prompt gets an immediate
     * denial.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives five zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Set together with pendingGeoOrigin only while a permission request is outstanding.
     * onRequestPermissionsResult answers the callback and then clears both.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * The last URL that started loading, other than about:blank. It is used by the refresh item,
     * by the retry dialog, and to tell whether a load error concerns the main page.
     */
    private String reloadUrl;
    /**
     * True between onResume and onPause; showRetryDialog only opens its dialog while this is true.
     */
    private boolean resumed;

    /**
     * Both permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    final class PermissionChromeClient extends WebChromeClient {

        /**
         * There are three outcomes: deny at once when geolocation is off, allow at once when both
         * permissions are held, or store the callback and ask the system. The last argument false
         * to invoke means the answer is not retained, so the page is asked again next time.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Check for permissions
                if (ActivityCompat.checkSelfPermission(Html121111.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(Html121111.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Not all permissions granted - let's request them

                    pendingGeoCallback = callback;
                    // Stored before any request so that the dialog buttons or
                    // onRequestPermissionsResult can answer this same prompt once the asynchronous
                    // result arrives.
                    pendingGeoOrigin = origin;

                    // Show the rationale first if the system asks for it
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121111.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html121111.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // Need to indicate why we need permissions - request again in the dialog listener
                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // One listener serves both buttons. BUTTON_POSITIVE re-requests
                                // the permissions; BUTTON_NEGATIVE denies the page.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The dialog only explains the need. The real request goes
                                        // to the system, and its answer comes back through
                                        // onRequestPermissionsResult with code 1.
                                        ActivityCompat.requestPermissions(Html121111.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel answers the page with a denial that is not
                                        // retained.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }

                            }
                        };

                        // Dismissing the dialog with back or an outside tap counts as refusal, so
                        // the page's callback is still answered.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Html121111.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create().show();

                    } else {
                        // No rationale is needed, so the system prompt is shown directly.
                        ActivityCompat.requestPermissions(Html121111.this, locationPermissions, 1);
                    }
                } else {
                    // Already granted - return callback
                    callback.invoke(origin, true, false);
                }
            } else {
                // Geolocation is off for this screen, so the page is refused without asking the
                // user.
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onExceededDatabaseQuota( String url,  String databaseIdentifier,
                                                long currentQuota, long estimatedSize,
                                                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the page's estimate: a page estimating 5 MB gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    /**
     * For each navigation, returning false lets the WebView load the URL itself and returning true
     * means it was handled here. lastUrl records the last target so that an about:blank navigation
     * can replay it.
     */
    final class PageViewClient extends WebViewClient {
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * This overload receives a WebResourceRequest on newer platforms and the String overload
         * serves older ones; both funnel into handleUrl, so routing is the same on every version.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, so nothing is loaded.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        /**
         * Returns true only if startActivity succeeds. Any exception, such as no matching app,
         * shows the given message unless the id is 0. lastUrl is set before the attempt so an
         * about:blank replay can route it again.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();

            Intent pageIntent;
            try {
                pageIntent = new Intent(action, uri);
                startActivity(pageIntent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(),
                            errorMessageId, Toast.LENGTH_SHORT
                    ).show();
                }
            }
            return false;
        }

        /**
         * The intent comes from IntentUtils.createIntent for the given scheme. Any failure shows
         * the generic no-app message, and handleUrl ignores the result.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT
                ).show();
                return false;
            }
        }

        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isInternalLink(uri)) {
                // An internal link is opened inside the app. On failure a toast shows the link's
                // display form, but the navigation is still consumed so the WebView never tries to
                // render it.
                if (!IntentUtils.openInternalLink(Html121111.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT
                    ).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Dial
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                // Every app-scheme branch returns true whether or not an app was found, so the
                // WebView never tries to load these schemes itself.
                return true;
            } else if (!handleExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // SMS
                launchIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
                // SMS is matched here only while external links are not handled; otherwise sms and
                // smsto fall through to the external-link branch below.
                return true;
            } else if ("mailto".equals(scheme)) {
                // Email
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                // Map address
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                // Market
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                // YouTube
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // External mode: web URIs load in the view, and anything else is converted with
            // IntentFactory.resolveUri and opened through IntentUtils.openInBrowser.
            if (handleExternalLinks) {
                Uri intentUri = null;
                String intentUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        // Web URIs are loaded by the WebView itself
                        lastUrl = url;
                        return false;
                    }
                    // Exceptions from the conversion are swallowed and leave intentUri null.
                    intentUri = IntentFactory.resolveUri(uri);
                } catch (Exception e) {
                    // Do nothing - just let the next block of code attempt to put up a failed intent dialog
                }
                // If the conversion threw, intentUri is still null and its toString call lands in
                // the catch below, which shows the failure toast. An ActivityNotFoundException
                // from openInBrowser is handled inside, so that case still counts as consumed.
                try {
                    intentUrl = intentUri.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), intentUrl);

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT
                        ).show();
                    }
                    // lastUrl records the converted URL, not the one the page requested.
                    lastUrl = intentUrl;
                    return true;
                } catch (Exception e) {
                    // Unable to open URL
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT
                        ).show();
                    } else if (intentUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT
                        ).show();
                        // The conversion succeeded here, so the failure came from opening it;
                        // lastUrl records the converted URL.
                        lastUrl = intentUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT
                        ).show();
                    }
                }

                // The remaining failure cases end with the original URL as lastUrl and the
                // navigation consumed.
                lastUrl = url;
                return true;
            } else {
                // This exact asset directory URL loads in the view without updating lastUrl, so a
                // later about:blank still replays the previous target.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                }

                // Any other URL loads in the view and becomes lastUrl.
                if (!"about:blank".equalsIgnoreCase(url)) {
                    lastUrl = url;
                    return false;
                } else {
                    // On about:blank, route the previously requested URL again: app schemes go through
                    // this handler, everything else is reloaded in the WebView.
                    Uri lastUri = Uri.parse(lastUrl);
                    String lastScheme = null;
                    if (lastUri != null) {
                        lastScheme = lastUri.getScheme();
                    }

                    if ("andromo".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme)) {
                        // lastUri's scheme is one of those listed, so its string is never
                        // about:blank and the recursive call ends in a single step.
                        handleUrl(view, lastUri);
                    } else {
                        // Anything else, including a web URL, is reloaded directly in the view.
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.hideLoading(refreshItem);
            }
            // Flushes cookies to storage after each page finishes, so they persist.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Keep the about:blank placeholder off the back stack
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Remember the last real URL so it can be reloaded
            if (!url.equals("about:blank")) {
                reloadUrl = url;
            }
            pageLoading = true;

            // Shows the spinner. If the menu does not exist yet, onCreateOptionsMenu shows it
            // later from pageLoading.
            updateRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback carries the failing URL as a string; both overloads go through
            // the same filter in showRetryDialog.
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // This overload also fires for failed subresources, so showRetryDialog compares the
            // URL with reloadUrl before acting.
            showRetryDialog(view, request.getUrl().toString());
        }

        private void showRetryDialog(final WebView view, String failingUrl) {
            if (reloadUrl != null && reloadUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");

                // The dialog appears only in the foreground. While paused or finishing, the view
                // still switches to about:blank but no dialog appears.
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Html121111.this);
                    alert.setTitle("No Internet connection");
                    alert.setMessage("Please check your connection and try again.");
                    alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // reloadUrl is read when the button is tapped, so Retry loads
                            // whichever main page started most recently.
                            if (reloadUrl != null) {
                                view.loadUrl(reloadUrl);
                            }
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    alert.create().show();
                }
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed WebView is destroyed and the field nulled. Later users of webView check
            // for null, and returning true tells the system the crash was handled here so the app
            // process is not ended.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

    }

    /**
     * Looks up a public no-argument WebView method by name and calls it; if the method is missing
     * or throws, the call is skipped without notice.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            // Calls the named WebView method by reflection; failures are ignored
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    /**
     * Only turns the spinner on; onPageFinished turns it off.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.showLoading(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121111_activity_title);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" key.
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back navigation inside the page is handled earlier, in onKeyDown, which consumes the
        // back key while the WebView has history.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs the base setup before any view lookup below.
        super.onCreate(savedInstanceState);

        if (customWindowColor == -1) {
            customWindowColor = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121111_activity_title);
        // The sync manager must exist before onPageFinished, onPause and onResume call
        // getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are attached before any loadUrl call, so the first navigation is already
        // routed through them.
        webView.setWebChromeClient(new PermissionChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database storage goes under the app's own data directory, derived from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, mixed HTTP content is allowed in compatibility mode, and
            // third-party cookies are accepted for this view.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Let whatever app handles the data open it
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type reported for the download goes into the intent, so an app
                // registered for that type can claim it.
                intent.setDataAndType(Uri.parse(url), mimetype);

                // If no app accepts the URL with its MIME type, the URL alone is handed to
                // IntentUtils.openInBrowser.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The system failed to find an application to handle the URL
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which the following check
            // covers.
            navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            // Load the page given by the navigation extra
            String navigationUrl = "file:///android_asset/Html121111" + navigationPage;
            webView.loadUrl(navigationUrl);
        } else {
            // Saved state is used only when no navigation extra is present. After a rotation the
            // intent still carries the extra, so that page loads again instead of the restored
            // one.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html121111_webview_content));
            }
        }

        // Load an ad into the content ad layout
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so that page callbacks can toggle the spinner; if a load is already running, it is
        // shown at once.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads the same content ad slot again once the base class signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Let the back button navigate back in the web view while it has history.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            // Without WebView history, the base class handles the key.
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh the web view
                if (webView != null) {
                    // reloadUrl is preferred because after an error the view shows about:blank,
                    // and reload() would only reload the blank page.
                    if (reloadUrl != null) {
                        webView.loadUrl(reloadUrl);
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
    public void onPause() {
        // Pausing the WebView, stopping cookie sync and clearing resumed keep the view and its
        // error dialogs quiet while in the background.
        super.onPause();

        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean requestHandled = false;

        // Only code 1 with a stored prompt is handled here; anything else goes to the base class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean haveAll = true;
            // Every result must be granted. An empty array, as for an interrupted request, counts
            // as denial. With fine granted and coarse denied, haveAll becomes false and the page
            // is refused.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        haveAll = false;
                        break;
                    }
                }
            } else {
                haveAll = false;
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, haveAll, false);

            // Clearing the pending fields means a later result cannot answer the same prompt
            // twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
            requestHandled = true;
        }

        // Do not delete the super call to onRequest if we don't handle it.
        if (!requestHandled) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");

        // Restarts cookie syncing stopped in onPause, and resumed allows retry dialogs again.
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The WebView's history goes into the same bundle that onCreate passes to
            // restoreState.
            webView.saveState(outState);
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
        // The layout must hold the webView1 and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
