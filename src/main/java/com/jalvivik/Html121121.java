/*
 * Hosts a WebView that shows bundled HTML pages, lets the page keep cookies, DOM storage and
 * databases, and hands links with non-web schemes to other apps through intents. onCreate attaches
 * a ChromeClient, which answers storage-quota and geolocation prompts, and a PageClient, which
 * decides per URL whether the WebView loads it or an intent is started. These clients and the
 * activity share currentUrl, pageLoading, resumed and the pending geolocation callback and origin.
 * Connection errors swap the page for about:blank and offer a retry of currentUrl. Lifecycle
 * callbacks forward pause and resume to the WebView and to cookie syncing.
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
import android.support.v4.view.MenuItemCompat;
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

public class Html121121 extends AndromoActivity {        
    /**
     * -1 means no theme colour has been resolved yet; onCreate replaces it only while it still
     * holds -1.
     */
    int customWindowColor = -1;

    /**
     * Both location permissions go out in one request under code 1, and onRequestPermissionsResult
     * allows geolocation only if every entry comes back granted.
     */
    private static String[] locationPermissions = new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
    private static ParentChecker helper = new ParentChecker();

    WebView webView;
    MenuItem refreshItem;
    /**
     * Last non-blank URL whose load started; refresh, the retry button and the error check all use
     * it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause, so the connection-error dialog is never shown while the
     * activity is in the background.
     */
    private boolean resumed;
    
    /**
     * Does nothing until the menu exists; onCreateOptionsMenu calls it again if a page was already
     * loading by then.
     */
    protected final void showRefreshingState() {
    	if(refreshItem != null) {
        	MenuItemCompat.showLoading(refreshItem);
    	}
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Html121121_activity_title);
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
        // Parent activity class names come from a string-array resource instead of code.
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
		// Back through WebView history is handled in onKeyDown, not here.
		super.onBackPressed();
	}
    
    private class ChromeClient extends WebChromeClient {
		@Override
    	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page asked for, so a 1,000,000-byte estimate gives a
            // 2,000,000-byte quota; each later overflow asks again and doubles the new estimate.
            quotaUpdater.updateQuota(estimatedSize * 2);
    	}
    	
    	@Override
    	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    		
    		// When geolocationEnabled is false the origin is refused at once and nothing is
    		// stored.
    		if(geolocationEnabled) {
    			if(android.support.v4.content.ContextCompat.checkSelfPermission(Html121121.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
    					&& android.support.v4.content.ContextCompat.checkSelfPermission(Html121121.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

    	    		// The last argument is false, so the answer is not kept and the WebView
    	    		// prompts again the next time this origin asks.
    	    		callback.invoke(origin, true, false);
    			}
    			else {
    				// Kept so a later answer, from the permission result or the dialog, can reach
    				// the WebView; a second prompt before then replaces both fields.
    				pendingGeoCallback = callback;
    				pendingGeoOrigin = origin;
    				// If neither permission needs a rationale, the system dialog is requested
    				// directly; otherwise an explanation dialog comes first.
    				if(!ActivityCompat.shouldShowRequestPermissionRationale(Html121121.this, android.Manifest.permission.ACCESS_FINE_LOCATION) 
    						&& !ActivityCompat.shouldShowRequestPermissionRationale(Html121121.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
    					
    					ActivityCompat.requestPermissions(Html121121.this, locationPermissions, 1);
    				}
    				else {
        				String message = Html121121.this.getString(R.string.location_permission_request);		

        				android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Html121121.this).setMessage(message);
        				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
                 		  		// Cancel denies the origin, OK asks the system again; the cancel
                 		  		// listener below also denies, so the WebView always gets an answer
                 		  		// when the dialog goes away.
                 		  		switch(which) {
                 		  			case DialogInterface.BUTTON_NEGATIVE:
                 		  				pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                 		  				break;
    								case DialogInterface.BUTTON_POSITIVE:
                 		  	    		ActivityCompat.requestPermissions(Html121121.this, locationPermissions, 1);
    									break;
                 		  		}
        					}   
        				};
        				dialogBuilder.setPositiveButton(android.R.string.ok, clickListener);
        				dialogBuilder.setNegativeButton(android.R.string.cancel, clickListener);
        				dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        					@Override
        					public void onCancel(DialogInterface dialog) {
        						pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
        					}
        				});
        				dialogBuilder.create().show();
    				}
    			}
    		}
    		else {
    			callback.invoke(origin, false, false);
    		}
    	}
    }
    
    private class PageClient extends WebViewClient {
    	/**
    	 * Last URL this client handled or let through; the about:blank branch reloads or
    	 * re-dispatches it.
    	 */
    	String lastUrl = "";

    	private void showConnectionErrorDialog(final WebView view, String failingUrl) {
        	// Only failures of the main page (the URL in currentUrl) count; failing sub-resources
        	// leave the page alone. The page is replaced by about:blank, which onPageStarted does
        	// not record and onPageFinished clears from history.
        	if(currentUrl != null && currentUrl.equals(failingUrl)) {
	        	view.loadUrl("about:blank");
            	// The dialog is only built while the activity is resumed and not finishing, so it
            	// is never attached to a window that is going away.
            	if(resumed && ! isFinishing()) {
		           	final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121121.this);
		        	builder.setTitle("No Internet connection");
		            builder.setMessage("Please check your connection and try again.");

		            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	// currentUrl still holds the failed page because the about:blank load
		                	// did not overwrite it.
		                	if(currentUrl != null) {
		                		view.loadUrl(currentUrl);
		                	}
		                }
		            });

		            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		                }
		            });
		        	builder.create().show();
            	}
        	}
    	}

    	@Override
    	public void onLoadResource(WebView view, String url) {    	
    	}

        @Override
        public void onPageFinished(WebView view, String url) {
        	// Cleared here so a menu created after the load ends does not show the loading
        	// indicator.
        	pageLoading = false;
        	if(refreshItem != null) {
        		MenuItemCompat.hideLoading(refreshItem);
        	}
			// Flushes the cookies the page set to persistent storage.
			CookieSyncManager.getInstance().sync();

			// Clearing history after the blank error page stops the back key from returning to it.
			if(url.equals("about:blank")) {
				view.clearHistory();
			}
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	// about:blank is skipped so refresh and retry keep pointing at the real page.
        	if(! url.equals("about:blank")) {
	        	currentUrl = url;
        	}
        	pageLoading = true;
        	showRefreshingState();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        	int errorCode = error.getErrorCode();
        	// This callback also reports failing sub-requests; showConnectionErrorDialog filters
        	// them by comparing with currentUrl.
        	showConnectionErrorDialog(view, request.getUrl().toString());
        }

        @Override  
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	showConnectionErrorDialog(view, failingUrl);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        	// A WebView whose render process is gone can't be used again, so it is destroyed and
        	// dropped; onKeyDown, refresh, save-state and invokeWebViewMethod all check for null.
        	// Returning true tells the system the app dealt with the loss instead of being killed
        	// with it.
        	if(webView != null) {
        		webView.destroy();
        		webView = null;
        	}

        	return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        	return handleUrlOverride(view, request.getUrl());
        }

        /**
         * Returns true when this code took care of the URL and the WebView must not load it, false
         * when the WebView should load it itself. Checks run in order: internal links, fixed
         * schemes, the intent fallback mode, then plain loading.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
    		String scheme = uri.getScheme();
    		String urlString = uri.toString();
   		
    		boolean isAndromoIntent = UriUtils.isInternalLink(uri);
    		
            if(isAndromoIntent) {
            	// Internal links count as handled even when opening fails; the user only sees a
            	// toast.
            	if(!IntentUtils.openInternalLink(Html121121.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
            }
            else if("tel".equals(scheme)) {
            	// tel URIs are normalized before the dial intent is built, and ACTION_DIAL only
            	// opens the dialer.
            	startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
            	return true;
            }
            else if(! useIntentFallback && ("sms".equals(scheme) || "smsto".equals(scheme))) {
            	startExternalIntent(IntentFactory.buildUri(uri, 5432), scheme);
        		return true;
            }
            else if("mailto".equals(scheme)) {
            	startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
            	return true;
            }
            else if("geo".equals(scheme)) {
            	startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            	return true;
            }
            else if("market".equals(scheme)) {
            	startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            	return true;
            }
            else if("vnd.youtube".equals(scheme)) {
            	startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
            	return true;
            }
            else if(useIntentFallback) {
            	Uri intentUri = null;
            	String schemeSpecificString = null;
            	try {
					if(UriUtils.isWebUri(uri)) {
						// Let the WebView load this one itself
						lastUrl = urlString;
						return false;
					}

					// If resolveUri throws, intentUri stays null and the catch block reports the
					// original URI instead.
					intentUri = IntentFactory.resolveUri(uri);
            		schemeSpecificString = intentUri.toString();

            		try {
            			IntentUtils.openInBrowser(view.getContext(), schemeSpecificString);
            		}
    				catch (ActivityNotFoundException e) {
    					Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
    				}
					lastUrl = schemeSpecificString;
            		return true;
            	}
            	catch(Exception ex) {
            		if(UriUtils.isWebUri(uri)) {
            			Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
        				lastUrl = urlString;
            			return true;
            		}
            		
            		// A non-null intentUri means resolution worked and a later step failed, so the
            		// resolved form is shown and kept as lastUrl.
            		if(intentUri != null) {
    	                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
    					lastUrl = schemeSpecificString;
    					return true;
            		}

            		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					lastUrl = urlString;
		            return true;
            	}
            }
            else {
            	// No need to attempt intent fallback when loading a local file
            	if("file:///android_asset/webkit/".equals(urlString)) {
                	return false;
            	}
            	else if("about:blank".equalsIgnoreCase(urlString)) {
            		// Instead of showing a blank page, retry the last url
            		Uri primaryUri = Uri.parse(lastUrl);
            		
		            // Schemes in this list would otherwise be dispatched to an intent, so they go
		            // back through handleUrlOverride rather than being loaded into the page.
		            boolean knownScheme = false;
            		if(primaryUri != null) {
	            		String primaryScheme = primaryUri.getScheme();
	            		knownScheme = 
	                		"andromo".equals(primaryScheme) || "tel".equals(primaryScheme) || "mailto".equals(primaryScheme) || "geo".equals(primaryScheme) 
	                			|| "market".equals(primaryScheme) || "vnd.youtube".equals(primaryScheme) || "sms".equals(primaryScheme) || "smsto".equals(primaryScheme);
            		}

            		if(knownScheme) {
                		// The nested result is ignored; this branch always reports the blank URL
                		// as handled.
                		handleUrlOverride(view, primaryUri);                		
            		}
            		else {
            			// For example, with lastUrl holding an http page, that page is loaded in
            			// place of the blank one.
            			view.loadUrl(lastUrl);
            		}
            		return true;
            	}
        		// Ordinary URLs are recorded and left for the WebView to load.
        		lastUrl = urlString;
                return false;
            }
    	}

        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        	
        	// A null or empty URL is swallowed by returning true, so the WebView loads nothing.
        	if(urlString == null || urlString.equals("")) {
        		lastUrl = urlString;
        		return true;
        	}
        	
        	Uri uri = Uri.parse(urlString);

        	return handleUrlOverride(view, uri);
        }
        
        /**
         * lastUrl is set before the attempt, so even a failed launch can be re-dispatched from the
         * about:blank branch. Any exception from building or starting the intent ends in a toast
         * and false.
         */
        private boolean startExternalIntent(Uri intentUri, String scheme) {
        	lastUrl = intentUri.toString();
        	try {
        		Intent intent = IntentUtils.createIntent(intentUri, scheme);
        		startActivity(intent);
        		return true;
        	}
        	catch(Exception ex) {
        		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        		return false;
        	}        	
        }

        /**
         * Same pattern with a fixed action; a failureMessage of 0 skips the toast.
         */
        private boolean startIntentWithFallback(String action, Uri intentUri, int failureMessage) {
        	lastUrl = intentUri.toString();
        	try {
        		Intent intent = new Intent(action, intentUri);
        		startActivity(intent);
        		return true;
        	}
        	catch(Exception ex) {
        		if(failureMessage != 0) {
            		Toast.makeText(getApplicationContext(), failureMessage, Toast.LENGTH_SHORT).show();
        		}
        		return false;
        	}
        }
    }

    private boolean useIntentFallback = false;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;    
    private boolean zoomEnabled = true;
    
    /**
     * Set by ChromeClient while a location permission answer is pending and cleared in
     * onRequestPermissionsResult once the WebView has been told.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    private int pendingRequestId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(customWindowColor == -1) {
			customWindowColor = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Html121121_activity_title);

        // CookieSyncManager.getInstance throws unless createInstance ran first, and
        // onPageFinished, onPause and onResume all call getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are attached before any load so the first page's events and links go
        // through them.
        webView.setWebChromeClient(new ChromeClient());
        
        if(geolocationEnabled) {
        	webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
	   	// Web databases are stored in the app's private data directory, named after its package.
	   	String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);

        webView.getSettings().setDomStorageEnabled(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both settings are Lollipop APIs: mixed content loads in compatibility mode and
            // third-party cookies are accepted.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);  
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // zoomEnabled drives all five settings together; pinch zoom works while the on-screen zoom
        // buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() { 
    		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength){
    	        // Offers the download to an app that handles its MIME type. With none, the URL is
    	        // handed to IntentUtils.openInBrowser.
    	        Intent intent = new Intent(Intent.ACTION_VIEW);
    	        intent.setDataAndType(Uri.parse(url), mimetype);
    	        try {
    	        	startActivity(intent);
    	        }
    	        catch(ActivityNotFoundException ex) {
    	        	IntentUtils.openInBrowser(webView.getContext(), url);
    	        }
    		}
    	});

    	String navigationPage = "";
    	Intent intent = getIntent();
    	if(intent != null) {
    		navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
    	}    	
        if(navigationPage != null && ! navigationPage.equals("")) {
        	String navigationUrl = "file:///android_asset/Html121121" + navigationPage;
        	webView.loadUrl(navigationUrl);
        }
        else if (savedInstanceState != null) {
        	// Restores the back/forward list that onSaveInstanceState saved.
        	webView.restoreState(savedInstanceState);
        } 
        else {
            webView.loadUrl(getString(R.string.Html121121_webview_content));
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}                

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The menu can be built after onCreate has already started a load, so the spinner state is
		// applied here if pageLoading is still true.
		refreshItem = menu.findItem(R.id.refresh);
    	if(pageLoading) {
    		showRefreshingState();
    	}

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();
    	// Loads the content ad into the same layout as onCreate once the delayed-load callback
    	// fires.
    	AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
       
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks WebView history first and only reaches the activity when there is no
        // history or no WebView.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void invokeWebViewMethod(String methodName) {
    	
        // A null WebView, for example after the render process was lost, turns the call into a
        // no-op.
        if(webView != null) {
        	// Calls a no-argument WebView method by name, ignoring any failure
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } 
            catch (NoSuchMethodException e) {
            } 
            catch (IllegalAccessException e) {
            } 
            catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
			case R.id.refresh:
		        // currentUrl is loaded again instead of calling reload, because after a connection
		        // error the WebView is showing about:blank; reload is used only before any page
		        // has started.
		        if(webView != null) {
		        	if(currentUrl != null) {
		        		webView.loadUrl(currentUrl);
		        	}
		        	else {
		        		webView.reload();
		        	}
		        }
				return true;
    	}

    	return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// The WebView is paused, cookie syncing stops, and resumed is cleared so error dialogs are
    	// held back until onResume.
    	invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Only request code 1 with a pending callback is answered here; every other result goes to
    	// the superclass.
    	if(requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
    		boolean allowed = false;
    		// An empty result array, as when the request is interrupted, counts as denied;
    		// [GRANTED, DENIED] also gives false.
    		if(grantResults.length > 0) {
    			allowed = true;
    			for(int i = 0; i < grantResults.length; i++) {
    				if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
    					allowed = false;
    					break;
    				}
    			}
    		}
    		pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
    		// Cleared so a repeated permission result cannot answer the same prompt twice.
    		pendingGeoCallback = null;
    		pendingGeoOrigin = null;
    	}
    	else {
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        
        // Re-enables the connection-error dialog, which checks this flag.
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (webView != null){
    		// Stores WebView history in the bundle that onCreate passes to restoreState when no
    		// navigation extra is given.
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
		// The layout must contain webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
		// look up by id.
		setContentView(R.layout.webview_main);
	}
}
