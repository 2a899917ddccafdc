/*
 * Hosts a WebView screen that loads a bundled asset page named by an intent extra, a saved WebView
 * state, or a default URL from a string resource, and sends every navigation through
 * PageWebViewClient. Page start and finish callbacks keep pageLoading and currentUrl in step with
 * the toolbar refresh item, which shows a loading indicator while a page loads. Links with schemes
 * such as tel, sms, mailto, geo and market are turned into intents for other apps, while ordinary
 * links load in place. Geolocation prompts from pages are answered at once or after a runtime
 * permission request, whose result comes back in onRequestPermissionsResult under request code 1.
 * Lifecycle callbacks pause and resume the WebView and cookie syncing.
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

public class Html121146 extends AndromoActivity {
	/**
	 * Static, so it is shared by every instance of this screen; isParentReachable passes it the
	 * "material" key.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	private int savedState = -1;
	/**
	 * Fine and coarse location are always requested together under request code 1, which
	 * onRequestPermissionsResult matches on.
	 */
	private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * While false, its starting value, sms and smsto links go through startActivityForUri and web
	 * links load inside the WebView; while true, non-web links are resolved and opened in a
	 * browser instead.
	 */
	private boolean externalHandling = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it because the
	 * menu can be built after a load has already started.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the answer to page prompts; while
	 * false every origin is denied without asking.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Together with geoOrigin, holds a pending page geolocation request while the rationale dialog
	 * or system permission request is open; both are cleared once it is answered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Last non-blank URL that began loading; refresh reloads it, and the retry dialog compares
	 * failures against it.
	 */
	private String currentUrl;
	/**
	 * True only between onResume and onPause; the retry dialog is shown only while it is true.
	 */
	private boolean resumed;

	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 means the theme has not been resolved yet for this instance.
	 */
	int themeStyle = -1;

	// Calls a no-argument WebView method by name, ignoring failures.
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only public methods, inherited ones included; any lookup or
				// invocation failure is swallowed, so the call is simply skipped.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// ignore
			} catch (IllegalAccessException e) {
				// ignore
			} catch (InvocationTargetException e) {
				// ignore
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121146_activity_title);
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
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (themeStyle == -1) {
			themeStyle = ThemeResolver.resolveThemeId(this);
		}

		setToolbarTitle(R.string.Html121146_activity_title);

		// The sync manager must exist before onPause, onResume and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeWebViewClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookies are set only on API 21 and up, where these
		// calls exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// All zoom settings follow zoomEnabled, while the on-screen zoom buttons stay hidden, so
		// pinch zoom works without them.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads go to an app that handles the MIME type; if none exists, the URL is
				// handed to IntentUtils.openInBrowser instead.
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

		// getStringExtra returns null when the extra is missing, which is why the check below
		// tests for null as well as empty.
		String navigationPage = "";
		Intent theIntent = getIntent();
		if (theIntent != null) {
			navigationPage = theIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals("")) {
			String navUrl = "file:///android_asset/Html121146" + navigationPage;
			webView.loadUrl(navUrl);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html121146_webview_content));
		}
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so page callbacks can toggle its loading indicator; it stays null until the menu
		// exists, hence the null checks elsewhere.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			startLoadingIndicator();
		}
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
		// Back first steps through WebView history and falls through to the default handling only
		// when there is no history or the WebView was destroyed after a renderer crash.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
				// Loading currentUrl instead of calling reload matters after an error: the WebView
				// then shows about:blank, and reload would only reload the blank page.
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
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a code-1 result with a pending callback is handled here; anything else goes to the
		// superclass.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean allGranted = true;
			// An empty result array, which happens when the request is interrupted, counts as
			// denial, and one denied permission denies the origin; the final false tells WebView
			// not to retain the decision.
			if (grantResults.length > 0) {
				for (int perm : grantResults) {
					if (perm != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			} else {
				allGranted = false;
			}
			geoCallback.invoke(geoOrigin, allGranted, false);
			// Cleared so a later result cannot answer a request that was already settled.
			geoCallback = null;
			geoOrigin = null;
		} else {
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
			// Stores the WebView back/forward state, which onCreate restores only when no
			// navigation page extra is present.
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

	final class ChromeWebViewClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// The origin is allowed at once only when both fine and coarse location are
				// already granted.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121146.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Html121146.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					geoCallback = callback;
					geoOrigin = origin;
					// A rationale dialog appears when the system reports that the user declined
					// before: OK starts the request, while Cancel or dismissing the dialog denies
					// the origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html121146.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Html121146.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html121146.this, locationPermissions, 1);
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
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121146.this);
						builder.setMessage(message);
						builder.setPositiveButton(android.R.string.ok, listener);
						builder.setNegativeButton(android.R.string.cancel, listener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();
					} else {
						// No rationale is needed, so the system permission request is made
						// directly.
						ActivityCompat.requestPermissions(Html121146.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	final class PageWebViewClient extends WebViewClient {
		/**
		 * Last URL this client acted on; a later navigation to about:blank replays it.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
			}

			// Cookies are flushed to storage after every finished page.
			CookieSyncManager.getInstance().sync();

			// showRetryDialog loads about:blank as a placeholder after an error; clearing history
			// once it finishes empties the back stack, so Back then leaves the screen.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so currentUrl keeps the failed page for refresh and retry.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			startLoadingIndicator();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
			// Older-API callback; the API 23 variant below goes the same way through
			// showRetryDialog.
			showRetryDialog(view, failingUrl);
		}


		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();

			showRetryDialog(view, request.getUrl().toString());
		}

		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// A WebView whose renderer has crashed cannot be reused, so it is destroyed and
			// nulled, and the null checks in the activity then skip it. Returning true tells the
			// system the crash is handled so the app is not killed.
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
			// The request-based variant on newer APIs; both variants funnel into handleUrl.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String sURL) {
			// A null or empty URL is cancelled by returning true, and lastUrl records it.
			if (sURL == null || sURL.equals("")) {
				lastUrl = sURL;
				return true;
			}

			return handleUrl(view, Uri.parse(sURL));
		}

		/**
		 * Returns true when the WebView must not load the URL itself and false to let it load.
		 * Checks run in a fixed order: internal links, then tel, sms, mailto, geo, market and
		 * vnd.youtube, then either external or in-place handling.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			// Internal links are always consumed; a toast appears only when IntentUtils cannot
			// open them.
			if (UriUtils.isInternalLink(uri)) {
				if (!IntentUtils.openInternalLink(Html121146.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();

				return true;
			}

			if ("tel".equals(scheme)) {
				// Phone numbers are normalized before the dialer intent is built.
				startActivityWithAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startActivityForUri(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}

			if ("mailto".equals(scheme)) {
				startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)) {
				startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// In external mode web URIs still load in the WebView, while any other URI is resolved
			// and handed to a browser.
			if (externalHandling) {
				Uri newUri = null;
				String newUrl = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;

						return false;
					} else {
						newUri = IntentFactory.resolveUri(uri);
						newUrl = newUri.toString();

						try {
							IntentUtils.openInBrowser(view.getContext(), newUrl);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}

						lastUrl = newUrl;

						return true;
					}
				} catch (Exception e) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else if (newUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();

						lastUrl = newUrl;

						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
				}

				lastUrl = url;

				return true;
			} else {
				// The asset webkit URL loads in place without updating lastUrl.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				}

				// A navigation to about:blank replays lastUrl. When its scheme is one handled
				// above, handleUrl dispatches it again, so a lastUrl of "tel:123" opens the dialer
				// again; otherwise it is loaded in the WebView.
				if ("about:blank".equalsIgnoreCase(url)) {
					// restore last url
					Uri lastUri = Uri.parse(lastUrl);
					boolean isHandled = false;

					if (lastUri != null) {
						String sch = lastUri.getScheme();
						isHandled = "andromo".equals(sch) || "tel".equals(sch) || "mailto".equals(sch) || "geo".equals(sch)
								|| "market".equals(sch) || "vnd.youtube".equals(sch) || "sms".equals(sch) || "smsto".equals(sch);
					}

					if (isHandled) {
						handleUrl(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}
				} else {
					lastUrl = url;
					return false;
				}
			}

			// Reached only after an about:blank replay, so the blank navigation itself is
			// cancelled.
			return true;
		}

		// Replaces the failed main page with a blank one and offers to retry it.
		private void showRetryDialog(final WebView view, String failUrl) {
			// Only a failure of the main page, the one matching currentUrl, reacts; failed
			// subresources are ignored. Loading about:blank replaces the WebView's own error page.
			if (currentUrl != null && currentUrl.equals(failUrl)) {

				view.loadUrl("about:blank");

				// No dialog is shown while the activity is paused or finishing.
				if (resumed && !isFinishing()) {

					String title = "No Internet connection";
					String message = "Please check your connection and try again.";

					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121146.this);
					builder.setTitle(title);
					builder.setMessage(message);
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								// Because onPageStarted ignores about:blank, currentUrl still
								// holds the failed URL here.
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
					android.support.v7.app.AlertDialog dlg = builder.create();
					dlg.show();
				}
			}
		}

		private boolean startActivityForUri(Uri uri, String scheme) {
			// lastUrl is set before launching, so a later about:blank replay can send the same
			// link again.
			lastUrl = uri.toString();

			try {
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);

				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();

				return false;
			}
		}

		/**
		 * A message resource of 0 suppresses the toast; handleUrl ignores the boolean result and
		 * consumes the link either way.
		 */
		private boolean startActivityWithAction(String action, Uri uri, int errorMessageRes) {
			lastUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);

				return true;
			} catch (Exception e) {
				if (errorMessageRes != 0) {
					Toast.makeText(getApplicationContext(), errorMessageRes, Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		}

	}

	/**
	 * Does nothing until the menu exists, which is why onCreateOptionsMenu calls it again when a
	 * load is already in progress.
	 */
	protected final void startLoadingIndicator() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
		}
	}
}
