/*
 * Shows web content in a WebView and routes each clicked link either into the WebView or out to
 * another app. onCreate configures the WebView, then loads a bundled asset page named by an intent
 * extra, falls back to saved state, and otherwise loads a URL from string resources.
 * HtmlWebViewClient tracks the current page and loading state, which the refresh menu item, the
 * back key and the error dialog rely on. HtmlChromeClient answers geolocation prompts, parking the
 * callback and origin in pendingCallback and pendingOrigin until onRequestPermissionsResult
 * answers request code 1. onResume and onPause resume or pause the WebView and cookie syncing.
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

public class Html121142 extends AndromoActivity {
    /**
     * Both permissions are requested together under request code 1, and location is allowed only
     * if every result comes back granted.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Shared by every instance of the activity; only isParentReachable uses it.
     */
    private static ParentChecker parentChecker = new ParentChecker();
    WebView webView;
    MenuItem refreshItem;
    /**
     * A value of -1 means unresolved, so onCreate asks ThemeResolver only when nothing was set
     * beforehand.
     */
    int pageMode = -1;
    private int lastCode = -1;
    /**
     * Holds the last page URL that onPageStarted reported, never about:blank; refresh and the
     * retry dialog reload it, and handleLoadError compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is set.
     */
    private boolean resumed;
    /**
     * When true, sms links skip their own branch, web links load in the WebView, and other schemes
     * are resolved and sent to a browser.
     */
    private boolean intentHandling = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu created in mid-load can still
     * show the spinner.
     */
    private boolean loading = false;
    /**
     * When false, onCreate leaves WebView geolocation off and HtmlChromeClient denies every prompt
     * at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch drives built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;
    /**
     * Non-null only while a geolocation prompt waits for the OS permission answer;
     * onRequestPermissionsResult clears it along with pendingOrigin.
     */
    private GeolocationPermissions.Callback pendingCallback = null;
    private String pendingOrigin = null;

    // Calls a no-argument WebView method by name, ignoring it when unavailable.
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                // The method is looked up by reflection, so a missing or failing method silently
                // turns the call into a no-op instead of crashing the lifecycle callback.
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }

    }

    // A navigation page is a path below the activity's asset folder and never climbs out of it.
    private static boolean staysInAssetFolder(String page) {
        // Decoding first means an encoded segment such as "%2E%2E" is caught as "..", and
        // backslashes become slashes, so "a\..\b" splits like "a/../b".
        String path = Uri.decode(page).replace('\\', '/');
        // Only a segment that is exactly ".." fails; for example "/sub/../x.html" splits into "",
        // "sub", "..", "x.html" and is rejected, while "/a..b.html" passes.
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored refreshItem; page callbacks may call it
     * earlier.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(pageMode == -1) {
            pageMode = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121142_activity_title);
        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new HtmlChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new HtmlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // For this package the path is /data/data/com.jalvivik/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // The mixed-content mode and the third-party cookie API both exist only from Lollipop
        // onward, so older devices keep their defaults.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // When zoom is enabled, pinch zoom works but the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Each download is handed to another app as a VIEW intent carrying the URL and MIME type;
        // if no app accepts it, the URL opens in a browser instead.
        webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    Html121142.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(Html121142.this.webView.getContext(), url);
                }

            }
        });
        // getStringExtra returns null when the extra is absent, so the check below rejects both
        // null and the empty string.
        String intentPage = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            intentPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }

        String url;
        if (intentPage != null && !intentPage.equals("") && staysInAssetFolder(intentPage)) {
            url = "file:///android_asset/Html121142" + intentPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // Restores the back/forward list that onSaveInstanceState stored with saveState, but
            // only when no valid intent page was given.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html121142_webview_content));
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (webView != null) {
            // The saved WebView state is read back by onCreate only when no intent page is
            // supplied.
            webView.saveState(savedInstanceState);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so page callbacks can show and hide the spinner on this item.
        refreshItem = menu.findItem(R.id.refresh);
        // A page load can start before the menu exists, so the spinner is shown here to catch up
        // with it.
        if (loading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loads currentUrl instead of calling reload, because after an error the
                    // WebView shows about:blank and reload would only repeat the blank page.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        // Lets handleLoadError decide whether a dialog may be shown.
        resumed = true;
    }

    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; the activity handles the key only when there
        // is no history or the WebView is gone.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Without a pending callback, this case falls through to default and the result goes
            // to the superclass.
            case 1:
                if (pendingCallback != null && pendingOrigin != null) {
                    // Location is allowed only when every requested permission was granted.
                    boolean allowed = false;
                    // An empty result array, as when the request is interrupted, counts as denied.
                    // Any value other than PERMISSION_GRANTED denies all.
                    if (grantResults.length > 0) {
                        allowed = true;
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                allowed = false;
                                break;
                            }
                        }
                    }

                    // The last argument, false, stops the WebView from remembering the decision,
                    // so the next prompt from this origin asks again.
                    pendingCallback.invoke(pendingOrigin, allowed, false);
                    // Clearing both fields ensures a later result for code 1 with nothing pending
                    // is passed to the superclass.
                    pendingCallback = null;
                    pendingOrigin = null;
                    return;
                }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isParentReachable() {
        // The "material" argument is passed through to the shared checker unchanged.
        return parentChecker.isParentReachable(this, "material");
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Html121142_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, which onCreate looks up by id.
        setContentView(R.layout.webview_main);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    final class HtmlChromeClient extends WebChromeClient {
        private HtmlChromeClient() {
        }

        /**
         * There are three outcomes: deny when geolocation is disabled, allow when both location
         * permissions are already held, and otherwise park the callback while permission is asked
         * for.
         */
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (Html121142.this.geolocationEnabled) {
                // Missing either permission sends the prompt down the request path, even when the
                // other one is granted.
                if(android.support.v4.content.ContextCompat.checkSelfPermission(Html121142.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html121142.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    pendingCallback = callback;
                    pendingOrigin = origin;
                    // When neither permission needs a rationale, the request goes out at once;
                    // otherwise the explanatory dialog is shown first.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(Html121142.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Html121142.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Html121142.this, locationPermissions, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    // The positive case falls through to the return, leaving
                                    // the answer to onRequestPermissionsResult.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel denies the origin at once, without any OS
                                        // permission request.
                                        pendingCallback.invoke(pendingOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121142.this, locationPermissions, 1);
                                    default:
                                        return;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog with back or an outside tap denies the
                                // origin, just as Cancel does.
                                pendingCallback.invoke(pendingOrigin, false, false);
                            }
                        };
                        (new android.support.v7.app.AlertDialog.Builder(Html121142.this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                    }
                } else {
                    // Both permissions are already held, so the origin is allowed at once without
                    // being remembered.
                    callback.invoke(origin, true, false);
                }
            } else {
                callback.invoke(origin, false, false);
            }

        }

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, an estimate of 5 MB yields a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }
    }

    final class HtmlWebViewClient extends WebViewClient {
        /**
         * Holds the last URL that handleUrl or its helpers dealt with; the about:blank branch
         * replays it. It starts empty.
         */
        String lastUrl = "";

        // Replaces the failed current page with a blank one and offers a retry.
        private void handleLoadError(final WebView view, String failingUrl) {
            // Only a failure of the main page matters; errors for subresources, whose URLs differ
            // from currentUrl, are ignored.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // Replaces the error page with a blank one. onPageStarted skips about:blank, so
                // currentUrl still names the failed page for the retry.
                view.loadUrl("about:blank");
                // The dialog is shown only while the activity is resumed and not finishing, so a
                // background error only blanks the page.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121142.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int whichButton) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }

        }

        public final void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
            }

            // Pushes cookies set during the load into persistent storage.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clears the back stack once the blank error page finishes, so the back key leaves
                // the activity instead of stepping through pages behind the blank one.
                view.clearHistory();
            }

        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            // Marks the load as in progress before the spinner is shown; onCreateOptionsMenu also
            // reads this flag.
            loading = true;
            updateRefreshItem();
        }

        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Takes the failing URL from the request and passes it to the same handler as the
            // older callback form below.
            this.handleLoadError(view, request.getUrl().toString());
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            this.handleLoadError(view, failingUrl);
        }

        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                // The WebView cannot be used after its renderer is gone. Returning true reports
                // the crash as handled, and the later refresh, back key, save and lifecycle calls
                // check webView for null first.
                webView.destroy();
                webView = null;
            }

            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads funnel into handleUrl, where true means the link was consumed and
            // false lets the WebView load it.
            return this.handleUrl(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = null;
            // A null or empty URL is consumed and nothing loads, but it is still recorded as
            // lastUrl.
            if (url != null && !url.equals("")) {
                uri = Uri.parse(url);
                return this.handleUrl(view, uri);
            } else {
                this.lastUrl = url;
                return true;
            }
        }

        /**
         * Returns true if an activity started. On failure it shows the given toast, or none when
         * the id is 0, and returns false; handleUrl returns true either way.
         */
        private boolean startIntentForUri(String action, Uri uri, int errorToastTextId) {
            // Recorded before the attempt, so the about:blank branch can replay this link even if
            // starting the activity failed.
            this.lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                Html121142.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorToastTextId != 0) {
                    Toast.makeText(Html121142.this.getApplicationContext(), errorToastTextId, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        private boolean openExternalUri(Uri uri, String scheme) {
            this.lastUrl = uri.toString();

            try {
                // IntentUtils builds the intent from both the URI and its scheme; any failure,
                // including a missing app, ends in the same toast.
                Intent intent = IntentUtils.createIntent(uri, scheme);
                Html121142.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Html121142.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Branch order matters: internal links first, then the listed external schemes, then the
         * intentHandling mode, then the asset and blank special cases, and finally ordinary
         * loading.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121142.this, uri)) {
                    Toast.makeText(Html121142.this.getApplicationContext(), Html121142.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                // lastUrl is updated whether or not the internal link opened.
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Uses the DIAL action, so the number is only put into the dialer and no call is
                // placed.
                this.startIntentForUri("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!intentHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.openExternalUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                this.startIntentForUri("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                this.startIntentForUri("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                this.startIntentForUri("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                this.startIntentForUri("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (intentHandling) {
                Uri externalUri = null;
                String externalUrl = null;

                try {
                    // In this mode web URIs load in the WebView, and every other scheme is
                    // resolved and sent to a browser.
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = url;
                        return false;
                    } else {
                        externalUri = IntentFactory.resolveUri(uri);
                        externalUrl = externalUri.toString();
                        try {
                            IntentUtils.openInBrowser(view.getContext(), externalUrl);
                        } catch (ActivityNotFoundException e) {
                            // A missing browser produces only a toast; the link still counts as
                            // consumed.
                            Toast.makeText(Html121142.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = externalUrl;
                        return true;
                    }
                } catch (Exception e) {
                    // Any other failure shows the most specific URI available: the trimmed
                    // original for web URIs, the resolved URI if resolution got that far, or else
                    // the original. Every path returns true.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Html121142.this.getApplicationContext(), Html121142.this.getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(Html121142.this.getApplicationContext(), Html121142.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = externalUrl;
                        return true;
                    } else {
                        Toast.makeText(Html121142.this.getApplicationContext(), Html121142.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    this.lastUrl = url;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // A blank page after an external link: retry that link instead of showing the blank page.
                Uri lastUri = Uri.parse(this.lastUrl);
                boolean handled = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    // A previous link with one of these schemes goes back through handleUrl so its
                    // app is started again, for example a lastUrl of "tel:123" opens the dialer
                    // again.
                    handled = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }

                if (handled) {
                    this.handleUrl(view, lastUri);
                } else {
                    // Any other previous link is loaded in the WebView in place of the blank page.
                    view.loadUrl(this.lastUrl);
                }

                return true;
            } else {
                // Ordinary links are recorded and left for the WebView to load.
                this.lastUrl = url;
                return false;
            }
        }

        public final void onLoadResource(WebView view, String url) {
        }
    }
}
