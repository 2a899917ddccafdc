package com.jalvivik;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public class Html121162 extends AndromoActivity {
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
	 * recognise the location request.
	 */
	private static final int PERMISSION_REQUEST_LOCATION = 1;

	WebView webView;
	MenuItem refreshItem;
	/**
	 * URL of the last page whose load started, except about:blank; refresh and the error dialog's
	 * Retry reload it, and handleLoadError compares failing URLs against it.
	 */
	private String reloadUrl;
	/**
	 * Both permissions are requested together, and onRequestPermissionsResult treats the request
	 * as granted only when every result is PERMISSION_GRANTED.
	 */
	private static final String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};
	private static final AndromoActivity.ParentChecker compatChecker = new AndromoActivity.ParentChecker();
	/**
	 * -1 marks the colour as unresolved; onCreate fills it from ThemeResolver only while it still
	 * holds -1.
	 */
	int themeColor = -1;
	private int initialIndex = -1;

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	// calls a no-argument WebView method by name, ignoring it if unavailable
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				// getMethod finds public methods, including inherited ones; webView is null after
				// onRenderProcessGone, so the guard above makes onPause and onResume skip the call
				// then, and exceptions thrown inside the invoked method are discarded as well.
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
			}
		}
	}

	@Override
	protected boolean isParentReachable() {
		return compatChecker.isParentReachable(this, "material");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
											long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the estimated size on every overflow regardless of currentQuota, e.g.
			// estimatedSize 5 MB gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// When geolocation is off, the else branch denies the origin without prompting, and
			// retain=false means the denial is not remembered.
			if (geolocationEnabled) {
				// location permission is already granted
				if ((android.support.v4.content.ContextCompat.checkSelfPermission(Html121162.this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) &&
						(android.support.v4.content.ContextCompat.checkSelfPermission(Html121162.this, Manifest.permission.ACCESS_COARSE_LOCATION)
								== PackageManager.PERMISSION_GRANTED)) {
					// retain=false makes WebView ask again the next time a page needs location, so
					// each prompt re-checks the runtime permissions.
					callback.invoke(origin, true, false);
				}

				// location permission is NOT granted
				else {

					// save new callback
					geoCallback = callback;
					// Only the latest prompt is kept; a second prompt before the result arrives
					// replaces these, and the result is delivered only to the newer callback.
					geoOrigin = origin;

					// check if permission is prohibited or first time request
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html121162.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Html121162.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// Rationale path: a dialog explains the need first, and OK triggers the
						// system request whose answer arrives in onRequestPermissionsResult.
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only positive and negative buttons are set on the dialog, so
								// these are the only values handled; dismissing by back or outside
								// touch goes to cancelListener instead.
								switch (which) {
									case Dialog.BUTTON_NEGATIVE:

										// prohibited - cancel geolocation request
										geoCallback.invoke(geoOrigin, false, false);
										break;

									case Dialog.BUTTON_POSITIVE:

										// prompt for permission
										ActivityCompat.requestPermissions(Html121162.this, locationPermissions,
												PERMISSION_REQUEST_LOCATION);
										break;
								}
							}
						};

						// listener for CANCEL button
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								// user cancel in dialog, same as NEGATIVE button - cancel geolocation request
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						// show dialog box to explain why we need location permission
						new android.support.v7.app.AlertDialog.Builder(Html121162.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					} else {

						// just request the permission
						ActivityCompat.requestPermissions(Html121162.this, locationPermissions,
								PERMISSION_REQUEST_LOCATION);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	final class LinkWebViewClient extends WebViewClient {
		/**
		 * Most recent URL this client handled or let through; the about:blank case in
		 * handleUrlScheme replays it.
		 */
		String lastUrl = "";

		private boolean startActionIntent(String action, Uri uri, int noAppMsgId) {
			// Recorded before trying, so the about:blank recovery can replay the URI; the caller's
			// return value is ignored, and the URL counts as handled even when no app opens it.
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception ex) {
				// Any exception from startActivity, such as no matching app, shows the given
				// message unless the id is 0, then returns false.
				if (noAppMsgId != 0) {
					Toast.makeText(getApplicationContext(), noAppMsgId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		private boolean launchUriIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				// The intent comes from IntentUtils.createIntent using the URI and its scheme; any
				// failure shows no_app_found_to_open_url.
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		private void handleLoadError(final WebView view, String failedUrl) {
			// Reacts only when the failing URL is the main page recorded in onPageStarted, so
			// errors for other URLs are ignored; loading about:blank replaces the error page, and
			// onPageFinished then clears history.
			if (reloadUrl != null && reloadUrl.equals(failedUrl)) {
				view.loadUrl("about:blank");
				// The dialog is shown only while the activity is resumed and not finishing, so no
				// window is opened over a paused or closing activity.
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Html121162.this);
					alertDialogBuilder.setTitle("No Internet connection");
					alertDialogBuilder.setMessage("Please check your connection and try again.");
					
					alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// reloadUrl is read at click time; since about:blank does not update
							// it, it still holds the failed page unless another page has started
							// since.
							if (reloadUrl != null) {
								view.loadUrl(reloadUrl);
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

		/**
		 * Returns true when the app dealt with the URI and the WebView must not load it, false to
		 * let the WebView load it. Checks run in fixed order and the first match wins, e.g. "tel:"
		 * goes to the dialer even when externalHandling is true.
		 */
		private boolean handleUrlScheme(WebView view, final Uri uri) {
			String scheme = uri.getScheme();
			String strUri = uri.toString();

			// handle Andromo Uri scheme
			if (UriUtils.isInternalLink(uri)) {
				if (!IntentUtils.openInternalLink(Html121162.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT)
							.show();
				}
				lastUrl = uri.toString();
				return true;
			}

			// handle Phone Uri scheme
			if ("tel".equals(scheme)) {
				// The number is normalised by UriUtils and passed through IntentFactory.buildUri;
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call.
				startActionIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432),
						R.string.dialer_not_available);
				return true;
			}

			// handle SMS Uri scheme
			if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUriIntent(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}

			// handle Email Uri scheme
			if ("mailto".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			}

			// handle Geo Location Uri scheme
			if ("geo".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			}

			// handle Play Store Uri scheme
			if ("market".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			}

			// handle Youtube Uri scheme
			if ("vnd.youtube".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}

			// general Uri scheme handling
			if (externalHandling) {
				Uri newUri = null;
				String newStrUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = strUri;
						return false;
					}
					newUri = IntentFactory.resolveUri(uri);
					newStrUri = newUri.toString();
					try {
						IntentUtils.openInBrowser(view.getContext(), newStrUri);
					} catch (ActivityNotFoundException noAppException) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = newStrUri;
					return true;
				} catch (Exception ex) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
								UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else {
						if (newUri != null) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT)
									.show();
							lastUrl = newStrUri;
							return true;
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				lastUrl = strUri;
				return true;
			}

			// special case
			if ("file:///android_asset/webkit/".equals(strUri)) {
				// Returning false lets the WebView load this asset URL itself without recording it
				// in lastUrl.
				return false;
			}

			// special cases to "about:blank"
			if ("about:blank".equalsIgnoreCase(strUri)) {
				// Navigation to about:blank replays lastUrl: if it used an intent-handled scheme
				// it is handled again, otherwise lastUrl is loaded, e.g. after "mailto:x" was
				// handled, an about:blank navigation reopens the mail intent.
				Uri oldUri = Uri.parse(lastUrl);
				boolean oldUrlMatch = false;
				if (oldUri != null) {
					String oldUrlScheme = oldUri.getScheme();
					// This scheme list mirrors the handlers above; a scheme added there must also
					// be added here to be replayed.
					if ("andromo".equals(oldUrlScheme) || "tel".equals(oldUrlScheme) ||
							"mailto".equals(oldUrlScheme) || "geo".equals(oldUrlScheme) ||
							"market".equals(oldUrlScheme) || "vnd.youtube".equals(oldUrlScheme) ||
							"sms".equals(oldUrlScheme) || "smsto".equals(oldUrlScheme)) {
						oldUrlMatch = true;
					}
				}
				if (oldUrlMatch) {
					// oldUri's scheme is one of those listed, so this nested call matches a
					// handler above and does not reach this branch again.
					handleUrlScheme(view, oldUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// not handled scheme 
			lastUrl = strUri;
			return false;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is reported as handled, so the WebView loads nothing, and it is
			// stored as lastUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			return handleUrlScheme(view, Uri.parse(url));
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24+ overload; both overloads funnel into handleUrlScheme so behaviour matches
			// across platform versions.
			return handleUrlScheme(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();

			final String failingUrl = request.getUrl().toString();
			// On this overload the failing request may be a subresource, but handleLoadError
			// reacts only when the URL equals reloadUrl.
			handleLoadError(view, failingUrl);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// The crashed WebView is unusable, so it is destroyed and the field nulled; returning
			// true tells the system the app dealt with the loss, and the null checks elsewhere
			// guard later use.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so the error placeholder does not replace the page that
			// refresh and Retry should reload.
			if (!url.equals("about:blank")) {
				reloadUrl = url;
			}
			// pageLoading lets onCreateOptionsMenu start the indicator when the menu is built
			// after loading began.
			pageLoading = true;
			updateRefreshAnimation();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
			}
			// Flushes cookies to storage after each finished page.
			CookieSyncManager.getInstance().sync();
			// Clears the whole back-forward list when the placeholder finishes, so onKeyDown's
			// canGoBack is then false and back leaves the screen.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}

	/**
	 * bind the correct layout XML to this activity
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121162_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initial values
		if (themeColor == -1) {
			themeColor = ThemeResolver.resolveThemeId(this);
		}
		setToolbarTitle(R.string.Html121162_activity_title);

		// external link handler	
		CookieSyncManager.createInstance(this);
		// Clients and settings are applied before any load so the first navigation already goes
		// through LinkWebViewClient and ChromeClient.
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new LinkWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path lies under the app's private data directory, built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookie settings exist only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoomEnabled drives all zoom and viewport settings together, while the on-screen zoom
		// buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// open download links in an external app
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
										long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});

		// get page load url
		String pageLocation = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			pageLocation = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}
		if (pageLocation != null && !pageLocation.equals("")) {
			pageLocation = "file:///android_asset/Html121162" + pageLocation;
			webView.loadUrl(pageLocation);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			String url = getString(R.string.Html121162_webview_content);
			webView.loadUrl(url);
		}

		// Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.CONTENT);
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept for updateRefreshAnimation and onPageFinished; it stays null until the menu is
		// built, which both check.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			updateRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
				// Reloading by URL returns to the last started page even when the WebView shows
				// about:blank after an error, where reload would repeat the blank page.
				if (reloadUrl != null) {
					webView.loadUrl(reloadUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back first walks the WebView history; only with no earlier page does default handling
		// close the screen.
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saved history is restored in onCreate only when no navigation extra is present.
			webView.saveState(outState);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		// Cleared after pausing the WebView and cookie sync, so handleLoadError shows no dialog
		// until onResume sets it again.
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pending geolocation prompt, set in ChromeClient only when permission is missing and cleared
	 * once the result is delivered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Gates both setGeolocationEnabled in onCreate and the prompt handling in ChromeClient.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	private boolean resumed;
	/**
	 * Switches handleUrlScheme between sending non-web links to a browser and its per-scheme
	 * handling.
	 */
	private boolean externalHandling = false;
	private boolean pageLoading = false;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// handle geolocation permission response
		if (requestCode == PERMISSION_REQUEST_LOCATION && geoCallback != null && geoOrigin != null) {

			// check each permission result
			boolean granted = true;
			// An empty result array, as when the request is interrupted, counts as denied;
			// [GRANTED, DENIED] also gives false since both permissions are needed.
			if (grantResults.length > 0) {
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			} else {
				granted = false;
			}

			// call geoCallback with request result
			geoCallback.invoke(geoOrigin, granted, false);
			// Cleared after invoking so a later result with this request code cannot answer the
			// same prompt twice.
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.CONTENT);
	}

	/**
	 * Shows the loading state on the refresh item; onPageFinished hides it again, and a null item
	 * is skipped until the menu exists.
	 */
	protected final void updateRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
		}
	}
}
