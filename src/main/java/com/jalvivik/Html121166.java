/*
 * Shows bundled HTML pages in a WebView inside a toolbar activity that also has a refresh menu
 * item and a content ad. onCreate configures the WebView and picks the first page from an intent
 * extra, saved state or a string resource. LinkWebViewClient decides for each link whether the
 * WebView loads it or another app opens it. It records the last decided link and the current page,
 * so an error can blank the view and offer a retry, and a later about:blank navigation can replay
 * the link. WebChromeHandler keeps a pending geolocation callback until onRequestPermissionsResult
 * answers it. The lifecycle methods pause and resume the WebView and cookie syncing.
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

public class Html121166 extends AndromoActivity {
	/**
	 * Shared by every instance; isParentReachable delegates to it with this activity and the
	 * literal "material".
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker(); 
	/**
	 * -1 means no theme has been resolved yet; onCreate fills it once from ThemeResolver.
	 */
	int themeId = -1;
	WebView webView;
	/**
	 * Assigned in onCreateOptionsMenu and null until then, so every use checks it for null first.
	 */
	MenuItem refreshItem;
	/**
	 * True between onResume and onPause; the retry dialog is built only while this holds.
	 */
	private boolean resumed;
	private int pageIndex = -1;
	/**
	 * While this is false, sms and smsto links go through launchActivityForUri, and non-web links
	 * skip the browser branch and reach the later checks.
	 */
	private boolean handleIntentsExternally = false;
	/**
	 * Set when a page starts and cleared when it finishes; onCreateOptionsMenu reads it to restore
	 * the loading indicator if the menu is built mid-load.
	 */
	private boolean loadingPage = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the permission prompt in
	 * WebChromeHandler.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;
	private static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 1;
	/**
	 * Requested as a pair; location is granted only when every returned result is granted.
	 */
	private static String[] LOCATION_PERMISSIONS = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
	};
	/**
	 * The last URL other than about:blank that began loading. Refresh and retry reload it, and an
	 * error reacts only when its URL matches this one.
	 */
	private String currentUrl;
	/**
	 * Held with geoOrigin while a runtime permission request is pending; both are cleared once the
	 * answer is delivered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Sends every navigation through handleUrlOverride and keeps lastUrl, the most recent link it
	 * acted on, so an about:blank load can replay it.
	 */
	final class LinkWebViewClient extends WebViewClient {
		String lastUrl = "";

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri url = request.getUrl();
			return handleUrlOverride(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			 // A null or empty URL is recorded and consumed by returning true, so the WebView does
			 // not load it.
			 if (urlString != null && !urlString.equals("")) {
				 Uri url = Uri.parse(urlString);
				 return handleUrlOverride(view, url);
			 } else {
				 lastUrl = urlString;
			 }
			 return true;
		}

		/**
		 * Returns true when the link was handled here (another app, a toast or a replay) and false
		 * when the WebView should load it itself. Branches are tested in order, so a tel link is
		 * always dialled and the handleIntentsExternally branch only sees schemes not matched
		 * above it.
		 */
		private boolean handleUrlOverride(WebView view, Uri url) {
			final String scheme = url.getScheme();
			final String urlString = url.toString();

			// Internal links open through IntentUtils; if that fails a toast shows the link, but
			// the link is still consumed.
			if (UriUtils.isInternalLink(url)) {
				if (!IntentUtils.openInternalLink(Html121166.this, url)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = url.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// The tel Uri is normalized before the dial Uri is built; with no dialer,
				// launchIntent shows the dialer message.
				launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(url), 5432), R.string.dialer_not_available);
				return true;
			} else if (("sms".equals(scheme) || "smsto".equals(scheme)) && !handleIntentsExternally) {
				launchActivityForUri(IntentFactory.buildUri(url, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(url, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(url, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(url, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(url, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (handleIntentsExternally) {
				Uri externalUrl = null;
				String externalUrlString = null;
				try {
					if (!UriUtils.isWebUri(url)) {
						externalUrl = IntentFactory.resolveUri(url);
						externalUrlString = externalUrl.toString();
						try {
							IntentUtils.openInBrowser(view.getContext(), externalUrlString);
						} catch (ActivityNotFoundException anf) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = externalUrlString;
						return true;
					} else {
						lastUrl = urlString;
						return false;
					}
				} catch (Exception ex) { }
				// Opening the link failed: tell the user which link could not be opened
				if (UriUtils.isWebUri(url)) {
					// A web link is shown trimmed; a resolved external link is shown in its
					// resolved form and becomes lastUrl.
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
				} else if (externalUrl != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUrl)), Toast.LENGTH_SHORT).show();
					lastUrl = externalUrlString;
					return true;
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = urlString;
				return true;
			} else if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(urlString)) {
				// Retry the last link if it was one handled by another app, otherwise reload it in the WebView
				boolean lastUrlWasInvalidScheme = false;

				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					// Example: after a mailto link, lastUrl holds the mailto Uri, so an
					// about:blank load re-runs handleUrlOverride and reopens the mail app instead
					// of loading the link in the page.
					lastUrlWasInvalidScheme = 
							"andromo".equals(lastScheme) ||
							"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) ||
							"smsto".equals(lastScheme);
				}
				if (lastUrlWasInvalidScheme) {
					handleUrlOverride(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			} else {
				// Any other URL is recorded and left to the WebView.
				lastUrl = urlString;
				return false;
			}
		}

		/**
		 * lastUrl is recorded before trying, so an about:blank replay can retry the link; a toast
		 * and false follow if building or starting the intent throws.
		 */
		private boolean launchActivityForUri(Uri uri, String schemeName) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentUtils.createIntent(uri, schemeName);
				startActivity(intent);
			} catch (Exception exc) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		@Override 
		public void onPageStarted(WebView view, String urlString, Bitmap icon) {
			// about:blank is skipped so currentUrl keeps naming the real page after the error path
			// blanks the view; retry and refresh rely on that.
			if (!urlString.equals("about:blank")) {
				currentUrl = urlString;
			}
			loadingPage = true;
			refreshMenuItem();
		}

		@Override
		public void onPageFinished(WebView view, String urlString) {
			loadingPage = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);	
			}
			// Syncs cookies after each finished page.
			CookieSyncManager.getInstance().sync();
			// Once the error path has shown about:blank, history is cleared, so canGoBack in
			// onKeyDown is false and the back key leaves the activity instead of returning to the
			// failed page.
			if (urlString.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
			return super.shouldInterceptRequest(view, urlString);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showRetryDialogOnError(view, failingUrl);
		}

		/**
		 * Only a failure of the page in currentUrl reacts; failing subresources are ignored. The
		 * view is blanked first, and the dialog is built only for a resumed activity that is not
		 * finishing.
		 */
		private void showRetryDialogOnError(final WebView view, String failingUrl) {
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");

				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121166.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						// Retry reloads currentUrl, which still names the failed page because
						// onPageStarted ignores about:blank.
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();

			// Same handling as the older overload, keyed by the request URL as a string.
			showRetryDialogOnError(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroys and drops the WebView once its renderer is gone; returning true reports the
			// loss as handled. Later code checks webView for null before using it.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}

			return true;
		}

		/**
		 * An errorMessage of 0 suppresses the toast; lastUrl holds the Uri whether or not the
		 * launch succeeds.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessage) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception e) {
				if (errorMessage != 0) {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			return true;
		}
	}

	final class WebChromeHandler extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Example: a site estimating 5 MB is given a 10 MB quota.
			quotaUpdater.updateQuota(2 * estimatedSize);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// With geolocation disabled the origin is denied at once; if both location permissions
			// are held it is allowed without being retained; otherwise the callback and origin are
			// stored until the user or the system answers.
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121166.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Html121166.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					geoCallback = callback;
					geoOrigin = origin;

					// When the system asks for a rationale, a dialog comes first: OK requests the
					// permissions, while Cancel or dismissing denies the stored origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							Html121166.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(
									Html121166.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String rationale = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Html121166.this, LOCATION_PERMISSIONS, Html121166.PERMISSIONS_REQUEST_ACCESS_LOCATION);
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

						new android.support.v7.app.AlertDialog.Builder(Html121166.this)
								.setMessage(rationale)
								.setPositiveButton(android.R.string.ok, dialogListener)
								.setNegativeButton(android.R.string.cancel, dialogListener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					} else {
						ActivityCompat.requestPermissions(
								Html121166.this, LOCATION_PERMISSIONS, Html121166.PERMISSIONS_REQUEST_ACCESS_LOCATION);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection; a missing,
	 * inaccessible or throwing method is skipped without effect, and nothing runs once webView is
	 * null.
	 */
	private void invokeWebViewMethod(String methodName) {
		 if (webView != null) {
			 try {
				 Method m = WebView.class.getMethod(methodName);
				 m.invoke(webView);
			 } catch (NoSuchMethodException exc) { 
			 } catch (InvocationTargetException exc) { 
			 } catch (IllegalAccessException exc) { 
			 }
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resumes the WebView and cookie syncing; setting resumed allows the retry dialog again.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pauses the WebView and cookie syncing; clearing resumed stops error dialogs while the
		// activity is in the background.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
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
	public void onDestroy() {
		super.onDestroy();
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121166_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Loads the content ad into the same layout that onCreate fills.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// Captured for the loading indicator; if a page is already loading, the indicator is shown
		// at once.
		refreshItem = menu.findItem(R.id.refresh);
		if (loadingPage) {
			refreshMenuItem();				
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh prefers currentUrl, so a page blanked by the error path is fetched again instead
		// of reloading about:blank.
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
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

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (themeId == -1) themeId = ThemeResolver.resolveThemeId(this);

		setToolbarTitle(R.string.Html121166_activity_title);

		// Created before the page callbacks and onResume use its instance for syncing.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeHandler());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new LinkWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database files are kept in the app's own data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, mixed content uses compatibility mode and this view accepts
			// third-party cookies.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}			
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);		
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is handed to an app that views its MIME type; if none exists, the URL opens
		// in the browser.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
				downloadIntent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(downloadIntent);
				} catch (ActivityNotFoundException exc) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}	
			}
		});

		String navigatedPage = "";
		Intent navigationIntent = getIntent();
		if (navigationIntent != null) {
			navigatedPage = navigationIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}

		if (navigatedPage != null && !navigatedPage.equals("")) {
			String url = "file:///android_asset/Html121166" + navigatedPage;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html121166_webview_content));
		}

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saves the WebView history so onCreate can restore it when no navigation extra is
			// given.
			webView.saveState(outState);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history; only when none is left does the key get
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected final void refreshMenuItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_ACCESS_LOCATION: {
				if (geoCallback != null && geoOrigin != null) {
					boolean permitted = false;
					// An empty result array counts as denied; otherwise any single non-granted
					// result denies. Example: {GRANTED, DENIED} gives false.
					if (grantResults.length > 0) {
						permitted = true;
						for (int result : grantResults) {
							if (result != PackageManager.PERMISSION_GRANTED) {
								permitted = false;
								break;
							}
						}
					}
					geoCallback.invoke(geoOrigin, permitted, false);

					// Cleared so a later result for the same code without a pending prompt goes to
					// the superclass.
					geoCallback = null;
					geoOrigin = null;
					break;
				}
				// No pending geolocation prompt: fall through to the default handling
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
