/*
 * Shows a web page inside a toolbar activity with an ad area, and decides how each link the page
 * opens is handled. onCreate sets up the WebView and picks what to load: a navigation-page extra
 * resolved under the bundled assets, else the saved WebView state, else a URL from a string
 * resource. AppWebViewClient keeps currentUrl and lastUrl up to date. It sends links with special
 * schemes to other apps and swaps a failed main page for a blank page with a Retry dialog.
 * AppWebChromeClient answers geolocation prompts, keeping the callback in geoCallback and
 * geoOrigin until onRequestPermissionsResult settles it. pageLoading and refreshMenuItem link the
 * page callbacks to the menu, so the refresh spinner also appears when the menu is built during a
 * load.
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

public class Html121148 extends AndromoActivity {

    /**
     * The fine and coarse location permissions. Geolocation is allowed only when both are granted,
     * and both are requested together under request code 1.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    
    /**
     * Static, so every instance shares this checker. isParentReachable passes it the fixed key
     * "material".
     */
    private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();
    private int lastState = -1;
    protected boolean isDetailActivity() { return false; }
    protected boolean isParentReachable() { return helper.isParentReachable(this, "material"); }
    /**
     * The last URL, other than about:blank, whose load started. Refresh and Retry reload it. It
     * stays null until the first page starts.
     */
    private String currentUrl;
	
    
	/**
	 * True from onResume until onPause. The connection error dialog is shown only while it is
	 * true.
	 */
	private boolean resumed;
	
	/**
	 * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu reads it so a menu
	 * created in the middle of a load still shows the spinner.
	 */
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	
	MenuItem refreshMenuItem;
    
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;
	    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The -1 sentinel means the theme has not been resolved yet, so it is resolved at most
        // once per instance.
        if (themeResId == -1)
            themeResId = ThemeResolver.resolveThemeId(this);        

		setToolbarTitle(R.string.Html121148_activity_title);
		
        // The singleton must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
             
        webView = ((WebView)findViewById(R.id.webView1));
        // Both clients are attached before any URL is loaded, so the first page already goes
        // through their callbacks.
        webView.setWebChromeClient(new AppWebChromeClient());
        if (geolocationEnabled)
        {
	        webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new AppWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);        
        // The package name sits between /data/data/ and /databases/ to form the storage folder for
        // web databases.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // On SDK 21 (Lollipop) and higher allow mixed content and third-party cookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// Controls whether the navigation buttons should be displayed and whether pinch-to-zoom
		// gesture should be used.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		        
        // Add a downloadListener that hands downloads to an app that can view the file type,
        // falling back to opening the url if no such app is found
        webView.setDownloadListener(new DownloadListener() {
        	
        	// Offers the download to any app that views this URL and MIME type. If none exists,
        	// startActivity throws ActivityNotFoundException and the URL is handed to
        	// IntentUtils.openInBrowser instead.
        	public void onDownloadStart(String url, String userAgent,
        			String contentDisposition, String mimetype,
        			long contentLength) {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(url);
                intent.setDataAndType(data, mimetype);
                try {
                	startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                	IntentUtils.openInBrowser(webView.getContext(), url);
                }
        		
        	}
        });
        
        //
        // If we have been passed a navigation page then we construct the page url to load.
        //
    	String url = "";
    	Intent intent = getIntent();
    	if (intent != null) {
    		url = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
    	}
    	if ((url != null) && ! url.equals("")) {
    		String prefix = "file:///android_asset/Html121148";
    		url = prefix.concat(url);
			webView.loadUrl(url);
    	} else if (savedInstanceState != null) {
            // Restores the back/forward list that onSaveInstanceState wrote into the same bundle.
            webView.restoreState(savedInstanceState);
        } else {
			webView.loadUrl(getString(R.string.Html121148_webview_content));
		}
		
	    // Load ad for this activity
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
			
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Assign menuitem layout for this activity
    	getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    	// Kept so the page callbacks can toggle the spinner. It is null until the menu exists,
    	// which is why those callbacks check it first.
    	refreshMenuItem = menu.findItem(R.id.refresh);
    	
    	// Covers a load that started before the menu was built, which would otherwise show no
    	// spinner.
    	if (pageLoading)
    		startRefreshAnimation();
    	
    	boolean result = super.onCreateOptionsMenu(menu);
    	    	        
        return result;        
    }    
    
	@Override
	public void onDelayedAdLoad() {
		// The ad is loaded into the same container that onCreate fills.
		super.onDelayedAdLoad();
		
		// Load ad for this activity
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	WebView webView;
	int themeResId = -1;
    /**
     * While false, sms and smsto links are handled here and other links follow the
     * asset/about:blank rules. While true, they go through the external-handler branch of
     * handleUrlOverride.
     */
    private boolean useExternalHandlers = false;
    /**
     * The pending geolocation answer, held while a runtime permission request is open.
     * onRequestPermissionsResult uses it and then clears it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
    
	@Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from an array resource, not from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121148_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}
	/**
	 * Helper method to invoke onPause and onResume on WebView via reflection.
	 *
	 * @param methodName name of the no-argument WebView method to invoke
	 */
	private void invokeWebViewMethod(String methodName) {
		// Looks up a public no-argument WebView method by name and calls it. If the method is
		// missing or the call throws, nothing happens and the WebView keeps its current state.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pauses the WebView and stops cookie syncing. Clearing resumed stops error dialogs from
		// appearing while the activity is in the background.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Mirrors onPause: the WebView resumes, cookie syncing restarts, and error dialogs are
		// allowed again.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (webView != null) {
	        // The WebView may have been destroyed by onRenderProcessGone, so state is saved only
	        // if it still exists.
	        webView.saveState(outState);
	    }
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	protected final void startRefreshAnimation()
	{
		// Does nothing until onCreateOptionsMenu has stored the refresh item.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
		}
	}
	
    class AppWebViewClient extends WebViewClient
    {
    	/**
    	 * The last URL this client handed to an app or let the WebView load. When about:blank is
    	 * requested, this URL is replayed.
    	 */
    	String lastUrl = "";

	   	@Override
		public void onLoadResource(WebView view, String url)
		{
		}
	   	
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Ends the spinner and flushes cookies after every finished page.
			pageLoading = false;
			if (refreshMenuItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();
            // The blank page comes from showConnectionErrorDialog. Clearing history here stops
            // Back from stepping onto it.
            if (url.equals("about:blank"))
            	view.clearHistory();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is not recorded, so after an error currentUrl still names the page that
			// failed, ready for Retry and refresh.
			if (!url.equals("about:blank"))
				currentUrl = url;
			pageLoading = true;
	    	startRefreshAnimation();
		}

		/**
		 * Returns true when the app dealt with the URL itself and the WebView must not load it,
		 * and false to let the WebView load it. Checks run in order: internal links, then the
		 * known schemes, then the fallback rules.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			String scheme = uri.getScheme();
            String url = uri.toString();
						
			if (UriUtils.isInternalLink(uri)) {
				// A failure shows a toast, but the link still counts as handled.
				if (!IntentUtils.openInternalLink(Html121148.this, uri)) {
                	Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				// The number is normalized first and opens the dialer with ACTION_DIAL, so no call
				// is placed directly.
				Uri intentUri = IntentFactory.buildUri(UriUtils.normalize(uri), 5432);
				launchIntentWithFallback(Intent.ACTION_DIAL, intentUri, R.string.dialer_not_available);
				return true;
			}
			else if (!useExternalHandlers && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				//
				// Handle links with "sms:" or "smsto:" scheme
				//
				Uri intentUri = IntentFactory.buildUri(uri, 5432);
                // The result of launchUriIntent is ignored; the link counts as handled either way.
                launchUriIntent(intentUri, scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
                Uri intentUri = IntentFactory.buildUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, intentUri, R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				Uri intentUri = IntentFactory.buildUri(uri, 5418);
				launchIntentWithFallback(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(uri, 5432);
				launchIntentWithFallback(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(uri, 5383);
				launchIntentWithFallback(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_url);
				return true;
			}
			else {
                if (useExternalHandlers) {
                    Uri fallbackUri = null;
                    String fallbackUrl = null;
                    try {
                        // Web URIs stay in the WebView even on the external-handler path.
                        if (UriUtils.isWebUri(uri)) {
                            lastUrl = url;
                            return false;
                        }
                        // resolveUri may throw. Any exception skips to the toast logic below, and
                        // fallbackUri is set only if resolveUri returned.
                        fallbackUri = IntentFactory.resolveUri(uri);
                        fallbackUrl = fallbackUri.toString();
                        try {
                            IntentUtils.openInBrowser(view.getContext(), fallbackUrl);
                        }
                        catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = fallbackUrl;
                        return true;
                    } catch (Exception e) {
                    }

                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Reached when a fallback was resolved but opening it threw something
                        // other than ActivityNotFoundException.
                        if (fallbackUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = fallbackUrl;
                            return true;
                        }

                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }

                // This asset URL is always left for the WebView to load.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                }

                boolean rewritten = false;
                // about:blank replays lastUrl. If lastUrl uses a handled scheme, it is dispatched
                // again, so "tel:123" reopens the dialer. Otherwise it is loaded in the WebView.
                // lastUrl is never about:blank, so the recursion stops after one step.
                if ("about:blank".equalsIgnoreCase(url)) {
                    uri = Uri.parse(lastUrl);
                    if (uri != null) {
                        scheme = uri.getScheme();
                        if ("andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
                            rewritten = true;
                        }
                    }
                    if (rewritten) {
                        handleUrlOverride(view, uri);
                    }
                    else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }

				// An ordinary link is recorded and loaded by the WebView itself.
				lastUrl = url;
				return false;
			}
		}

        /**
         * Deprecated variant of shouldOverrideUrlLoading, used on API levels below 24.
         */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed, so the WebView loads nothing.
			if ((url != null) && ! url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrlOverride(view, uri);
            }
            else {
                lastUrl = url;
                return true;
            }
		}

        /**
         * This implementation is used on API 24 (N) and higher.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Used on API 24 and higher; the request's URI goes through the same routing.
            Uri uri = request.getUrl();
            return handleUrlOverride(view, uri);
        }

        private boolean launchUriIntent(Uri uri, String scheme) {
            // lastUrl is recorded before launching, so an about:blank replay repeats the link even
            // if launching fails.
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * An error resource of 0 suppresses the toast. On failure the method returns false.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int error) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
				return true;
            }
            catch (Exception e) {
                if (error != 0) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
            }
			return false;
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
	    	return super.shouldInterceptRequest(view, url);
		}

		@Override
        public boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail) {
            // Destroys the dead WebView and clears the field. Returning true tells the framework
            // the loss was handled, so the app process is not killed. Later uses of webView are
            // guarded by null checks.
            if (webView!= null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
            // Both error callbacks share one path, keyed by the failing URL.
            showConnectionErrorDialog(view, failingUrl);
		}

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            int code = error.getErrorCode();
            String url = request.getUrl().toString();
            showConnectionErrorDialog(view, url);
        }

        private void showConnectionErrorDialog(final WebView view, String failingUrl) {
            // Only a failure of the main page, meaning a URL equal to currentUrl, is handled;
            // failures of other resources are ignored. Loading about:blank leaves currentUrl
            // unchanged because onPageStarted skips that URL.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				// The dialog is built only while the activity is in the foreground and not
				// finishing.
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121148.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry reloads the page that failed, not the blank placeholder.
							if (currentUrl != null)
								view.loadUrl(currentUrl);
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
        }

	}

	// Custom WebChromeClient allows us to handle geolocation requests from the WebView
	class AppWebChromeClient extends WebChromeClient
	{
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
													   GeolocationPermissions.Callback callback) {
			// The answer is given as callback.invoke(origin, allow, retain). retain is always
			// false, so the decision is not remembered for later prompts.
			if (geolocationEnabled) {
				if ((android.support.v4.content.ContextCompat.checkSelfPermission(Html121148.this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED) &&
						(android.support.v4.content.ContextCompat.checkSelfPermission(Html121148.this, locationPermissions[1]) == PackageManager.PERMISSION_GRANTED)) {
					// Allow location for web app
					callback.invoke(origin, true, false);
				} else {
					// Keep callback for later use
					geoCallback = callback;
					geoOrigin = origin;

					// Location permission has not been granted so requests it.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html121148.this, locationPermissions[0]) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Html121148.this, locationPermissions[1])) {
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html121148.this, locationPermissions, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};

						String message = getString(R.string.location_permission_request);
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121148.this);
						builder.setMessage(message);
						builder.setPositiveButton(android.R.string.ok, clickListener);
						builder.setNegativeButton(android.R.string.cancel, clickListener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();
					}
					else
					{
						// Without a rationale, the request starts at once and its result comes to
						// onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Html121148.this, locationPermissions, 1);
					}
				}
			} else {
				// Geolocation is off for this screen, so every origin is denied.
				callback.invoke(origin, false, false);
			}
		}

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
	    	// Grants twice the estimate, so an estimated 5 MB gets a 10 MB quota.
	    	quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView's history. The activity handles the key only when there is
		// nothing left to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	    	if (item.getItemId() == R.id.refresh) {

    			if (webView != null)
    			{
    				// Loading currentUrl instead of reload() returns from the blank error page to
    				// the page that failed. reload() is used only before any page has started.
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

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Matches request code 1 used by both requestPermissions calls, and requires a pending
			// callback.
			if ((requestCode == 1) && (geoCallback != null) && (geoOrigin != null) ) {
				// Geolocation permission request result - check grantResults
				boolean granted = false;
				// An empty result array, as from an interrupted request, counts as denied. Results
				// [GRANTED, DENIED] also give false.
				if (grantResults.length > 0) {
					granted = true;
					for (int result:grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							// Any permission not granted means permission request failed
							granted = false;
							break;
						}
					}
				}
				geoCallback.invoke(geoOrigin, granted, false);
				// Cleared so a later result cannot reuse a callback that has already been
				// answered.
				geoCallback = null;
				geoOrigin = null;
			}
			else
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}

}
