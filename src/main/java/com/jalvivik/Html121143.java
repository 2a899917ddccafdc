/*
 * Shows HTML content in a WebView, taking it from a bundled asset page, a saved state or a URL
 * string resource, and adds a toolbar, a refresh menu item and a content ad. WebPageClient sees
 * every navigation and passes it through routeUrl. routeUrl hands internal links and tel, sms,
 * mailto, geo, market and YouTube links to other activities, and lets ordinary pages load in the
 * view. ChromeClient answers database quota requests and geolocation prompts. The fields
 * currentUrl, loading and lastUrl are shared between the activity and both clients, and
 * geoCallback with geoOrigin holds a pending geolocation prompt until onRequestPermissionsResult
 * or the rationale dialog answers it.
 */
package com.jalvivik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import java.lang.reflect.Method;

public class Html121143
	extends AndromoActivity {
	/**
	 * Request codes attached to outgoing URIs through IntentFactory.buildUri.
	 */
	private final static class RequestCodes
	{
		public final static int EXTERNAL_URL = 5432;
		public final static int EXTERNAL_EMAIL = 5418;
		public final static int EXTERNAL_YOUTUBE = 5383;
	}

	/**
	 * Both location permissions are requested together under PermissionRequestCodes.GEOLOCATION,
	 * and onRequestPermissionsResult allows the prompt only if every returned result is a grant.
	 */
	private static String[] locationPermissions = new String[]{
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private final static class PermissionRequestCodes
	{
		public final static int GEOLOCATION = 1;
	}

	private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();

	private int pendingRequestCode = -1;

	/**
	 * While this is false, routeUrl sends sms and smsto links through openExternalIntent and skips
	 * the branch that hands non-web links to the browser.
	 */
	private boolean handleExternalSchemes = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can show the
	 * spinner when the menu is built after a load has already begun.
	 */
	private boolean loading = false;
	/**
	 * When false, onCreate leaves WebView geolocation off and ChromeClient denies every prompt at
	 * once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * This one flag drives built-in zoom, zoom support, overview mode and wide viewport together;
	 * the on-screen zoom buttons are hidden either way.
	 */
	private boolean zoomControlsEnabled = true;
	/**
	 * Holds the last URL whose load started, other than about:blank; refresh and retry reload it,
	 * and showRetryDialog uses it to tell main-page errors apart from others.
	 */
	private String currentUrl;
	/**
	 * Holds a prompt that is waiting for a permission result or a dialog answer;
	 * onRequestPermissionsResult clears it after it replies.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * True only between onResume and onPause; showRetryDialog shows no dialog while it is false.
	 */
	private boolean resumed;

	WebView webView;

	MenuItem refreshItem;

	/**
	 * -1 means not yet resolved; onCreate fills it from the theme.
	 */
	int customColor = -1;

	/**
	 * Switches the refresh item to its loading state; it does nothing until onCreateOptionsMenu
	 * has stored the item, and onPageFinished switches it back.
	 */
	protected final void refreshMenuIcon()
	{
		if(this.refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.showLoading(this.refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121143_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection and ignores a missing
	 * method or a failed call. It does nothing once webView is null, for example after
	 * onRenderProcessGone.
	 */
	private void invokeWebViewMethod(String tryMethodName) {
		if(webView != null) {
			Class<WebView> webViewClass = WebView.class;

			Method method;
			try {
				method = webViewClass.getMethod(tryMethodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(customColor == -1)
		{
			customColor = ThemeResolver.resolveThemeId(this);
		}

		setToolbarTitle(R.string.Html121143_activity_title);

        // The sync manager has to exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
		this.webView = (WebView) findViewById(R.id.webView1);

        this.webView.setWebChromeClient(new ChromeClient());

		if(this.geolocationEnabled) {
			this.webView.getSettings().setGeolocationEnabled(true);
		}
        
		this.webView.setWebViewClient(new WebPageClient());

		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);		
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name, so package com.jalvivik gives
		// /data/data/com.jalvivik/databases/.
		this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		this.webView.getSettings().setDomStorageEnabled(true);

		// Mixed-content mode and third-party cookie settings were added in API 21, so they are
		// applied only from Lollipop on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);			
		}
		
		this.webView.getSettings().setBuiltInZoomControls(this.zoomControlsEnabled);
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.getSettings().setSupportZoom(this.zoomControlsEnabled);
		this.webView.getSettings().setLoadWithOverviewMode(this.zoomControlsEnabled);
		this.webView.getSettings().setUseWideViewPort(this.zoomControlsEnabled);

		// Downloads open in whatever app handles the URL and MIME type; if no activity matches,
		// the URL goes to the browser.
		this.webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setDataAndType(Uri.parse(url), mimetype);
			    try {
			        startActivity(intent);
			    } catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);				
			    }
			}
		});		
		
		String prefix = "";
		String subPage = "";
		
		// Content is chosen in this order: a NAVIGATION_PAGE extra, then saved state, then the
		// string resource.
		Intent callingIntent = this.getIntent();
		if(callingIntent != null) {
			subPage = callingIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");			
		}
		
		if(subPage != null && !subPage.equals("")) {
			prefix = "file:///android_asset/Html121143";
			this.webView.loadUrl(prefix + subPage);			
		} else if(savedInstanceState != null) {
			this.webView.restoreState(savedInstanceState);
		} else {
			String url;
			
			url = getString(R.string.Html121143_webview_content);

			this.webView.loadUrl(url);
		}
		
		// onDelayedAdLoad loads into this same container again.
		LinearLayout topAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, topAdLayout, AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.webview_options_menu, menu);

		// Keeps the item so the page callbacks can start and stop its loading indicator.
		this.refreshItem = menu.findItem(R.id.refresh);

		if(this.loading)
		{
			this.refreshMenuIcon();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key first steps back through WebView history; it falls through to default
    	// handling only when there is no page to go back to.
    	if((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack())
    	{
    		this.webView.goBack();
    		return true;
    	}

        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.refresh:
				if (webView != null) {
					// Loading currentUrl instead of calling reload matters after a load error:
					// showRetryDialog has put about:blank in the view, and reload would just
					// reload that blank page.
					if(currentUrl != null)
					{
						webView.loadUrl(currentUrl);
					} else
					{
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
		super.onPause();

		// Pauses the WebView and stops cookie syncing; onResume reverses both steps and sets
		// resumed back to true.
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();

		this.resumed = false;
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only handles the geolocation code while a prompt is pending; every other result goes to
		// the superclass.
		if(requestCode == PermissionRequestCodes.GEOLOCATION && this.geoCallback != null && this.geoOrigin != null) {
			boolean granted = false;

			// The loop stops at the first denial. Results [GRANTED, DENIED] give false, and an
			// empty array, as from a cancelled request, also leaves false.
			if (grantResults.length > 0) {
				for (int grantResult : grantResults) {
					granted = (grantResult == PackageManager.PERMISSION_GRANTED);

					if (!granted) {
						break;
					}
				}
			}

			if(geoCallback != null) {
				// The third argument false tells WebView not to remember the decision. The stored
				// prompt is cleared so it is not answered twice.
				geoCallback.invoke(geoOrigin, granted, false);
				geoCallback = null;
				geoOrigin = null;
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();

		this.resumed = true;
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved state lets onCreate call restoreState when the activity is recreated without a
        // sub-page extra.
        if(this.webView != null) {
            this.webView.saveState(outState);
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

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	final class ChromeClient extends WebChromeClient {
    	@Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long
totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
    		// Grants twice the estimated size, so an estimate of 5 MB allows 10 MB.
    		quotaUpdater.updateQuota(estimatedSize * 2);
    	}
    	
    	@Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
    		// If both location permissions are already granted, the origin is allowed at once.
    		// Otherwise the prompt is stored and permission is requested, either directly or after
    		// a rationale dialog whose OK button requests it and whose Cancel or back press denies
    		// it.
    		if(Html121143.this.geolocationEnabled) {
				int permissionFineLocationStatus = android.support.v4.content.ContextCompat.checkSelfPermission(Html121143.this, Manifest.permission.ACCESS_FINE_LOCATION);
				int permissionCoarseLocationStatus = android.support.v4.content.ContextCompat.checkSelfPermission(Html121143.this, Manifest.permission.ACCESS_COARSE_LOCATION);

				if (permissionFineLocationStatus == PackageManager.PERMISSION_GRANTED && permissionCoarseLocationStatus == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
					return;
				}

				geoCallback = callback;
				geoOrigin = origin;

				boolean isShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(Html121143.this, Manifest.permission.ACCESS_FINE_LOCATION);
				isShowRationale = isShowRationale || ActivityCompat.shouldShowRequestPermissionRationale(Html121143.this, Manifest.permission.ACCESS_COARSE_LOCATION);

				if(!isShowRationale) {
					ActivityCompat.requestPermissions(Html121143.this, locationPermissions, PermissionRequestCodes.GEOLOCATION);

					return;
				}

				String message = getString(R.string.location_permission_request);

				DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Html121143.this, locationPermissions, PermissionRequestCodes.GEOLOCATION);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								// Answers the stored prompt directly; no permission request is
								// made on this path.
								geoCallback.invoke(geoOrigin, false, false);
								break;
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						geoCallback.invoke(geoOrigin, false, false);
					}
				};

				android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Html121143.this);

				alert
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, buttonClickListener)
						.setNegativeButton(android.R.string.cancel, buttonClickListener)
						.setOnCancelListener(cancelListener)
						.create().show();

			} else {
				callback.invoke(origin, false, false);
			}
    	}
    }
    
    final class WebPageClient extends WebViewClient { 
    	/**
    	 * Records the last URL that routing handled or passed on, so that a later about:blank
    	 * navigation can repeat it.
    	 */
    	String lastUrl = "";    	

		/**
		 * Errors for any URL other than currentUrl are ignored, so failing sub-resources do not
		 * blank the page. The view is blanked before the foreground check, so the error page is
		 * replaced even when no dialog can be shown.
		 */
		private void showRetryDialog(final WebView view, String url) {
    		if(Html121143.this.currentUrl == null || !Html121143.this.currentUrl.equals(url)) {
    			return;
    		}
    		
    		view.loadUrl("about:blank");
    		
    		if(!Html121143.this.resumed || Html121143.this.isFinishing()) {
    			return;
    		}
    		
    		android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Html121143.this);
    		
            alert.setTitle("No Internet connection");
    		alert.setMessage("Please check your connection and try again.");
    		
    		alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
                    	if(Html121143.this.currentUrl != null) {
                    		view.loadUrl(Html121143.this.currentUrl);
                    	}
                    	
    				}
    			});

    			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    					dialog.dismiss();  	
    				}
    			});

    			alert.create().show();    			
    	}
    	
		/**
		 * Returns true only if the activity started; any exception gives a toast and false.
		 */
		private boolean openExternalIntent(Uri uri, String scheme) {
    		lastUrl = uri.toString();

            try
            {
            	Intent externalActivityIntent = IntentUtils.createIntent(uri,scheme);            	
                startActivity(externalActivityIntent);
                return true;
            } catch (Exception ex) {
                // no app found to open the URL
        		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();          
            }  
            
            return false;    	
    	}
    	
    	@Override
        public void onLoadResource(WebView view, String url) {
    	}
    	
		@Override
		public void onPageFinished(WebView view, String url) {
			// Stops the spinner, writes cookies out, and after the blank placeholder from an error
			// clears the history, so the back key cannot return to the failed page.
			Html121143.this.loading = false;

			if(Html121143.this.refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.hideLoading(Html121143.this.refreshItem);
			}

			CookieSyncManager.getInstance().sync();
			
			if(url.equals("about:blank")) {
				view.clearHistory();				
			}
		}
		
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {		
			// about:blank is skipped so currentUrl still names the failed page for retry and
			// refresh.
			if(!url.equals("about:blank")) {
				Html121143.this.currentUrl = url;
			}

			Html121143.this.loading = true;

			refreshMenuIcon();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		showRetryDialog(view, failingUrl);			
		}
		
		@TargetApi(24)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    		error.getErrorCode();
    		showRetryDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(final WebView view, RenderProcessGoneDetail detail) {
			// Destroys and drops the crashed WebView; returning true tells the system the app
			// handled the crash. The other methods check webView for null before using it.
			if(Html121143.this.webView != null) {
				Html121143.this.webView.destroy();
				Html121143.this.webView = null;
			}

			return true;
		}

		@Override
    	public WebResourceResponse shouldInterceptRequest(WebView view,	         String url) {
    		return super.shouldInterceptRequest(view, url);
    	}

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Both overloads go through routeUrl, where true means the app handled the URL and
			// false lets the WebView load it.
			return routeUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed and never loaded.
			if (url == null || url.equals(""))
			{
				lastUrl = url;
				return true;
			}

			return routeUrl(view, Uri.parse(url));
		}

		/**
		 * Starts an activity for the action and URI, and shows the no-app toast only when
		 * noAppResourceID is not 0.
		 */
		private boolean launchIntent(final String action, final Uri uri, int noAppResourceID) {
			lastUrl = uri.toString();

			try
			{
				Intent launchIntent = new Intent(action, uri);
				startActivity(launchIntent);

				return true;
			} catch (Exception ex) {
				if(noAppResourceID != 0) {
					Toast.makeText(getApplicationContext(), noAppResourceID, Toast.LENGTH_SHORT).show();
				}
			}

			return false;
		}

		/**
		 * Internal links are checked first, then the special schemes; each of these returns true
		 * whether or not an app opened. The browser hand-off runs only when handleExternalSchemes
		 * is set. After that come the fixed asset URL, about:blank, and the default of loading in
		 * the view.
		 */
		private boolean routeUrl(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String uriString = uri.toString();

			if(UriUtils.isInternalLink(uri)) {
				if(!IntentUtils.openInternalLink(Html121143.this, uri)) {
					Toast.makeText(
						getApplicationContext(),
						getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
						Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			} else if("tel".equals(scheme)) {
				// tel links are normalized first and open the dialer with ACTION_DIAL instead of
				// calling.
				launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), RequestCodes.EXTERNAL_URL), R.string.dialer_not_available);
				return true;
			} else if(!Html121143.this.handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openExternalIntent(IntentFactory.buildUri(uri, RequestCodes.EXTERNAL_URL), scheme);
				return true;
			} else if("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, RequestCodes.EXTERNAL_EMAIL), R.string.no_email_clients_configured);
				return true;
			} else if("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, RequestCodes.EXTERNAL_EMAIL), R.string.no_app_found_to_open_map_location);
				return true;
			} else if("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, RequestCodes.EXTERNAL_URL), R.string.no_app_found_to_open_market_link);
				return true;
			} else if("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, RequestCodes.EXTERNAL_YOUTUBE), R.string.no_app_found_to_open_url);
				return true;
			} else if(Html121143.this.handleExternalSchemes) {
				Uri parsedUri = null;
				String uriSchemeString = null;

				boolean success = false;

				try {
					// Web URIs stay in the view, because returning false lets WebView load them
					// itself.
					if (UriUtils.isWebUri(uri)) {
						lastUrl = uriString;
						return false;
					}

					parsedUri = IntentFactory.resolveUri(uri);						
					uriSchemeString = parsedUri.toString();							

					final Context context = view.getContext();

					try										
					{
						IntentUtils.openInBrowser(context,uriSchemeString);							
					} catch (ActivityNotFoundException e) {
						// no app found to open the URL
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = uriSchemeString;												
					success = true;
				} catch (Exception ex) {
					success = false;							
				}

				// The failure toast shows the trimmed web URI, the resolved URI when resolving
				// worked, or the original URI otherwise.
				if(!success) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))),
							Toast.LENGTH_SHORT).show();
					} else if (parsedUri != null) {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUri)),
							Toast.LENGTH_SHORT).show();
						lastUrl = uriSchemeString;									
						return true;
					} else {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
					}

					lastUrl = uriString;
				}

				return true;
			}

			// This asset URL always loads inside the view.
			if("file:///android_asset/webkit/".equals(uriString)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(uriString)) {
				Uri lastUri = Uri.parse(lastUrl);
				String lastScheme = null;

				boolean isSchemeWeCanHandle = false;

				if(lastUri != null) {
					lastScheme = lastUri.getScheme();

					isSchemeWeCanHandle =
						"andromo".equals(lastScheme) ||
							"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) ||
							"smsto".equals(lastScheme);
				}

				if(isSchemeWeCanHandle) {
					routeUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}

				// don't try to handle about:blank ever
				return true;
			} else {
				// Any other URL is remembered and left to WebView to load.
				lastUrl = uriString;
				return false;
			}
		}
    }
}
