/*
 * Hosts a WebView that shows either a bundled HTML page or a configured start page, with toolbar,
 * ad banner and a refresh menu item. onCreate configures the view and picks the first page; the
 * lifecycle methods pause and resume both the WebView and cookie syncing and save its history for
 * restore. GeoChromeClient answers storage-quota and geolocation prompts, parking a pending
 * geolocation callback in fields until the runtime permission result arrives. PageWebViewClient
 * tracks loading state for the refresh spinner, replaces failed main pages with about:blank plus a
 * retry dialog, and routes each navigated URL either into the WebView or out to another app.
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
import android.support.v4.content.ContextCompat;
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

public class Html121126 extends AndromoActivity
{
	/**
	 * -1 means no theme resolved yet; onCreate fills it from ThemeResolver only while it still
	 * holds -1.
	 */
	int colorTheme = -1;
	
	/**
	 * Both permissions are requested together under request code 1, while the prompt checks each
	 * index on its own, so both must be granted before a page gets a location.
	 */
	private static String[] locationPermissions = {
		"android.permission.ACCESS_FINE_LOCATION",
		"android.permission.ACCESS_COARSE_LOCATION"
	};
	
	/**
	 * Holds the last non-blank URL whose load started. Refresh reloads it, and the error handler
	 * reacts only when the failing URL equals it.
	 */
	private String retryUrl;
	/**
	 * True only between onResume and onPause; it keeps the connection-error dialog from opening
	 * while the activity is not in the foreground.
	 */
	private boolean resumed;
	
	WebView webView;
	
	private int layoutId = -1;
	/**
	 * Selects which tail branch of routeUrl handles web and unknown schemes; while false it also
	 * lets the sms/smsto branch run.
	 */
	private boolean externalSchemesEnabled = false;
	/**
	 * Set by page start and cleared by page finish; onCreateOptionsMenu reads it because the menu
	 * can be built after a load has already begun.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	/**
	 * A single flag drives five zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * geoCallback and geoOrigin carry a pending WebView geolocation request across the
	 * asynchronous runtime permission request, and are cleared once answered in
	 * onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	private static ParentChecker utils = new ParentChecker();
	
	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it. A
	 * missing method or a failure inside the call is swallowed, and a null webView (after a
	 * renderer crash) skips the call.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) { } catch (IllegalAccessException e) { } catch (InvocationTargetException e) { }
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Html121126_activity_title);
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
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	/**
	 * Delegates to the shared ParentChecker, passing the literal "material".
	 */
	@Override
	protected boolean isParentReachable()
	{
		return utils.isParentReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	/**
	 * Only delegates; stepping back through page history happens earlier in onKeyDown.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Resolves the theme once; the -1 check leaves an already set value alone.
		if (colorTheme == -1) colorTheme = ThemeResolver.resolveThemeId(this);
		
		setToolbarTitle(R.string.Html121126_activity_title);
		
		// The CookieSyncManager instance must exist here, before onResume, onPause and
		// onPageFinished call getInstance on it.
		CookieSyncManager.createInstance(this);
		
		// The view comes from the layout set in setContentView(), so that layout must contain
		// webView1.
		webView = (WebView) findViewById(R.id.webView1);
		
		webView.setWebChromeClient(new GeoChromeClient());
		
		// The WebView setting is applied only when the flag is true; when it is false,
		// GeoChromeClient denies every prompt anyway.
		if (geolocationEnabled == true)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new PageWebViewClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name, so package com.jalvivik gives
		// /data/data/com.jalvivik/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed content mode and third-party cookie acceptance exist only from Lollipop (API 21),
		// so older devices skip both calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom stays available through the built-in controls, while the on-screen zoom
		// buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Downloads are handed to another app as ACTION_VIEW with the reported MIME type; when no
		// activity accepts that, the URL is opened in a browser instead.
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
				catch (android.content.ActivityNotFoundException e)
				{
					IntentUtils.openInBrowser(webView.getContext(), url);
					
					return;
				}
			}
		});
		
		String navigationPage = "";
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, which the next check covers.
		if (intent != null) navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		if (navigationPage != null && !navigationPage.equals(""))
		{
			String url = "file:///android_asset/" + "Html121126" + navigationPage;
			
			webView.loadUrl(url);
		}
		else
		{
			// Saved history is restored only when no explicit page was requested, so a navigation
			// extra wins over a rotation restore.
			if (savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
			}
			else
			{
				webView.loadUrl(getString(R.string.Html121126_webview_content));
			}
		}
		
		// Begin - Ad Banner
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
	/**
	 * Keeps the menu item for later spinner updates. If a page is already loading when the menu is
	 * built, the spinner starts at once.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		refreshItem = menu.findItem(R.id.refresh);
		
		if (loading) startRefreshAnimation();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Repeats the same banner load used in onCreate when the base class triggers a delayed load.
	 */
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		
		// Begin - Ad Banner
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * The back key first walks the WebView history; only when there is no earlier page does it
	 * fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack())
		{
			webView.goBack();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	MenuItem refreshItem;
	
	/**
	 * Refresh loads retryUrl rather than calling reload, because after an error the view holds
	 * about:blank and reload would only reload the blank page. Plain reload is used only when no
	 * URL has started yet.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.refresh)
		{
			if (webView != null)
			{
				if (retryUrl != null)
				{
					webView.loadUrl(retryUrl);
				}
				else
				{
					webView.reload();
				}
			}
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Pauses the WebView and stops cookie syncing. Clearing resumed suppresses error dialogs until
	 * the next onResume.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		invokeWebViewMethod("onPause");
		
		CookieSyncManager.getInstance().stopSync();
		
		resumed = false;
	}
	
	/**
	 * Request code 1 matches the code GeoChromeClient uses. Location is allowed only if the
	 * results are non-empty and every entry is granted, so an interrupted request with empty
	 * results denies. The callback gets retain=false, so the answer is not remembered, and the
	 * pending fields are then cleared.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if ((requestCode == 1) && (geoCallback != null) && (geoOrigin != null)) {
            boolean allowed = false;
            if (grantResults.length > 0)
            {
                allowed = true;
                for (int result : grantResults)
                {
                    if (result != PackageManager.PERMISSION_GRANTED)
                    {
                        allowed = false;
                        break;
                    }
                }
            }
            
            geoCallback.invoke(geoOrigin, allowed, false);
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}
	
	/**
	 * Mirrors onPause: the WebView and cookie syncing resume, and error dialogs may show again.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		invokeWebViewMethod("onResume");
		
		CookieSyncManager.getInstance().startSync();
		
		resumed = true;
	}
	
	/**
	 * Stores the WebView back/forward history in the bundle; onCreate restores it when no
	 * navigation extra is given.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (webView != null)
		{
			webView.saveState(outState);
		}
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
	
	/**
	 * May run from onPageStarted before the menu exists, hence the null check; the spinner is then
	 * started later by onCreateOptionsMenu.
	 */
	protected final void startRefreshAnimation()
	{
		if (refreshItem != null)
		{
			MenuItemCompat.showLoading(refreshItem);
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	/**
	 * Handles page requests for more web database storage and for the device location.
	 */
	final class GeoChromeClient extends WebChromeClient {
		GeoChromeClient() {
		}
		
		@Override
		public void onExceededDatabaseQuota(final String url, String databaseIdentifier, final long quota, final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(2 * estimatedSize);
		}
		
		/**
		 * Denies at once when geolocation is disabled and allows at once when both permissions are
		 * already held. Otherwise it stores the request and asks the system, either directly or
		 * after an explanatory dialog.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if ((ContextCompat.checkSelfPermission(Html121126.this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(Html121126.this, locationPermissions[1]) == PackageManager.PERMISSION_GRANTED)) {
					callback.invoke(origin, true, false);
				} else {
					geoCallback = callback;
					geoOrigin = origin;
					// The rationale dialog is shown only when the system asks for one for either
					// permission; otherwise the request goes out straight away.
					if ((!ActivityCompat.shouldShowRequestPermissionRationale(Html121126.this, locationPermissions[0])) &&
					(!ActivityCompat.shouldShowRequestPermissionRationale(Html121126.this, locationPermissions[1]))) {
						ActivityCompat.requestPermissions(Html121126.this, locationPermissions, 1);
					} else {
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int button) {
                                                			// OK sends the permission request, whose answer
                                                			// arrives in onRequestPermissionsResult. Cancel,
                                                			// like dismissing the dialog, denies location for
                                                			// the stored origin immediately.
                                                			switch (button) {
                                                    				case DialogInterface.BUTTON_POSITIVE:
							                                 ActivityCompat.requestPermissions(Html121126.this, locationPermissions, 1);
                                                        			break;
									
									case DialogInterface.BUTTON_NEGATIVE:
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
						
						String message = getString(R.string.location_permission_request);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(Html121126.this);
						builder.setMessage(message);
						builder.setPositiveButton(android.R.string.ok, listener);
						builder.setNegativeButton(android.R.string.cancel, listener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
		
	}
	
	/**
	 * Keeps the refresh spinner and retryUrl in step with page loads, handles failed main-page
	 * loads, and decides for each navigation whether the WebView loads it or another app does.
	 */
	final class PageWebViewClient extends WebViewClient {
		
		PageWebViewClient() {
		}
		
		// Last URL loaded by webView, used to recover from invalid URIs.
		String lastUrl = "";              
		
		/**
	 	* Creates and launches an Intent for a Uri.
	 	* @param action The Intent action.
	 	* @param uri The Uri to be passed as Intent data.
	 	* @param toastStringResourceIfNoActivity String resource id for Toast text to be shown when no Activity is found to receive the intent.
	 	* @return true if the Intent was successfully started; false if not.
	 	*/
		private boolean launchUri(String action, Uri uri, int toastStringResourceIfNoActivity) {
			
			// Records the URL before launching so that a later about:blank navigation can replay
			// it. Any exception counts as failure; the toast appears only for a non-zero resource
			// id.
			this.lastUrl = uri.toString();
			
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception e) {
				if (toastStringResourceIfNoActivity != 0) {
					Toast.makeText(getApplicationContext(), toastStringResourceIfNoActivity, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			
			return true;
		}
		
		/**
		 * Builds the intent through IntentUtils.createIntent for the given scheme; any failure
		 * shows the fixed no-app toast and returns false.
		 */
		private boolean startExternalIntent(Uri uri, String scheme) {
			this.lastUrl = uri.toString();
			
			try {
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			
			return true;
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		/**
		 * Stops the spinner and flushes cookies. After about:blank the history is cleared, so
		 * going back cannot land on the blank error page.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) MenuItemCompat.hideLoading(refreshItem);
			
			CookieSyncManager.getInstance().sync();
			
			if (url.equals("about:blank"))
			{
				view.clearHistory();
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so that retryUrl keeps the real page after an error has
			// replaced it with a blank page.
			if (!url.equals("about:blank")) retryUrl = url;
			
			loading = true;
			startRefreshAnimation();
		}
		
		/**
		 * Reacts only when the failing URL is the tracked main page, so errors on other URLs are
		 * ignored. The content is replaced with about:blank, and a retry dialog is shown only
		 * while the activity is resumed and not finishing.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			if ((retryUrl != null) && retryUrl.equals(failingUrl)) {
				
				view.loadUrl("about:blank");
				
				if (resumed && (!isFinishing())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Html121126.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (retryUrl != null) {
								view.loadUrl(retryUrl);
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
		
		/**
		 * Forwards the error code and URL, with an empty description, to the older overload so
		 * that both callback forms share one handling path.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			
			int errorCode = error.getErrorCode();
			
			String failingUrl = request.getUrl().toString();
			
			onReceivedError(view, errorCode, "", failingUrl);
		}
		
		/**
		 * The renderer is gone, so the view is destroyed and the field nulled; the null checks
		 * elsewhere then skip their work. Returning true reports the crash as handled rather than
		 * letting the app be killed.
		 */
		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}
			
			return true;
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse response = super.shouldInterceptRequest(view, url);
			
			return response;
		}
		
		/**
		 * A null or empty URL is recorded and swallowed by returning true; anything else goes
		 * through routeUrl.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if ((url != null) && (!url.equals(""))) {
				return routeUrl(view, Uri.parse(url));
			} else {
				this.lastUrl = url;
			}
			
			return true;
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			
			Uri uri = request.getUrl();
			
			return routeUrl(view, uri);
		}
		
		/**
		 * Returns true when the URL was handled here and the WebView must not load it, or false to
		 * let the WebView load it. Schemes are tested in order: internal link, tel, sms/smsto
		 * (only while external schemes are disabled), mailto, geo, market and vnd.youtube, then
		 * the branch chosen by externalSchemesEnabled.
		 */
		private boolean routeUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			
			// Internal links open through IntentUtils; lastUrl is updated whether or not that
			// succeeds, and a failure adds a toast.
			if (UriUtils.isInternalLink(uri)) {
				if (IntentUtils.openInternalLink(Html121126.this, uri)) {
					this.lastUrl = uri.toString();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					this.lastUrl = uri.toString();
				}
				return true;
			} else if ("tel".equals(scheme)) {
				// tel URIs are normalised before being passed to buildUri. Both outcomes return
				// true, so the WebView never tries to load a tel URI itself.
				Uri intentUri = IntentFactory.buildUri(UriUtils.normalize(uri), 5432);
				if (launchUri(Intent.ACTION_DIAL, intentUri, R.string.dialer_not_available)) {
					return true;
				} else {
					return true;
				}
			} else if (!externalSchemesEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startExternalIntent(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(uri, 5418);
				if (launchUri(Intent.ACTION_VIEW, intentUri, R.string.no_email_clients_configured)) {
					return true;
				} else {
					return true;
				}
			} else if ("geo".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(uri, 5418);
				if (launchUri(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_map_location)) {
					return true;
				} else {
					return true;
				}
			} else if ("market".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(uri, 5432);
				if (launchUri(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_market_link)) {
					return true;
				} else {
					return true;
				}
			} else if ("vnd.youtube".equals(scheme)) {
				Uri intentUri = IntentFactory.buildUri(uri, 5383);
				if (launchUri(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_url)) {
					return true;
				} else {
					return true;
				}
			}
			
			// With external schemes enabled, web URIs load in the WebView and any other URI is
			// resolved through IntentFactory and opened in a browser. If an exception occurs, a
			// toast names the resolved target when there is one, otherwise the original URI.
			if (externalSchemesEnabled == true) {
				Uri targetUri = null;
				String targetUrl = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						this.lastUrl = url;
						return false;
					} else {
						targetUri = IntentFactory.resolveUri(uri);
						targetUrl = targetUri.toString();
						try {
							IntentUtils.openInBrowser(view.getContext(), targetUrl);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = targetUrl;
						return true;
					}
				} catch (Exception e) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else if (targetUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(targetUri)), Toast.LENGTH_SHORT).show();
						lastUrl = targetUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				}
			} else {
				// With external schemes disabled, the bundled webkit asset folder and ordinary
				// URLs load in the WebView, and about:blank triggers a replay of lastUrl.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(url)) {
					boolean shouldHandleError = false;
					Uri lastUri = Uri.parse(lastUrl);
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) ||
						    "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
						    "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
							shouldHandleError = true;
						}
					}
					if (shouldHandleError) {
						routeUrl(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				} else {
					lastUrl = url;
					return false;
				}
			}
		}
	}
}
