/*
 * Shows bundled HTML content in a WebView and decides where each link goes. ArchiveWebViewClient
 * lets web pages load in place, hands tel, sms, mailto, geo, market and vnd.youtube links to other
 * apps through intents, and swaps a failed page for about:blank with a retry dialog.
 * ArchiveChromeClient answers geolocation prompts. When runtime permission is needed, it parks the
 * WebView callback in pendingGeoCallback and pendingGeoOrigin until a dialog button or
 * onRequestPermissionsResult answers it. onCreate attaches both clients before the first load, and
 * onResume/onPause keep the WebView, cookie syncing and the resumed flag (which gates the error
 * dialog) in step with the activity.
 */
package com.jalvivik;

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
import android.annotation.TargetApi;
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

public class Html121139 extends AndromoActivity {
	/**
	 * Set in onCreate and nulled after the render process dies, which is why later users check it
	 * for null.
	 */
	WebView webView;
	
	/**
	 * Null until onCreateOptionsMenu runs; page events can arrive before that, so
	 * onCreateOptionsMenu replays the loading state from pageLoading.
	 */
	MenuItem refreshItem;
	
	/**
	 * Last non-blank URL whose load started; refresh and retry reload it, and showLoadError
	 * ignores failures for any other URL.
	 */
	private String currentUrl;
	
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	
	private final class ArchiveChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota,
			// leaving headroom before the next quota request.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// When geolocation is off, the origin is denied at once; the last argument false means
			// WebView does not remember the answer and will ask again.
			if (geolocationEnabled) {
				final boolean hasFine = android.support.v4.content.ContextCompat.checkSelfPermission(Html121139.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				final boolean hasCoarse = android.support.v4.content.ContextCompat.checkSelfPermission(Html121139.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				// Both fine and coarse permission must already be held to allow immediately;
				// otherwise the answer is deferred.
				if (hasFine && hasCoarse) {
					callback.invoke(origin, true, false);
				}
				else {
					// Kept for the dialog listeners and onRequestPermissionsResult; a second
					// prompt before the first is answered overwrites these.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// Requests directly unless the platform says a rationale should be shown, in
					// which case the dialog below explains first and OK triggers the same request.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121139.this, android.Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Html121139.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
						ActivityCompat.requestPermissions(Html121139.this, locationPermissions, REQUEST_PERMISSION_ACCESS_LOCATION);
					}
					else {
						String message = getString(R.string.location_permission_request);
						
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html121139.this, locationPermissions, REQUEST_PERMISSION_ACCESS_LOCATION);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						
						// Dismissing by back key or touching outside denies too, so the page's
						// geolocation request is answered rather than left waiting.
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						
						AlertDialog.Builder builder = new AlertDialog.Builder(Html121139.this);
						builder.setMessage(message);
						builder.setPositiveButton(android.R.string.ok, onClickListener);
						
						builder.setNegativeButton(android.R.string.cancel, onClickListener);
						
						builder.setOnCancelListener(onCancelListener);
						builder.create().show();
					}
				}
			}
			else {
				callback.invoke(origin, false, false);
			}
		}
	}
	private final class ArchiveWebViewClient extends WebViewClient {
		/**
		 * Last URL handled, including ones handed to other apps; the about:blank branch uses it to
		 * return from the error page.
		 */
		String lastUrl = "";
		
		/**
		 * Returns true when the navigation is consumed here, and false to let WebView load it. The
		 * checks run in order: internal link, app schemes, then external handling. This order
		 * means mailto, geo, market and vnd.youtube go to apps even when externalHandlingEnabled
		 * is set.
		 */
		private boolean handleUrlLoading(final WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();
			
			// Internal links are consumed even if opening fails; the user only gets a toast.
			if (UriUtils.isInternalLink(uri)) {
				if (!IntentUtils.openInternalLink(Html121139.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in without placing the call.
				startActivityForAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
				return true;			}
			else if (!externalHandlingEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (externalHandlingEnabled) {
				String browserUri = null;
				Uri fallbackUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}
					else {
						fallbackUri = IntentFactory.resolveUri(uri);
						browserUri = fallbackUri.toString();
						try {
							IntentUtils.openInBrowser(view.getContext(), browserUri);
						}
						catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = browserUri;
						return true;
					}
				}
				catch (Exception e) {}
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				}
				else if (fallbackUri != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
					lastUrl = browserUri;
					return true;
				}
				else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = url;
				return true;
			}
			else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url)) {
				// Leaving the blank error page: go back to the last URL, handing app schemes off again
				final Uri lastAppUri = Uri.parse(lastUrl);
				// Uses the scheme list from the branches above plus andromo. Such a URL is routed
				// through handleUrlLoading again, so it goes back to its app rather than being
				// loaded as a page.
				boolean lastHandledByApp = false;
				if (lastAppUri != null) {
					final String lastScheme = lastAppUri.getScheme();
					lastHandledByApp = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				
				if (lastHandledByApp) {
					handleUrlLoading(view, lastAppUri);
				}
				else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			// Every other URL is recorded and loaded by the WebView itself.
			lastUrl = url;
			return false;
		}
		
		/**
		 * Records lastUrl before starting so a later about:blank return can retry the hand-off.
		 * Any exception is caught, and the toast is skipped when the message id is 0. Callers here
		 * ignore the boolean result.
		 */
		private boolean startActivityForAction(String action, Uri uri, int noAppFoundMessageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
				if (noAppFoundMessageId != 0) {
					Toast.makeText(getApplicationContext(), noAppFoundMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
		/**
		 * Like startActivityForAction, but the intent comes from IntentUtils.createIntent with the
		 * scheme, and failure always shows the generic toast.
		 */
		private boolean startIntentForUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent i = IntentUtils.createIntent(uri, scheme);
				startActivity(i);
				return true;
			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Cleared so a menu created later does not show the spinner for a finished page.
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clearing history after the blank error page drops the whole back stack, so the back
			// key then reaches the activity instead of stepping through the blank page.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so currentUrl keeps the failed page for Retry and refresh.
			if (!url.equals("about:blank")) currentUrl = url;
			
			pageLoading = true;
			showLoadingIndicator();
		}
		
		private void showLoadError(final WebView view, String failingUrl) {
			if (currentUrl == null || !currentUrl.equals(failingUrl)) {
				return;
			}
			
			// The page is blanked even when no dialog can be shown; the dialog needs a resumed,
			// non-finishing activity to attach its window to.
			view.loadUrl("about:blank");
			if (resumed && !isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Html121139.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currentUrl != null) {
							// Reloads the failed page, which currentUrl still holds because
							// onPageStarted ignores about:blank.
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
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
			showLoadError(view, request.getUrl().toString());
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showLoadError(view, failingUrl);
		}
		
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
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
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlLoading(view, request.getUrl());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed and stored as lastUrl without loading anything.
			if (url != null && !url.equals("")) {
				return handleUrlLoading(view, Uri.parse(url));
			}
			else {
				lastUrl = url;
				return true;
			}
		}
	}
	
	/**
	 * True between onResume and onPause; showLoadError only shows its dialog while this is set.
	 */
	private boolean resumed;
	/**
	 * -1 marks "not yet resolved"; onCreate fills it from the theme once.
	 */
	int customWindowColor = -1;
	
	protected final void showLoadingIndicator() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
		}
	}
	
	private int pendingCode = -1;
	
	/**
	 * Requested together; onRequestPermissionsResult grants geolocation only when every entry
	 * comes back granted.
	 */
	static private String[] locationPermissions = {
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	private boolean externalHandlingEnabled = false;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	/**
	 * Drives all five zoom and viewport settings in onCreate together.
	 */
	private boolean zoomEnabled = true;
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121139_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() { return false; }
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() { return true; }
	
	/**
	 * Calls a no-argument WebView method by name through reflection; lookup and invocation
	 * failures are swallowed, and nothing happens when webView is null.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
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
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	@SuppressWarnings({"SetJavaScriptEnabled"})
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (customWindowColor == -1) {
			customWindowColor = ThemeResolver.resolveThemeId(this);
		}
		setToolbarTitle(R.string.Html121139_activity_title);
		
		// Must precede the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		// Both clients are attached before any loadUrl so the first navigation already passes
		// through them.
		webView.setWebChromeClient(new ArchiveChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView
				.setWebViewClient(new ArchiveWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed content and third-party cookies need API 21 settings, so they are set only
			// there.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Downloads are handed to an app that views the URL with the given MIME type, falling back
		// to a browser when none exists.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});
		
		String pageToLoad = "";
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			pageToLoad = launchIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}
		
		if (pageToLoad == null || pageToLoad.equals("")) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			}
			else {
				webView.loadUrl(getString(R.string.Html121139_webview_content));
			}
		}
		else {
			String assetUri = "file:///android_asset/Html121139".concat(pageToLoad);
			webView.loadUrl(assetUri);
		}
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// Replays a load that started before the menu existed.
		if (pageLoading) showLoadingIndicator();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own history and only leaves the activity when there is
		// nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// Prefers currentUrl because after an error the WebView shows about:blank,
					// which reload would just reload.
					if (currentUrl != null) {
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
		// Pauses the WebView and stops cookie syncing while the activity is not in front.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}
	
	private static final int REQUEST_PERMISSION_ACCESS_LOCATION = 1;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only handled when a geolocation answer is pending; other request codes go to the
		// superclass.
		if (requestCode == REQUEST_PERMISSION_ACCESS_LOCATION && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean granted = false;
			// An empty result array, as from an interrupted request, counts as denied; otherwise a
			// single non-granted entry denies, e.g. [GRANTED, DENIED] gives false.
			if (grantResults.length > 0) {
				granted = true;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			// Cleared so a later result cannot answer the same prompt twice.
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
		resumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saved WebView history is what onCreate restores when no page extra is given.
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
		// The layout must contain webView1 and contentAdLayout, which onCreate looks up by id.
		setContentView(R.layout.webview_main);
	}
}
