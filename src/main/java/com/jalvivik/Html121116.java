/*
 * Shows an HTML archive in a WebView and sends links the page should not load itself to other
 * apps. onCreate configures the WebView and loads, in order of preference, an asset page named by
 * an intent extra, the saved WebView state, or a URL from a string resource. HtmlViewClient and
 * the activity share currentUrl, loading, resumed and refreshItem: page callbacks update the
 * refresh indicator, and a failed main page is swapped for about:blank with a retry dialog.
 * HtmlChromeClient parks a geolocation request in geoCallback and geoOrigin until the permission
 * result with request code 1 answers it.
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
import java.lang.reflect.Method;

public class Html121116 extends AndromoActivity {
    /**
     * -1 marks the slot as not yet resolved; onCreate fills it from ThemeResolver only while it
     * still holds -1.
     */
    int adSlot = -1;
    private int unusedCounter = -1;

	// when true, links with schemes not handled explicitly are opened by external apps instead of the WebView
    private boolean externalSchemeHandling = false;
    
    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it so a
     * menu built during a load still shows the loading state.
     */
    private boolean loading = false;
	/**
	 * While false, the WebView geolocation setting stays off and HtmlChromeClient denies every
	 * prompt at once without retaining the answer.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	
	// permissions requested when geolocation is enabled
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
	};
    
    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();
    
    /**
     * Both hold one pending geolocation prompt between onGeolocationPermissionsShowPrompt and
     * onRequestPermissionsResult, which ignores the result unless both are non-null.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Last page URL that started loading, never about:blank; refresh and the error dialog's retry
     * reload it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the connection error dialog is only shown while it is
     * true.
     */
    private boolean resumed;
    
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshItem;
    WebView webView;
    
    /**
     * Looks up a public no-argument WebView method by name and calls it; lookup and call failures
     * are swallowed, so a name missing on the running platform does nothing. Nothing happens once
     * webView is null, as after onRenderProcessGone.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException ignore) {
            } catch (IllegalAccessException ignore) {
            } catch (InvocationTargetException ignore) {
            }
        }
    }
    
    // menu-related tweaks
    protected final void updateRefreshItem() {
    	if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
    	}
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121116_activity_title);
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
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // Only an unset slot is resolved, so a value already present is kept.
        if (adSlot == -1) {
            adSlot = ThemeResolver.resolveThemeId(this);
        }
    	    	
    	setToolbarTitle(R.string.Html121116_activity_title);
        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
    	webView = (WebView)findViewById(R.id.webView1);
    	webView.setWebChromeClient(new HtmlChromeClient());
    	if (geolocationEnabled) {
    		webView.getSettings().setGeolocationEnabled(true);
    	}
    	webView.setWebViewClient(new HtmlViewClient());
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	webView.getSettings().setLightTouchEnabled(true);
    	webView.getSettings().setDatabaseEnabled(true);
    	// The path is built from the package name, for example "com.jalvivik" gives
    	// "/data/data/com.jalvivik/databases/".
    	webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
    	webView.getSettings().setDomStorageEnabled(true);
    	// Mixed content mode and third-party cookie acceptance are API 21 calls, so they are only
    	// made on Lollipop or later.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	    	CookieManager manager = CookieManager.getInstance();
	    	manager.setAcceptThirdPartyCookies(webView, true );
    	}
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    	}
    	webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    	// Built-in zoom stays on while the on-screen buttons are hidden, so pinch zoom works
    	// without visible controls.
    	webView.getSettings().setDisplayZoomControls(false);
    	webView.getSettings().setSupportZoom(zoomEnabled);
    	webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    	webView.getSettings().setUseWideViewPort(zoomEnabled);
    	
        webView.setDownloadListener(new DownloadListener() {
			@Override
            public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
        		// Hands the download URL and MIME type to any app that views that type; when none
        		// exists, the URL goes to IntentUtils.openInBrowser instead.
        		Intent i = new Intent(Intent.ACTION_VIEW);
        		i.setDataAndType(Uri.parse(url), mimetype);
        		try {
        			startActivity(i);
        		} 
        		catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
        		}
			}
        });
        
        // getStringExtra returns null when the extra is absent, so the test below checks for both
        // null and empty.
        String dataStr = "";
        Intent intent = getIntent();
        if (intent != null) {
        	dataStr = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }
        
        if (dataStr != null && !dataStr.equals("")) {
            String filePath = "file:///android_asset/Html121116" + dataStr;
            webView.loadUrl(filePath);
        }
        else if (savedInstanceState != null) {
        	webView.restoreState(savedInstanceState);
        }
        else {    	        
            webView.loadUrl(getString(R.string.Html121116_webview_content));
        }
        
        // onDelayedAdLoad makes the same call again into the same layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    
     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // A page may have started loading before the menu existed, and updateRefreshItem could not
        // mark the item then.
        if (loading) {
        	updateRefreshItem();
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key walks WebView history first; default handling runs only with no history or
    	// with no WebView left.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
    		webView.goBack();
    		return true;
    	}
    	else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.refresh:
    		if (webView != null) {
    	    	// Loading currentUrl rather than calling reload() means that, after an error has
    	    	// left about:blank on screen, refresh fetches the failed page and not the blank
    	    	// one.
    	    	if (currentUrl != null) {
        			webView.loadUrl(currentUrl);
        		}
    			else {
    				webView.reload();
    			}
    		}
    		break;
    		
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    		    
    	// Only the refresh item reaches here, and it is reported as handled.
    	return true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView and cookie syncing; clearing resumed keeps error dialogs from
        // appearing while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;

    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the code used for location, with a prompt still pending is handled
        // here; everything else goes to the superclass.
        if (requestCode != 1 || geoCallback== null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        
        boolean granted = false;
        // An empty result array, as when the request is interrupted, leaves granted false;
        // otherwise one denied permission denies the whole request.
        if (grantResults.length > 0) {
            granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        
        // The third argument false means the answer is not retained, so the page is asked again
        // next time; the pending pair is then cleared so a later result is not applied twice.
        geoCallback.invoke(geoOrigin, granted, false);
        geoCallback = null;
        geoOrigin= null;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;

    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (webView != null) {
			// Pairs with restoreState in onCreate, which uses this bundle when no page extra is
			// given.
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
        setContentView(R.layout.webview_main);
    }

    // customizations for webview interaction
    final class HtmlChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String origin, String dbname, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, for example an estimate of 5 MB yields a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    	
        @Override
    	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {          
                // Both fine and coarse location must already be granted for the origin to be
                // allowed at once.
                boolean hasPermissions = true;          
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121116.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false;
                }
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121116.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false;
                }
                
                if (hasPermissions) {
                    callback.invoke(origin, true, false);
                }
                else {
                    // Kept so the permission result or the dialog below can answer the page later.
                    geoCallback = callback;
                    geoOrigin = origin;
                    
                    // The system permission request is shown directly unless a rationale is due
                    // for either permission, in which case the explanation dialog comes first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121116.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Html121116.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Html121116.this, locationPermissions, 1);
                    }
                    else {
                        // We need to explain why we need first.
                        String prompt = getString(R.string.location_permission_request);                        
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                        public void onClick(DialogInterface dialog, int which) {
                                // OK leads to the system request, whose answer arrives in
                                // onRequestPermissionsResult; Cancel denies the pending origin
                                // straight away.
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html121116.this, locationPermissions, 1);
                                    break;
                                    
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                                }
                            }
                        };
                        
                        // Dismissing the dialog without a button denies the request, the same as
                        // Cancel.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                      
                        new android.support.v7.app.AlertDialog.Builder(Html121116.this)
                                .setMessage(prompt)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    }
                }
            }
            else {
                // With geolocation off, every origin is denied without retaining the answer.
                callback.invoke(origin, false, false);
            }
        }

    }

    final class HtmlViewClient extends WebViewClient {
    	/**
    	 * Last URL routed through the link handlers; the about:blank branch of handleUrlScheme
    	 * replays it.
    	 */
    	String lastUrl = "";
    	
        @Override
        public void onLoadResource(WebView view, String url) {

        }    
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	// Clears the loading flag and indicator, then flushes cookies so they outlive the
        	// process.
        	loading = false;
        	
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Dropping history once the blank page finishes makes canGoBack false, so the back key
            // leaves through default handling instead of stepping back through the blank page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl on the real page for retry and refresh after
            // an error.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
        	
        	loading = true;
        	updateRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This overload gets the failing URL as a string; the request-based overload below
            // reads it from the request, and both end in the same dialog.
            showConnectionErrorDialog(view, failingUrl);
        }
        
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int statusCode = error.getErrorCode();
            showConnectionErrorDialog(view, request.getUrl().toString());
        }
        
        private void showConnectionErrorDialog(final WebView view, String failingUrl) {
            // Only a failure of the page being shown counts; a failing image or script has a
            // different URL and returns here untouched.
            if (currentUrl == null || !currentUrl.equals(failingUrl)) {
                return;
            }
        
            // The error page is replaced even when no dialog follows.
            view.loadUrl("about:blank");
        
            // No dialog while the activity is in the background or finishing.
            if (!resumed || isFinishing()) {
                return;
            }
        
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121116.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // currentUrl still names the failed page because about:blank is never
                        // recorded in onPageStarted.
                        if (currentUrl != null) {
                            view.loadUrl(currentUrl);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });      
            builder.create().show();
        }
        
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys the crashed WebView and nulls the field, which the other methods check for;
            // returning true tells the framework the crash was handled, so the app process keeps
            // running.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            
            return true;
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
        
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request overload passes the URI straight to the same routing as the string
            // overload.
            Uri uri = request.getUrl();
            return handleUrlScheme(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-empty URLs are parsed and routed; an empty or null URL is recorded and
            // swallowed.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrlScheme(view, uri);
            }
        
            lastUrl = url;
            return  true;
        }
        
        /**
         * Returns true when the app has dealt with the link and the WebView must not load it,
         * false to let the WebView load it. Internal links and the fixed schemes are checked
         * before the externalSchemeHandling branch, so they are routed the same whatever that flag
         * says.
         */
        private boolean handleUrlScheme(WebView view, final Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
        
            // An internal link never loads in the WebView; a failed open shows a toast naming the
            // link.
            if (UriUtils.isInternalLink(uri)) {
                if (IntentUtils.openInternalLink(Html121116.this, uri)) {
                } 
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return  true;
            }
            else if ("tel".equals(scheme)) {
                // The number is normalized first; ACTION_DIAL opens the dialer with the number
                // filled in and places no call.
                Uri phone = UriUtils.normalize(uri);
                Uri dialUri = IntentFactory.buildUri(phone, 5432);
                launchIntent(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
                return true;
            }
            else if (!externalSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.buildUri(uri, 5432);
                startExternalIntent(smsUri, scheme);
                return true;
            }

            else if ("mailto".equals(scheme)) {
                Uri mailUri = IntentFactory.buildUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                Uri geoUri = IntentFactory.buildUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                Uri marketUri = IntentFactory.buildUri(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                Uri youtubeUri = IntentFactory.buildUri(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            }
            else if (externalSchemeHandling) {
                String newUrl = null;
                Uri newUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    
                    // Preprocess URL
                    newUri = IntentFactory.resolveUri(uri);
                    newUrl = newUri.toString();
                    
                    try {
                        IntentUtils.openInBrowser(view.getContext(), newUrl);
                    }
                    catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();                
                    }
        
                    lastUrl = newUrl;
                    return true;
                }
                catch (Exception ex) {
                    // The toast names the most specific URI known: the original for web URIs, the
                    // resolved one if resolution finished, otherwise the original.
                    if (UriUtils.isWebUri(uri)) {
                        
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    }
                    else if (newUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = newUrl;
                        return true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    }
                }
            }
            else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(url)) {
                // A blank navigation replays lastUrl: URLs with a scheme on this list go through
                // handleUrlScheme again, anything else is loaded into the view, and the blank page
                // itself is never shown.
                Uri lastUri = Uri.parse(lastUrl);
                boolean hasInternalScheme = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        hasInternalScheme = true;
                    }
                }
        
                if (hasInternalScheme) {
                    handleUrlScheme(view, lastUri);
                }
                else {
                    view.loadUrl(lastUrl);
                }
                
                return true;
            }
            
            // Any other URL is recorded and loaded by the WebView.
            lastUrl = url; 
            return false;
        }

        private boolean launchIntent(String action, Uri uri, int errorMsg) {
            // The URI is recorded before launching so the about:blank branch can replay it even
            // when the launch fails. Any exception, not only a missing activity, is caught; an
            // errorMsg of 0 suppresses the toast. The result tells whether the activity started.
            lastUrl = uri.toString();
            
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            }
            catch (Exception ex) {
                if (errorMsg != 0) Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
            
            return false;
        }
        
        private boolean startExternalIntent(Uri uri, String originalScheme) {
            // Works like launchIntent, but IntentUtils.createIntent builds the intent from the
            // original scheme and the failure toast text is fixed.
            lastUrl = uri.toString();

            try {
                Intent intent = IntentUtils.createIntent(uri, originalScheme);
                startActivity(intent);
                return true;
            }
            catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            
            return false;
        }
        
       
    }
}
