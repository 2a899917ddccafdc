/*
 * Shows web content in a WebView inside a toolbar activity and decides, link by link, whether the
 * WebView loads a URL or another app handles it. onCreate configures the WebView, attaches
 * ArchiveWebViewClient and ArchiveChromeClient, and loads the first page from an intent extra,
 * saved state or a string resource. The client tracks currentUrl and pageLoading, which drive the
 * refresh spinner, the refresh action and the connection-error dialog. A geolocation prompt that
 * needs runtime permission is held in geoCallback and geoOrigin until onRequestPermissionsResult
 * answers it under request code 1.
 */
package com.jalvivik;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Html121147 extends AndromoActivity {
	WebView webView;
	MenuItem refreshMenuItem;
	/**
	 * Set true in onResume and false in onPause; the error dialog is only shown while this is
	 * true.
	 */
	private boolean resumed;
	/**
	 * Last non-blank URL a page started loading; refresh, the error check and the Retry button all
	 * use it.
	 */
	private String currentUrl;

	/**
	 * -1 means not yet resolved; onCreate fills it from the theme only in that case.
	 */
	int navigationMode = -1;
	private int lastOption = -1;
	/**
	 * Selects between the two link-routing modes at the end of handleUrl; with false, sms/smsto
	 * links get their own branch and other links load in the WebView.
	 */
	private boolean externalSchemeHandling = false;
	private boolean pageLoading = false;
	/**
	 * When false, every geolocation prompt is denied at once and the WebView setting is never
	 * switched on.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Pending geolocation answer from the page; kept until the permission result or the rationale
	 * dialog settles it.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Both location permissions are requested together, always with request code 1.
	 */
	private static String[] permissionList = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	final class ArchiveWebViewClient extends WebViewClient {
		/**
		 * URL most recently dispatched by handleUrl; read back when the WebView is sent to
		 * about:blank so that link can be dispatched again.
		 */
		String lastUrl = "";

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed so the WebView loads nothing.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			return handleUrl(view, Uri.parse(url));
		}

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24+ callback; routes the request URL through the same handleUrl as the older
			// string overload.
			Uri hintUri = request.getUrl();
			return handleUrl(view, hintUri);
		}

		/**
		 * Starts an intent built for the scheme; returns true if an activity started, false after
		 * showing a toast. The caller ignores the result and consumes the link either way.
		 */
		private boolean openWithApp(Uri requestUri, String scheme) {
			lastUrl = requestUri.toString();

			try {
				Intent intent = IntentUtils.createIntent(requestUri, scheme);
				
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Fires the given action on the URI; a fallbackStringId of 0 suppresses the failure toast.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int fallbackStringId) {
			lastUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);
				
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (fallbackStringId != 0) {
					Toast.makeText(getApplicationContext(), fallbackStringId, Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		}

		/**
		 * Returns true when the link is consumed (the WebView does not load it) and false to let
		 * the WebView load it. Checks run in order: internal link, tel, sms/smsto, mailto, geo,
		 * market, vnd.youtube, then the mode-specific branch.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String sourceUrl = uri.toString();

			// Internal links never load in the WebView, even when opening them fails.
			if (UriUtils.isInternalLink(uri)) {
				if (!IntentUtils.openInternalLink(Html121147.this, uri)){
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}

			// tel
			if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call; tel is consumed in both modes.
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			// sms / smsto
			if (!externalSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openWithApp(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}

			// mailto
			if ("mailto".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}

			// geo
			if ("geo".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			// market
			if ("market".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}

			// youtube
			if ("vnd.youtube".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			if (externalSchemeHandling) {
				Uri uriForExternalOpen = null;
				String augmentedUrl = null;

				try {
					// In external mode, web URIs stay in the WebView; everything else is resolved
					// and handed to a browser.
					if (UriUtils.isWebUri(uri)){
						lastUrl = sourceUrl;
						return false;
					}

					uriForExternalOpen = IntentFactory.resolveUri(uri);
					augmentedUrl = uriForExternalOpen.toString();

					// A missing browser only shows a toast; the link still counts as consumed.
					try {
						IntentUtils.openInBrowser(view.getContext(), augmentedUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					
					lastUrl = augmentedUrl;
					return true;
				} catch (Exception e) {
					if (UriUtils.isWebUri(uri)){
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else if (uriForExternalOpen != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uriForExternalOpen)), Toast.LENGTH_SHORT).show();
						lastUrl = augmentedUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}

					lastUrl = sourceUrl;
					return true;
				}
			}
			else {
				// The asset webkit page loads normally and is not recorded in lastUrl.
				if ("file:///android_asset/webkit/".equals(sourceUrl)) {
					return false;
				}
				else if ("about:blank".equalsIgnoreCase(sourceUrl)) {
					// re-dispatch the last URL, which was replaced by about:blank
					Uri augmentedUri = Uri.parse(lastUrl);
					boolean specialHandling = false;

					if (augmentedUri != null) {
						String augmentedScheme = augmentedUri.getScheme();
						specialHandling = "andromo".equals(augmentedScheme) || "tel".equals(augmentedScheme) || "mailto".equals(augmentedScheme) ||
								"geo".equals(augmentedScheme) || "market".equals(augmentedScheme) || "vnd.youtube".equals(augmentedScheme) ||
								"sms".equals(augmentedScheme) || "smsto".equals(augmentedScheme);
					}
					
					if (specialHandling)
					{
						handleUrl(view, augmentedUri);
					}
					else {
						view.loadUrl(lastUrl);
					}

					return true;
				}
			}

			// Default case: record the URL and let the WebView load it.
			lastUrl = sourceUrl;
			return false;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both error callbacks funnel here; only the failing URL is used.
			showErrorDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// The description is passed as empty because the shared handler ignores it.
			onReceivedError(view, error.getErrorCode(), "", request.getUrl().toString());
		}

		private void showErrorDialog(final WebView view, String failingUrl) {
			// Only a failure of the main page (matching currentUrl) reacts; failed subresources
			// are ignored. Loading about:blank hides the browser error page, and onPageStarted
			// skips about:blank, so currentUrl still holds the failed URL for Retry.
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");

				// The dialog is skipped while paused or finishing, since there is no foreground
				// window to attach it to.
				if (resumed) {
					if (!isFinishing()) {
						android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Html121147.this);

						alertDialogBuilder.setTitle("No Internet connection");
						alertDialogBuilder.setMessage("Please check your connection and try again.");
						alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (currentUrl != null) {
									view.loadUrl(currentUrl);
								}
							}
						});
						alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialogBuilder.create().show();
					}
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is excluded so the error-page swap does not overwrite the URL to retry.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}

			pageLoading = true;
			startRefreshAnimation();
		}

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			pageLoading = false;
			if (refreshMenuItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
			}
			// Pushes cookies to storage after each page finishes.
			CookieSyncManager.getInstance().sync();

			// Once the blank error page finishes, history is cleared, so Back cannot land on the
			// blank page or the failed entry.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail){
			// Dropping the field makes the null checks in the menu, key, lifecycle and save-state
			// code skip the dead view. Returning true keeps the app process alive.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}

			return true;
		}
	}

	final class ArchiveChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Three outcomes: disabled means deny, both permissions already granted means allow,
			// otherwise ask the user.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
			}
			else if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121147.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Html121147.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
			}
			else {
				geoCallback = callback;
				geoOrigin = origin;

				// With no rationale needed, the system dialog is requested directly; otherwise an
				// explanation dialog comes first and its buttons choose between requesting and
				// denying.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121147.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(Html121147.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					ActivityCompat.requestPermissions(Html121147.this, permissionList, 1);
					return;
				}

				final DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Html121147.this, permissionList, 1);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								geoCallback.invoke(geoOrigin, false, false);
								break;
						}
					}
				};

				android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Html121147.this);

				alertDialogBuilder.setMessage(getString(R.string.location_permission_request))
						.setPositiveButton(android.R.string.ok, alertListener)
						.setNegativeButton(android.R.string.cancel, alertListener)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the explanation dialog counts as a denial.
								geoCallback.invoke(geoOrigin, false, false);
							}
						})
						.create()
						.show();
			}
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
		                                    long estimatedSize, long totalUsedQuota,
		                                    WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, ignoring the current quota.
			quotaUpdater.updateQuota(2 * estimatedSize);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121147_activity_title);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	/**
	 * Shared by every instance of this activity.
	 */
	private static ParentChecker parentChecker = new ParentChecker();
	
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (navigationMode == -1) {
			navigationMode = ThemeResolver.resolveThemeId(this);
		}

		setToolbarTitle(R.string.Html121147_activity_title);

		// Must exist before the sync calls in onResume, onPause and onPageFinished.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ArchiveChromeClient());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new ArchiveWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Mixed-content mode and third-party cookies are set only on API 21+.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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

		// Downloads are handed to any app that views the MIME type; if none exists, the URL goes
		// to a browser instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});

		String prevPage = "";
		Intent intent = this.getIntent();

		if (intent != null) {
			prevPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}

		if (prevPage != null && !prevPage.equals("")) {
			String url = "file:///android_asset/Html121147" + prevPage;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			String initialUrl = getString(R.string.Html121147_webview_content);
			webView.loadUrl(initialUrl);
		}
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		// The menu may be built after a page has already started loading, so the spinner is
		// reapplied from pageLoading.
		refreshMenuItem = menu.findItem(R.id.refresh);

		if (pageLoading) {
			startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// currentUrl is preferred because after an error the WebView shows
					// about:blank, and reload would only reload the blank page.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks WebView history first; once history is empty, the activity handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Calls a no-argument WebView method by name through reflection.
	@SuppressWarnings("deprecation")
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				// If the method is absent or throws, the call does nothing.
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		// Cleared last so an error arriving after the pause shows no dialog.
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Without a pending geolocation prompt, the result goes to the superclass.
				if (geoCallback == null || geoOrigin == null) {
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					return;
				}

				boolean hasAllPermissions = true;

				// An empty result array, as from an interrupted request, counts as denied.
				if (grantResults.length > 0) {
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							hasAllPermissions = false;
							break;
						}
					}
				}
				else {
					hasAllPermissions = false;
				}

				geoCallback.invoke(geoOrigin, hasAllPermissions, false);
				// Cleared so a later result cannot answer the same prompt twice.
				geoCallback = null;
				geoOrigin = null;
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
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
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Restored by onCreate only when no navigation extra is present.
			webView.saveState(outState);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// Loads the content ad into the same layout onCreate uses.
		AdLoader.loadAd(this, layout, AdConfig.CONTENT);
	}

	/**
	 * No effect until onCreateOptionsMenu has stored the refresh item.
	 */
	protected final void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
		}
	}
}
