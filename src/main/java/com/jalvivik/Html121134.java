/*
 * Shows web content in a WebView and decides where each link goes. The page comes from a bundled
 * asset named by an intent extra, or from saved state, or from a string resource.
 * PageWebViewClient sends internal links and the tel, mailto, geo, market, vnd.youtube and sms
 * schemes to other apps through intents. When externalSchemes is set, other non-web links go to a
 * browser. A load error on the current page blanks the view and offers a retry dialog.
 * WebChromeHandler keeps a geolocation prompt's callback and origin in fields until
 * onRequestPermissionsResult answers it under request code 1.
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

public class Html121134 extends AndromoActivity
{
	/**
	 * Starts at -1, meaning unresolved; onCreate fills it from ThemeResolver only while it still
	 * holds -1.
	 */
	int configCode = -1;

	/**
	 * Static, so every instance shares it; isParentReachable is its only caller here.
	 */
	private static AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();

	private int savedValue = -1;
	/**
	 * While false, sms and smsto links go through launchUriIntent and other unrecognised links
	 * reach the final branch, where the WebView loads them itself; while true, those links take
	 * the browser branch instead.
	 */
	private boolean externalSchemes = false;

	WebView webView;
	/**
	 * Set true in onResume and false in onPause; the connection error dialog is shown only while
	 * it is true.
	 */
	private boolean resumed;
	
	/**
	 * URL of the last page started other than about:blank; refresh, retry and the error filter all
	 * use it.
	 */
	private String currentUrl;
	/**
	 * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it so the spinner
	 * appears even if the menu is built after loading began.
	 */
	private boolean pageLoading = false;
	
	MenuItem refreshMenuItem;
	
	/**
	 * While false, onCreate leaves WebView geolocation off and every prompt is declined at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	
	/**
	 * Both location permissions are requested together, always under request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Holds the prompt's callback between the request and the user's answer;
	 * onRequestPermissionsResult clears it, together with the origin, after forwarding the result.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	final class WebChromeHandler extends WebChromeClient
	{
		@Override 
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) 
	    {
	       // Grants twice the estimated size, for example an estimate of 5 MB yields a 10 MB
	       // quota.
	       quotaUpdater.updateQuota(estimatedSize * 2);
	    }
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled)
			{
				// If either permission is missing, the request path runs; the origin is allowed at
				// once only when both are already granted.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121134.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || android.support.v4.content.ContextCompat.checkSelfPermission(Html121134.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					// Store the callback so that we can inform JavaScript engine later
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					// Android M and greater required explicit runtime permission checking for dangerous permissions
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121134.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Html121134.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						// Request permission; no need for I18N, this is implicitly handled by the OS
						ActivityCompat.requestPermissions(Html121134.this, locationPermissions, 1);
					}
					else
					{
						// Request permission after informing user
						String message = getString(R.string.location_permission_request);
						// One listener serves both buttons; the which argument tells the positive
						// and negative buttons apart.
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html121134.this, locationPermissions, 1);
										break;
					
									case DialogInterface.BUTTON_NEGATIVE:
										// Declining answers the page with allow false and retain
										// false, so a later request prompts again.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						
						// Dismissing the dialog by back or an outside tap also denies, so the page
						// always gets an answer.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Html121134.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
					}
				}
				else
				{
					// Location permission already available; just inform JavaScript engine
					callback.invoke(origin, true, false);
				}
			}
			else
			{
				// Geolocation disabled. Decline the request immediately
				callback.invoke(origin, false, false);
			}
		}
	}

	final class PageWebViewClient extends WebViewClient
	{
		/**
		 * Last URL handled or handed to another app; after an error page the client uses it to
		 * decide where to return.
		 */
		String lastUrl = "";

		/**
		 * Only errors for currentUrl count; subresource failures carry other URLs and are ignored.
		 * The view is blanked first, and the dialog is skipped while paused or finishing.
		 */
		private void showConnectionErrorDialog(final WebView view, String url)
		{
			// Only handle if error was generated for active URL
			if (currentUrl != null && currentUrl.equals(url))
			{
				// Clear the view
				view.loadUrl("about:blank");

				// Display a dialog to user for connection problem
				if (resumed && !isFinishing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Html121134.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ignore if there is no current URL by the time the user clicked the button
							if (currentUrl != null)
							{
								// Retries currentUrl as it stands at click time, which may differ
								// from the URL that failed.
								view.loadUrl(currentUrl);
							}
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

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		// Ignore warnings about WebResourceRequest usage; only used for Android N and beyond
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// A null or empty URL is recorded and the method returns true, so the WebView does not
			// load it.
			if (url == null || url.equals(""))
			{
				lastUrl = url;
			}
			else
			{
				return handleUrlLoading(view, Uri.parse(url));
			}
			
			return true;
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			return handleUrlLoading(view, request.getUrl());
		}

		/**
		 * Returns false to let the WebView load the URL and true when the link was handled here.
		 * Branch order matters: internal links are checked first, then fixed schemes, then the
		 * external fallback, and last the default in-view handling.
		 */
		private boolean handleUrlLoading(WebView view, Uri parsedUri)
		{
			String urlScheme = parsedUri.getScheme();
			String url = parsedUri.toString();
			
			if (UriUtils.isInternalLink(parsedUri))
			{
				if (!IntentUtils.openInternalLink(Html121134.this, parsedUri))
				{
					// Notify the user that activity cannot be launched for URL
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUri)), Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = parsedUri.toString();
			}
			else if ("tel".equals(urlScheme))
			{
				// The tel URI is normalised before building, then handed to the dialer rather than
				// placing a call.
				Uri testUri = IntentFactory.buildUri(UriUtils.normalize(parsedUri), 5432);
				launchActionIntent(Intent.ACTION_DIAL, testUri, R.string.dialer_not_available);
			}
			else if (!externalSchemes && ("sms".equals(urlScheme) || "smsto".equals(urlScheme)))
			{
				Uri testUri = IntentFactory.buildUri(parsedUri, 5432);
				launchUriIntent(testUri, urlScheme);
			}
			else if ("mailto".equals(urlScheme))
			{
				Uri testUri = IntentFactory.buildUri(parsedUri, 5418);
				launchActionIntent(Intent.ACTION_VIEW, testUri, R.string.no_email_clients_configured);
			}
			else if ("geo".equals(urlScheme))
			{
				Uri testUri = IntentFactory.buildUri(parsedUri, 5418);
				launchActionIntent(Intent.ACTION_VIEW, testUri, R.string.no_app_found_to_open_map_location);
			}
			else if ("market".equals(urlScheme))
			{
				Uri testUri = IntentFactory.buildUri(parsedUri, 5432);
				launchActionIntent(Intent.ACTION_VIEW, testUri, R.string.no_app_found_to_open_market_link);
			}
			else if ("vnd.youtube".equals(urlScheme))
			{
				Uri testUri = IntentFactory.buildUri(parsedUri, 5383);
				launchActionIntent(Intent.ACTION_VIEW, testUri, R.string.no_app_found_to_open_url);
			}
			else if (externalSchemes)
			{
				// Redirect other links externally
				Toast toast = null;

				Uri failedUri = null;
				try
				{
					// Let the WebView load web links itself
					if (UriUtils.isWebUri(parsedUri))
					{
						url = parsedUri.toString();
						lastUrl = url;
						return false;
					}

					// Kept outside the try so the failure path below can name the resolved URI in
					// its toast.
					failedUri = IntentFactory.resolveUri(parsedUri);

					// If the format has changed, accept the new one
					url = failedUri.toString();
					try
					{
						// Try with an implicit intent
						IntentUtils.openInBrowser(view.getContext(), url);
					}
					catch (ActivityNotFoundException anf)
					{
						toast = Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT);
					}
	
					if (toast != null)
					{
						// Inform user that the Intent creation failed
						toast.show();
					}

					lastUrl = url;
					return true;
				}
				catch (Exception e)
				{
				}
				
				// Picks the failure message: a web URI is shown trimmed, otherwise the resolved
				// URI if one was obtained, else the original.
				if (UriUtils.isWebUri(parsedUri))
				{
					toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(parsedUri))), Toast.LENGTH_SHORT);
					lastUrl = url;
				}
				else if (failedUri != null)
				{
					toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(failedUri)), Toast.LENGTH_SHORT);
					
					// we will return true
					lastUrl = url;
				}
				else
				{
					toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUri)), Toast.LENGTH_SHORT);
					lastUrl = url;
				}
				
				if (toast != null)
					toast.show();
				
				return true;
			}
			else
			{
				// If we are loading an error page, then we want to see it inline
				if ("file:///android_asset/webkit/".equals(url))
				{
					return false;
				}
				
				// Special case after viewing Android's default error page
				if ("about:blank".equalsIgnoreCase(url))
				{
					Uri urlUri = Uri.parse(lastUrl);
					boolean restoreCustomScheme = false;
					
					// Determine where to return to
					if (urlUri != null)
					{
						String lastScheme = urlUri.getScheme();
						if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme))
						{
							restoreCustomScheme = true;
						}
					}
					
					if (restoreCustomScheme)
					{
						// Just return to the site by refiring the custom URL
						handleUrlLoading(view, urlUri);
					}
					else
					{
						// Return to the previous URL
						view.loadUrl(lastUrl);						
					}

					return true;
				}
				
				// Set the URL
				lastUrl = url;

				return false;
			}
			
			// Internal-link and fixed-scheme branches end here, returning true so the WebView
			// never tries to load those URIs.
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			pageLoading = false;
			
			if (refreshMenuItem != null)
				android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
			
			// Flushes cookies to persistent storage after each page completes.
			CookieSyncManager.getInstance().sync();
			
			// Check if back in the blank page
			if (url.equals("about:blank"))
			{
				// The blank page needs no history
				view.clearHistory();
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Skipping about:blank keeps currentUrl on the page that failed, so refresh and retry
			// target it.
			if (!url.equals("about:blank"))
				currentUrl = url;
			
			pageLoading = true;
			startRefreshing();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{
			showConnectionErrorDialog(view, failingUrl);
        }

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			int code = error.getErrorCode();
			// On this callback subresource errors arrive too; the URL check in
			// showConnectionErrorDialog filters out those that are not the main page.
			showConnectionErrorDialog(view, request.getUrl().toString());
		}

		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// Release the crashed web view
			if (webView != null)
			{
				// Once nulled, later lifecycle, menu and key handlers see no view, since each of
				// them checks webView for null first.
				webView.destroy();
				webView = null;
			}
			
			return true;	// Avoid app termination by indicating the crash was handled
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}
		
		/**
		 * lastUrl is set before launching so a return through about:blank can refire the same URI;
		 * returns false if no activity accepts the intent.
		 */
		private boolean launchUriIntent(Uri testUri, String failedScheme)
		{
			lastUrl = testUri.toString();
			
			try
			{
				Intent testIntent = IntentUtils.createIntent(testUri, failedScheme);
				startActivity(testIntent);
				
				return true;
			}
			catch (Exception ex)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			
			return false;
		}
		
		/**
		 * Records the URI as lastUrl, then starts the action; a message id of 0 suppresses the
		 * failure toast.
		 */
		private boolean launchActionIntent(String action, Uri uri, int onErrorMessage)
		{
			lastUrl = uri.toString();
			
			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				
				return true;
			}
			catch (Exception ex)
			{
				if (onErrorMessage != 0)
					Toast.makeText(getApplicationContext(), onErrorMessage, Toast.LENGTH_SHORT).show();
			}
			
			return false;
		}
	}

	public Html121134()
	{
		super();
	}
	
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}
	
	@SuppressWarnings("rawtypes")
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				Class WebViewParam[] = null;
				Method m = WebView.class.getMethod(methodName, WebViewParam);
				if (m != null)
				{
					Object passedArgs[] = null;
					m.invoke(webView, passedArgs);
				}
			}
			catch (NoSuchMethodException nsme)
			{
			}
			catch (IllegalAccessException eae)
			{
			}
			catch (InvocationTargetException ite)
			{
			}
		}
	}
	
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// The saved WebView state is used only when the intent names no navigation page.
		super.onSaveInstanceState(savedInstanceState);
		// The WebView state is saved; onCreate restores it when no navigation page is
		// requested.
		if (webView != null)
		{
	        // Save the state of the WebView
	        webView.saveState(savedInstanceState);
		}
    }

	/**
	 * Order matters: the cookie sync manager must exist before any page finishes, and both clients
	 * are attached before the first load at the end.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);

		if (configCode == -1)
		{
			configCode = ThemeResolver.resolveThemeId(this);
		}

		setToolbarTitle(R.string.Html121134_activity_title);

		// Initialize cookie manager (must be done before it's accessed)
		CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        
        webView.setWebChromeClient(new WebChromeHandler());
        
        if (geolocationEnabled)
        	webView.getSettings().setGeolocationEnabled(true);
        
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        webView.getSettings().setLightTouchEnabled(true);
        
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Allow mixed content in compatibility mode
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			// Allow third party cookies
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
        
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
	        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
        // Zoom configuration
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // Downloads are offered to an app that views the MIME type; if none exists, the URL opens
        // in a browser.
        webView.setDownloadListener(new DownloadListener()
        {
			@Override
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
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
        });
                
    	String navigatePage = "";
    	Intent intent = getIntent();
    	if (intent != null)
    		navigatePage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
    	
    	// getStringExtra yields null when the extra is absent, hence the null check as well as the
    	// empty check.
    	if (navigatePage != null && !navigatePage.equals(""))
   		{
    		String assetUrl = "file:///android_asset/" + "Html121134" + navigatePage;
        	webView.loadUrl(assetUrl);
    	}
        else if (savedInstanceState != null)
        {
            // Restore the state of the WebView
            webView.restoreState(savedInstanceState);
        }
        else
        {
        	webView.loadUrl(getString(R.string.Html121134_webview_content));
        }
                
        
        // Ad initialization
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

        // The item is kept so page callbacks can show and hide its loading indicator.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (pageLoading)
        {
        	startRefreshing();
        }
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Refresh reloads currentUrl rather than calling reload, so after an error, when the view
	 * shows about:blank, it returns to the failed page.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.refresh:
			if (webView != null)
			{
				if (currentUrl != null)
				{
					webView.loadUrl(currentUrl);
				}
				else
				{
					webView.reload();
				}
			}
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Does nothing until the options menu has been created; onCreateOptionsMenu calls it again if
	 * a load is already under way.
	 */
	protected final void startRefreshing()
	{
		if (refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        // if it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
	
	public void onDelayedAdLoad() 
	{
		super.onDelayedAdLoad();
		
		// Load the content ad
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
	public void onDestroy()
	{
		super.onDestroy();
	}
	
    @Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static checker, passing this activity and the "material" string.
		return navigationHelper.isParentReachable(this, "material");
	}
    
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Gets an array with the parent class names.
	 */
	@Override
	public String[] getParentClassNamesArray() 
	{
		// Parent class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    protected String getActivityTitleForAnalytics()
    {
    	return getString(R.string.Html121134_activity_title);
    }

	@Override
    protected String getActivityTypeForAnalytics()
	{
    	// Fixed type label reported to analytics for this screen.
    	return "HTML Archive";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	/**
	 * Handles only request code 1 with a pending prompt; the result is granted only when every
	 * entry is granted, and an empty result array counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Check request code, which indicates a geolocation request type and that we are waiting for an asynchronous response from user.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null)
		{
			boolean allGranted = true;
			if (grantResults.length > 0)
			{
				for (int result : grantResults)
				{
					if (result != PackageManager.PERMISSION_GRANTED)
					{
						allGranted = false;
						break;
					}
				}
			}
			else
			{
				allGranted = false;
			}

			// Forward decision without retaining it
			pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
			// Clearing both fields means a repeated result for the same request is passed to the
			// base class instead of answered twice.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		}
		else
		{
			// Other requests use base class handling
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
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
    	
		// Resumes the WebView through reflection, then restarts cookie syncing; resumed is set
		// last to permit error dialogs again.
		invokeWebViewMethod("onResume");
    	CookieSyncManager.getInstance().startSync();
    	
    	resumed = true;
	}
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	
		// Mirrors onResume: pauses the WebView and cookie syncing, and blocks error dialogs while
		// the activity is in the background.
		invokeWebViewMethod("onPause");
    	CookieSyncManager.getInstance().stopSync();
    	
    	resumed = false;
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    }
}
