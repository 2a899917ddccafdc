package com.jalvivik;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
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

public class Html121155
    extends AndromoActivity
{
    int themeResId =  -1;
    private int status =  -1;
    private static String locationPermissions[] = new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    private static ParentChecker parentChecker;
    
    private String currentUrl;
    private boolean resumed;
    WebView webView;
    private boolean openExternally = false;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    
    protected boolean isParentReachable() {
        return Html121155.parentChecker.isParentReachable(this, "material");
    }
    
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }
    
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Html121155_activity_title);
    }
    
    protected boolean isDetailActivity() {
        return false;
    }
    
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    protected void setContentView() {
        this.setContentView(R.layout.webview_main);
    }
    
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    static {
        Html121155.parentChecker = new ParentChecker();
    }
    
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // -1 means no theme has been resolved yet.
        if (this.themeResId == -1) {
            this.themeResId = ThemeResolver.resolveThemeId(this);
        }
        this.setToolbarTitle(R.string.Html121155_activity_title);
        // The cookie sync manager must exist before onResume, onPause and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance((Context)this);
        (this.webView = (WebView)this.findViewById(R.id.webView1)).setWebChromeClient((WebChromeClient)new MainChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient((WebViewClient)new MainWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mode 2 is the compatibility mode for mixed HTTP and HTTPS content.
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies((WebView)this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // The same flag drives all zoom and wide-viewport settings, so pinch zoom and overview
        // layout are on or off together.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        this.webView.setDownloadListener((DownloadListener)new DownloadListener() {
            public final void onDownloadStart(final String dataString, final String s, final String s2, final String type, final long n) {
                // The download is first offered to an app that views its MIME type; if none
                // exists, the bare URL is opened instead.
                final Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(dataString), type);
                try {
                    Html121155.this.startActivity(intent);
                }
                catch (ActivityNotFoundException ex) {
                    IntentUtils.openInBrowser(Html121155.this.webView.getContext(), dataString);
                }
            }
        });
        // Without an intent the value stays empty and the saved state or default content is used.
        String stringExtra = "";
        final Intent intent = this.getIntent();
        if (intent != null) {
            stringExtra = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        if (stringExtra != null && !stringExtra.equals("")) {
            this.webView.loadUrl("file:///android_asset/Html121155" + stringExtra);
        }
        else if (bundle != null) {
            this.webView.restoreState(bundle);
        }
        else {
            this.webView.loadUrl(this.getString(R.string.Html121155_webview_content));
        }
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    
    public void onDestroy() {
        super.onDestroy();
    }
    
    public void onPause() {
        super.onPause();
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }
    
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause are called by name, so nothing fails when the method cannot
        // be called.
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }
    
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.webView != null) {
            this.webView.saveState(bundle);
        }
    }
    
    public void onStart() {
        super.onStart();
    }
    
    public void onStop() {
        super.onStop();
    }
    
    // Calls a no-argument WebView method by name; missing or failing methods are ignored
    private void invokeWebViewMethod(final String name) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(name, (Class<?>[])new Class[0]).invoke(this.webView, new Object[0]);
            }
            catch (NoSuchMethodException ex) {}
            catch (IllegalAccessException ex2) {}
            catch (InvocationTargetException ex3) {}
        }
    }
    
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        // Key code 4 is Back; it moves back in the page history before leaving the activity.
        if (n == 4 && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(n, keyEvent);
    }
    
    MenuItem refreshItem;
    
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // The menu may be created after a page has started loading, so the refresh item is updated
        // here as well.
        if (this.pageLoading) {
            this.updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.refresh) {
            if (this.webView != null) {
                if (this.currentUrl != null) {
                    // Loading currentUrl instead of calling reload() retries the page behind an
                    // error page, because reload() would only reload the blank page.
                    this.webView.loadUrl(this.currentUrl);
                }
                else {
                    this.webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            MenuItemCompat.showLoading(this.refreshItem);
        }
    }
    
    public void onRequestPermissionsResult(final int n, final String[] array, final int[] array2) {
        // Request code 1 ties this result to the location prompt; any other code, or no pending
        // prompt, goes to the superclass.
        if (n == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            // Granted only if every requested permission was granted
            boolean b = false;
            // An empty result array, as when the request is interrupted, counts as denied.
            if (array2.length > 0) {
                b = true;
                int[] array3;
                for (int length = (array3 = array2).length, i = 0; i < length; ++i) {
                    if (array3[i] != 0) {
                        b = false;
                        break;
                    }
                }
            }
            // The prompt is answered once and then cleared; false as the last argument means the
            // answer is not remembered.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, b, false);
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(n, array, array2);
        }
    }
    
    final class MainChromeClient extends WebChromeClient
    {
        public final void onGeolocationPermissionsShowPrompt(final String s, final GeolocationPermissions.Callback pendingGeoCallback) {
            if (Html121155.this.geolocationEnabled) {
                // Both location permissions must already be held to answer the page at once;
                // otherwise the callback is kept until the permission result arrives.
                if (android.support.v4.content.ContextCompat.checkSelfPermission((Context)Html121155.this, "android.permission.ACCESS_FINE_LOCATION") == 0 && android.support.v4.content.ContextCompat.checkSelfPermission((Context)Html121155.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    pendingGeoCallback.invoke(s, true, false);
                    return;
                }
                Html121155.this.pendingGeoCallback = pendingGeoCallback;
                Html121155.this.pendingGeoOrigin = s;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121155.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Html121155.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    ActivityCompat.requestPermissions(Html121155.this, Html121155.locationPermissions, 1);
                }
                else {
                    final String string = Html121155.this.getString(R.string.location_permission_request);
                    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialogInterface, final int n) {
                            switch (n) {
                                // -1 is the positive button and asks for the permissions; -2 is
                                // the negative button and denies the page.
                                case -1: {
                                    ActivityCompat.requestPermissions(Html121155.this, Html121155.locationPermissions, 1);
                                    break;
                                }
                                case -2: {
                                    Html121155.this.pendingGeoCallback.invoke(Html121155.this.pendingGeoOrigin, false, false);
                                    break;
                                }
                            }
                        }
                    };
                    new AlertDialog.Builder((Context)Html121155.this).setMessage(string).setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener)onClickListener).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener)onClickListener).setOnCancelListener((DialogInterface.OnCancelListener)new DialogInterface.OnCancelListener() {
                        public final void onCancel(final DialogInterface dialogInterface) {
                            Html121155.this.pendingGeoCallback.invoke(Html121155.this.pendingGeoOrigin, false, false);
                        }
                    }).create().show();
                }
            }
            else {
                pendingGeoCallback.invoke(s, false, false);
            }
        }
        
        public final void onExceededDatabaseQuota(final String s, final String s2, final long n, final long n2, final long n3, final WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the estimated database size, so a 5 MB estimate grants 10 MB.
            quotaUpdater.updateQuota(2L * n2);
        }
        
        private MainChromeClient() {
        }
    }
    
    final class MainWebViewClient extends WebViewClient
    {
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
            return this.handleUrl(webView, webResourceRequest.getUrl());
        }
        
        public final boolean shouldOverrideUrlLoading(final WebView webView, final String lastUrl) {
            // A null or empty URL is recorded and swallowed, so the WebView loads nothing.
            if (lastUrl == null || lastUrl.equals("")) {
                this.lastUrl = lastUrl;
                return true;
            }
            return this.handleUrl(webView, Uri.parse(lastUrl));
        }
        
        public final WebResourceResponse shouldInterceptRequest(final WebView webView, final String s) {
            return super.shouldInterceptRequest(webView, s);
        }
        
        String lastUrl = "";
        
        // Returns true when the URL was handled here instead of being loaded by the WebView
        private boolean handleUrl(final WebView webView, final Uri uri) {
            final String scheme = uri.getScheme();
            final String string = uri.toString();
            // App links are always consumed, and lastUrl is set even when opening one fails.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121155.this, uri)) {
                    Toast.makeText(Html121155.this.getApplicationContext(), (CharSequence)Html121155.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri) }), 0).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // Telephone links are normalized before encoding and open the dialer, not a call.
                this.launchIntent("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // With openExternally set, SMS links skip this branch and go to the external handler
            // below.
            if (!Html121155.this.openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.launchIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // In this mode nothing but local pages is loaded in the view.
            if (Html121155.this.openExternally) {
                // Local pages stay in the WebView, everything else is handed to another app
                Uri uri2 = null;
                String string2 = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = string;
                        return false;
                    }
                    uri2 = IntentFactory.resolveUri(uri);
                    string2 = uri2.toString();
                    try {
                        IntentUtils.openInBrowser(webView.getContext(), string2);
                    }
                    catch (ActivityNotFoundException ex) {
                        Toast.makeText(Html121155.this.getApplicationContext(), R.string.no_app_found_to_open_url, 0).show();
                    }
                    this.lastUrl = string2;
                    return true;
                }
                catch (Exception ex2) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Html121155.this.getApplicationContext(), (CharSequence)Html121155.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.trimForDisplay(UriUtils.toDisplayString(uri)) }), 0).show();
                        this.lastUrl = string;
                        return true;
                    }
                    // A null uri2 means encoding itself failed.
                    if (uri2 != null) {
                        Toast.makeText(Html121155.this.getApplicationContext(), (CharSequence)Html121155.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri2) }), 0).show();
                        this.lastUrl = string2;
                        return true;
                    }
                    Toast.makeText(Html121155.this.getApplicationContext(), (CharSequence)Html121155.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri) }), 0).show();
                    this.lastUrl = string;
                    return true;
                }
            }
            // This asset URL is loaded in the view without changing lastUrl.
            if ("file:///android_asset/webkit/".equals(string)) {
                return false;
            }
            // A request for the blank page sends the view back to the last recorded URL; special
            // schemes are passed through handleUrl again instead of being loaded.
            if ("about:blank".equalsIgnoreCase(string)) {
                // Return to the last URL; special schemes go through handleUrl again
                final Uri parse = Uri.parse(this.lastUrl);
                if (parse != null) {
                    final String scheme2 = parse.getScheme();
                    boolean b;
                    if ("andromo".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2) || "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) || "sms".equals(scheme2) || "smsto".equals(scheme2)) {
                        b = true;
                    }
                    else {
                        b = false;
                    }
                    if (b) {
                        this.handleUrl(webView, parse);
                        return true;
                    }
                }
                webView.loadUrl(this.lastUrl);
                return true;
            }
            // Every ordinary URL is recorded so the blank-page handling above can return to it.
            this.lastUrl = string;
            return false;
        }
        
        private boolean launchIntentForUri(final Uri uri, final String s) {
            // lastUrl is set before launching, so it holds the encoded link even when no app
            // handles it.
            this.lastUrl = uri.toString();
            try {
                Html121155.this.startActivity(IntentUtils.createIntent(uri, s));
                return true;
            }
            catch (Exception ex) {
                Toast.makeText(Html121155.this.getApplicationContext(), R.string.no_app_found_to_open_url, 0).show();
                return false;
            }
        }
        
        private boolean launchIntent(final String s, final Uri uri, final int n) {
            this.lastUrl = uri.toString();
            try {
                Html121155.this.startActivity(new Intent(s, uri));
                return true;
            }
            catch (Exception ex) {
                // 0 means no message is shown when the launch fails.
                if (n != 0) {
                    Toast.makeText(Html121155.this.getApplicationContext(), n, 0).show();
                }
                return false;
            }
        }
        
        public final void onPageFinished(final WebView webView, final String anObject) {
            // Ends the loading state that onPageStarted set.
            Html121155.this.pageLoading = false;
            if (Html121155.this.refreshItem != null) {
                MenuItemCompat.hideLoading(Html121155.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history here keeps Back from returning to the blank error page, but it also
            // drops every earlier back entry.
            if (anObject.equals("about:blank")) {
                webView.clearHistory();
            }
        }
        
        public final void onPageStarted(final WebView webView, final String currentUrl, final Bitmap bitmap) {
            // The blank error page is never recorded as the current URL, so Refresh and Retry
            // reload the page that failed rather than the blank page.
            if (!currentUrl.equals("about:blank")) {
                Html121155.this.currentUrl = currentUrl;
            }
            Html121155.this.pageLoading = true;
            Html121155.this.updateRefreshItem();
        }
        
        @TargetApi(24)
        public final void onReceivedError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceError webResourceError) {
            webResourceError.getErrorCode();
            final String url = webResourceRequest.getUrl().toString();
            this.showConnectionError(webView, url);
        }
        
        public final void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
            this.showConnectionError(webView, s2);
        }
        
        private void showConnectionError(final WebView webView, final String anObject) {
            // Only a failure of the main page counts; errors for images, scripts or other
            // resources with a different URL leave the page as it is.
            if (Html121155.this.currentUrl != null && Html121155.this.currentUrl.equals(anObject)) {
                // The failed page is replaced by a blank page, and onPageFinished then clears the
                // history for it.
                webView.loadUrl("about:blank");
                // The dialog is shown only while the activity is resumed and not finishing, so no
                // dialog is opened for an activity that is not in front.
                if (Html121155.this.resumed && !Html121155.this.isFinishing()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder((Context)Html121155.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialogInterface, final int n) {
                            if (Html121155.this.currentUrl != null) {
                                webView.loadUrl(Html121155.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialogInterface, final int n) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
        
        /**
         * Returning true keeps the app process alive after the renderer is gone; the view is
         * destroyed and the field set to null, which is why other methods check webView for null.
         */
        public final boolean onRenderProcessGone(final WebView webView, final RenderProcessGoneDetail renderProcessGoneDetail) {
            if (Html121155.this.webView != null) {
                Html121155.this.webView.destroy();
                Html121155.this.webView = null;
            }
            return true;
        }
        
        public final void onLoadResource(final WebView webView, final String s) {
        }
        
        private MainWebViewClient() {
        }
    }
}
