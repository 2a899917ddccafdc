/*
 * Shows bundled HTML pages, or a page named by the launching intent, in a WebView and sends links
 * with other schemes out to other apps. PageClient decides for each navigation whether the WebView
 * loads it or an intent handles it. It records the last requested URL in lastUrl and the last real
 * page in currentUrl, and offers a retry dialog when the current page fails. ChromeClient answers
 * page geolocation requests, parking the WebView callback in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult delivers the runtime permission outcome. The
 * lifecycle overrides pause and resume the WebView and cookie syncing, and save and restore its
 * history when the activity is recreated.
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

public class Html121115 extends AndromoActivity {
	/**
	 * Both location permissions are requested together under request code 1, the code
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
	/**
	 * URL of the last page whose load started, excluding about:blank; the retry dialog and the
	 * refresh item reload it.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; the connection error dialog is only shown while this is
	 * set.
	 */
	private boolean resumed;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it only in that case.
	 */
	int themeId = -1;
	private int requestCode = -1;
	/**
	 * When true, sms links skip their dedicated intent and unrecognized non-web URIs are resolved
	 * and opened in a browser instead of being loaded by the WebView.
	 */
	private boolean externalSchemeFallback = false;
	/**
	 * When false, every page geolocation request is refused at once and the WebView geolocation
	 * setting is left off.
	 */
	private boolean geolocationEnabled = false;
	WebView webView;
	MenuItem refreshItem;
	/**
	 * True between onPageStarted and onPageFinished, so a menu created mid-load can still show the
	 * loading state.
	 */
	private boolean pageLoading = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Together with pendingGeoOrigin, this holds a geolocation request while the asynchronous
	 * runtime permission dialog is open.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;



	final class PageClient extends WebViewClient {
		/**
		 * Starts empty; the about:blank branch of handleUrl replays this URL.
		 */
		String lastUrl = "";

		/**
		 * Acts only when the failing URL is the current page, so failed subresources such as
		 * images do not blank the page. Loading about:blank hides the WebView error page. The
		 * dialog is skipped when the activity is paused or finishing.
		 */
		private void showConnectionError(final WebView view, final String failingUrl) {
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121115.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// currentUrl is read when Retry is tapped; the blank page never
							// overwrites it because onPageStarted skips about:blank.
							if (currentUrl != null) {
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
					android.support.v7.app.AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}

		/**
		 * Records the URL before trying, then returns true if the activity starts; any exception,
		 * including no matching app, shows a toast and returns false.
		 */
		private boolean startIntentForUri(Uri uri, String scheme) {
			lastUrl = uri.toString();

			try {
				final Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * Follows the shouldOverrideUrlLoading contract: true means the URL was handled here and
		 * the WebView must not load it, false lets the WebView load it. Checks run in order:
		 * internal links, known schemes, the fallback branch, then the asset and blank pages. For
		 * example, "tel:123" opens the dialer and returns true, while an https link with the
		 * fallback off sets lastUrl and returns false.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// Internal links are consumed even when opening them fails, so the WebView never
			// navigates to them.
			if (UriUtils.isInternalLink(uri)) {
				if (!IntentUtils.openInternalLink(Html121115.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// Every scheme branch below returns true whether or not an app was found, so the
				// link is never loaded by the WebView.
				launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			if (!externalSchemeFallback && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}

			if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// Web URIs still go to the WebView; any other URI is resolved and opened in a browser.
			// A failure while resolving breaks out with fallbackUri still null, while a failure
			// while opening leaves it set, which selects the error text below.
			if (externalSchemeFallback) {
				Uri fallbackUri = null;
				String uriString = null;

				openFallback:
				{
					try {
						if (UriUtils.isWebUri(uri)) {
							lastUrl = urlString;
							return false;
						}

						fallbackUri = IntentFactory.resolveUri(uri);
						uriString = fallbackUri.toString();
					} catch (Exception e1) {
						break openFallback;
					}

					// A missing browser only shows a toast and still counts as handled; other
					// exceptions fall to the outer catch.
					try {
						try {
							IntentUtils.openInBrowser(view.getContext(), uriString);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}

						lastUrl = uriString;
						return true;
					} catch (Exception e2) {
						// fall through to the error message below
					}
				}

				Object[] args;
				// Web URIs are shown trimmed; a non-web URI that was resolved is reported by its
				// resolved form instead.
				if (UriUtils.isWebUri(uri)) {
					args = new Object[]{UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))};
				} else {
					if (fallbackUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
						lastUrl = uriString;
						return true;
					}

					args = new Object[]{UriUtils.toDisplayString(uri)};
				}

				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, args), Toast.LENGTH_SHORT).show();
				lastUrl = urlString;
				return true;
			}

			// This asset base URL is always left for the WebView to load.
			if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			}

			// The blank page is what showConnectionError loads, so navigating to it replays
			// lastUrl. Schemes this method sends to intents go back through handleUrl; anything
			// else is loaded directly.
			if ("about:blank".equalsIgnoreCase(urlString)) {
				// A blank page was loaded: retry the last requested URL, passing
				// external schemes back through this method.
				final Uri lastUri = Uri.parse(lastUrl);
				final String lastScheme = lastUri != null ? lastUri.getScheme() : null;

				final boolean handled = "andromo".equals(lastScheme)
						|| "tel".equals(lastScheme)
						|| "mailto".equals(lastScheme)
						|| "geo".equals(lastScheme)
						|| "market".equals(lastScheme)
						|| "vnd.youtube".equals(lastScheme)
						|| "sms".equals(lastScheme)
						|| "smsto".equals(lastScheme);

				if (handled) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}

				return true;
			}

			lastUrl = urlString;
			return false;
		}

		/**
		 * Records the URI, then starts the action; an errorMessage of 0 suppresses the toast when
		 * no app can handle it.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessage) {
			lastUrl = uri.toString();

			try {
				final Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessage != 0) {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
			}

			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading state and flushes cookies to storage once the page is done.
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
			}
			CookieSyncManager.getInstance().sync();

			// Dropping history after the blank placeholder loads means Back cannot step onto it or
			// the failed page.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is excluded so currentUrl keeps the failed page for Retry and refresh.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}

			pageLoading = true;
			refreshMenuItem();
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showConnectionError(view, failingUrl);
		}

		@TargetApi(android.os.Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// Both overloads pass the failing URL to showConnectionError, so the current-page rule
			// applies on every API level.
			showConnectionError(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// remove and destroy the webview when its render process is gone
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

		@TargetApi(android.os.Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is swallowed before parsing and never reaches handleUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			return handleUrl(view, Uri.parse(url));
		}
	};



	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, so an estimate of 5 MB gets a 10 MB quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Both fine and coarse permission must already be granted to allow the origin at once;
			// the last argument false means the grant is not remembered.
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121115.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Html121115.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// already have permissions for location requests
					// No need to show prompt dialog. Just allow requesting origin.
					callback.invoke(origin, true, false);
					return;
				}

				// From here the answer comes later, from the dialog buttons or
				// onRequestPermissionsResult, so the callback and origin are stored first.
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;

				// The rationale dialog is shown only when the system says an explanation is due;
				// otherwise permissions are requested directly.
				if (ActivityCompat.shouldShowRequestPermissionRationale(Html121115.this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Html121115.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					String message = getString(R.string.location_permission_request);

					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Html121115.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
							}
						}
					};

					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface dialog) {
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};

					android.support.v7.app.AlertDialog.Builder ad = new android.support.v7.app.AlertDialog.Builder(Html121115.this);
					ad.setMessage(message);
					ad.setPositiveButton(android.R.string.ok, listener);
					ad.setNegativeButton(android.R.string.cancel, listener);
					ad.setOnCancelListener(cancelListener);

					android.support.v7.app.AlertDialog dialog = ad.create();
					dialog.show();
				} else {
					ActivityCompat.requestPermissions(Html121115.this, locationPermissions, 1);
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	};



	/**
	 * Calls a no-argument WebView method by name; a missing method or a failed call is silently
	 * ignored, and nothing happens when webView is null.
	 */
	private void invokeWebViewMethod(final String name) {
		if (webView == null) {
			return;
		}

		try {
			final Method m = WebView.class.getMethod(name);
			m.invoke(webView);
		} catch (final NoSuchMethodException e) {
		} catch (final IllegalAccessException e) {
		} catch (final InvocationTargetException e) {
		}
	}

	/**
	 * Called from onPageStarted, and from onCreateOptionsMenu when the menu is created while a
	 * page is still loading.
	 */
	protected final void refreshMenuItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121115_activity_title);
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
		// Return the parent classes defined in a resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static helper with the "material" key.
		return activityHelper.isParentReachable(this, "material");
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

		if (themeId == -1) {
			themeId = ThemeResolver.resolveThemeId(this);
		}

		setToolbarTitle(R.string.Html121115_activity_title);

		// The cookie sync instance must exist before onResume, onPause and onPageFinished call
		// getInstance.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new PageClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// allow local storage in databases
		webView.getSettings().setDatabaseEnabled(true);
		// Database storage is placed in the app's private databases directory, built from the
		// package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		// allow DOM storage in web pages
		webView.getSettings().setDomStorageEnabled(true);

		// WebView Mixed Content [HTTP & HTTPS]
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed content mode and third-party cookie settings are applied only on Lollipop and
			// later.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}


		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Setting 'BuiltInZoomControls' to false disables the '+' and '-' zoom buttons
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// On-screen zoom buttons are always hidden, so when zoomEnabled is true zooming is by
		// pinch only.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		/**Download listener for webview files download**/
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				// A download is handed to any app that views its MIME type; if none exists, the
				// URL opens in a browser.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});

		final Intent intent = getIntent();
		String page = "";

		if (intent != null) {
			page = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}

		if (page != null && !page.equals("")) {
			String url = "file:///android_asset/Html121115" + page;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html121115_webview_content));
		}

		// onDelayedAdLoad repeats this same load into the same layout.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so page callbacks can switch the item between its loading and idle states.
		refreshItem = menu.findItem(R.id.refresh);

		if (pageLoading) {
			refreshMenuItem();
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
		// goBack on WebView if we can
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// currentUrl is preferred because after an error the WebView shows
					// about:blank, and reload() would only reload that blank page.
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

	@Override
	public void onPause() {
		super.onPause();

		// WebView.onPause() is called by reflection
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		// Clearing this stops the connection error dialog from appearing while the activity is
		// paused.
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		// Only a result for code 1 with a pending request is handled here. Permission counts as
		// granted only if the array is non-empty and every entry is granted, so fine granted with
		// coarse denied gives false. The pending pair is cleared afterwards so a later result
		// cannot reuse it.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean permissionGranted = false;

			if (grantResults.length > 0) {
				permissionGranted = true;

				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						permissionGranted = false;
						break;
					}
				}
			}

			pendingGeoCallback.invoke(pendingGeoOrigin, permissionGranted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// WebView.onResume() is called by reflection
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// The saved history is restored in onCreate when no page extra is given.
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
		// This layout must provide webView1 and contentAdLayout, which onCreate looks up.
		setContentView(R.layout.webview_main);
	}
}
