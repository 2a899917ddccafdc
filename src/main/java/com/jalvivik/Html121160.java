/*
 * Shows HTML pages bundled under the app's asset folder in a WebView, with a refresh menu item,
 * back-key history navigation, and routing of phone, mail, map, store and other non-web links to
 * outside apps. onCreate configures the WebView and picks the first page from an intent extra,
 * saved state or a string resource. AppWebViewClient records currentUrl and pageLoading; these
 * drive the refresh spinner, the refresh action and the retry dialog shown when the current page
 * fails. AppChromeClient parks a pending geolocation callback and origin in fields that
 * onRequestPermissionsResult answers for request code 1. Lifecycle methods pause and resume the
 * WebView and cookie syncing together.
 */
package com.jalvivik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html121160 extends AndromoActivity {

	WebView webView;
	int themeId = -1;
	MenuItem refreshMenuItem;

	private int pendingId = -1;
	/**
	 * Last URL whose load started, excluding about:blank; refresh and the error dialog's Retry
	 * reload it, and handleLoadError only reacts to failures of this exact URL.
	 */
	private String currentUrl;
	/**
	 * While false, sms and smsto links go straight to an outside app and the catch-all branch for
	 * other schemes in handleUrlOverride is skipped.
	 */
	private boolean externalSchemesEnabled = false;
	/**
	 * True between onPageStarted and onPageFinished, so a menu built mid-load can start out
	 * showing the spinner.
	 */
	private boolean pageLoading = false;
	/**
	 * While false, onCreate leaves WebView geolocation off and every prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Held, with geolocationOrigin, from the permission request until its result;
	 * onRequestPermissionsResult acts only when both are non-null.
	 */
	private GeolocationPermissions.Callback geolocationCallback = null;
	private String geolocationOrigin = null;
	/**
	 * Both permissions are requested together under request code 1.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};
	private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
	/**
	 * True between onResume and onPause; the error dialog is only shown while it is set.
	 */
	private boolean resumed;

	private static boolean isInsideAssetFolder(String url) {
		Uri uri = Uri.parse(url);
		if (!"file".equals(uri.getScheme()) || !TextUtils.isEmpty(uri.getAuthority()))
			return false;
		for (String segment : uri.getPathSegments()) {
			// Tabs and line breaks are removed first, so a segment like ".\t." is still seen as
			// "..".
			for (String part : segment.replaceAll("[\\t\\n\\r]", "").split("\\\\")) {
				if (part.equals(".."))
					return false;
			}
		}
		return true;
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection; any lookup or
	 * invocation failure is ignored, and nothing runs once webView has been set to null after a
	 * renderer crash.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
			}
		}
	}

	/**
	 * Only starts the spinner; onPageFinished stops it. refreshMenuItem stays null until the
	 * options menu is created.
	 */
	protected final void updateRefreshItem() {
		if (refreshMenuItem != null) {
			MenuItemCompat.showLoading(refreshMenuItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Html121160_activity_title);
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

	/**
	 * Checks if this activity can have its
	 * parent activity reached using an 'Up' button
	 * @return true or false
	 */
	@Override
	protected boolean isParentReachable() {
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

	/** Called when the activity is first created. */
	@Override
	@SuppressLint("SetJavaScriptEnabled") 
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 marks the theme as not yet resolved.
		if (themeId == -1) {
			themeId = ThemeResolver.resolveThemeId(this);
		}
		setToolbarTitle(R.string.Html121160_activity_title);
		
		// Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
		// onPageFinished.
		CookieSyncManager.createInstance(this);

		this.webView = (WebView) this.findViewById(R.id.webView1);
		this.webView.setWebChromeClient(new AppChromeClient());

		if (geolocationEnabled)
			this.webView.getSettings().setGeolocationEnabled(true);

		this.webView.setWebViewClient(new AppWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Both calls exist only from API 21.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		// Plugin state is set only on API levels above ECLAIR.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// All zoom behaviour follows zoomEnabled; on-screen zoom buttons are hidden while pinch
		// zoom stays available.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are handed to any app that can view the URL with its MIME type; if none
		// exists, the URL is opened in a browser instead.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i) ;
				} catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}				    
			}
		});
		String pageUrl = "";
		Intent intent = this.getIntent();
		if (intent != null)
			pageUrl = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		if (pageUrl != null && !pageUrl.equals("") && isInsideAssetFolder("file:///android_asset/Html121160" + pageUrl)) {
			pageUrl = "file:///android_asset/Html121160" + pageUrl;
			this.webView.loadUrl(pageUrl);
		}
		else if (savedInstanceState != null) {
			this.webView.restoreState(savedInstanceState);
		}
		else {
			this.webView.loadUrl(getString(R.string.Html121160_webview_content));
		}
		LinearLayout layout;
		layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		// onDelayedAdLoad repeats this load into the same layout.
		AdLoader.loadAd(this, layout, com.jalvivik.ads.AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so page callbacks can toggle the spinner on this item.
		this.refreshMenuItem = menu.findItem(R.id.refresh);
		if (pageLoading)
			this.updateRefreshItem();
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, com.jalvivik.ads.AdConfig.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and only reaches the activity when there is
		// none left.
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
				// webView is null after a renderer crash. currentUrl is preferred because the view
				// may show about:blank after an error, and reload would only reload the blank
				// page.
				if (this.webView != null) {
					if (this.currentUrl != null)
						this.webView.loadUrl(this.currentUrl);
					else
						this.webView.reload();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call so WebView timers and media stop while the activity is
		// hidden.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Other request codes, or a result with no pending callback, go to the superclass
		// unchanged.
		if (requestCode != 1 || this.geolocationCallback == null || this.geolocationOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// Allows only if every result is granted; an empty array, as from an interrupted request,
		// denies. Example: [GRANTED, DENIED] gives false.
		boolean allow = false;
		if (grantResults.length > 0) {
			allow = true;
			for (int grantResult : grantResults) {
				if (grantResult != android.content.pm.PackageManager.PERMISSION_GRANTED) {
					allow = false;
					break;
				}
			}
		}
		// The retain flag is false, so the WebView asks again next time; clearing the fields stops
		// a later result from answering the same callback twice.
		this.geolocationCallback.invoke(this.geolocationOrigin, allow, false);
		this.geolocationCallback = null;
		this.geolocationOrigin = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		this.resumed = true;
	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the WebView history; onCreate restores it when no page extra applies.
		if (this.webView != null)
			this.webView.saveState(outState);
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

	final class AppChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// With both permissions already held, the origin is allowed at once without being
				// retained.
				if (ContextCompat.checkSelfPermission(Html121160.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
					android.content.pm.PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Html121160.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
					android.content.pm.PackageManager.PERMISSION_GRANTED)
					callback.invoke(origin, true, false);
				else {
					// Stored before any dialog or request so the later answer can reach the
					// WebView.
					Html121160.this.geolocationCallback = callback;
					Html121160.this.geolocationOrigin = origin;

					// When Android says a rationale is due, a dialog explains it first: OK starts
					// the request, while Cancel or dismissing denies the origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html121160.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Html121160.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String text = Html121160.this.getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html121160.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										Html121160.this.geolocationCallback.invoke(Html121160.this.geolocationOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Html121160.this.geolocationCallback.invoke(Html121160.this.geolocationOrigin, false, false);
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(Html121160.this);
						builder.setMessage(text)
							.setPositiveButton(android.R.string.ok, clickListener)
							.setNegativeButton(android.R.string.cancel, clickListener)
							.setOnCancelListener(cancelListener);
						AlertDialog ad = builder.create();
						ad.show();
					} else
						ActivityCompat.requestPermissions(Html121160.this, locationPermissions, 1);
				}
			} else
				callback.invoke(origin, false , false);
		}
	}

	final class AppWebViewClient extends WebViewClient {
		/**
		 * Last URL handed to link routing; the about:blank branch replays it.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Spinner off, cookies flushed, and history cleared whenever about:blank finishes, so
			// canGoBack is false and back leaves the activity.
			Html121160.this.pageLoading = false;
			if (Html121160.this.refreshMenuItem != null)
				MenuItemCompat.hideLoading(refreshMenuItem);
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank"))
				view.clearHistory();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is not recorded, so currentUrl keeps the failed page for Retry and
			// refresh.
			if (!url.equals("about:blank"))
				Html121160.this.currentUrl = url;
			Html121160.this.pageLoading = true;
			Html121160.this.updateRefreshItem();
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		@android.annotation.TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, final WebResourceRequest request, WebResourceError error) {
			int code = error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}

		/**
		 * Returning true tells Android the crash was handled so the app keeps running; nulling
		 * webView makes the other methods skip the dead view.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if (Html121160.this.webView != null) {
				Html121160.this.webView.destroy();
				Html121160.this.webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@android.annotation.TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrlOverride(view, uri);
		}

		/**
		 * An empty URL is consumed without loading anything.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			else
				return handleUrlOverride(view, Uri.parse(url));
		}
		
		/**
		 * lastUrl is set before trying; any failure to build or start the intent shows a toast and
		 * returns false.
		 */
		private boolean launchExternalIntent(Uri uri, String scheme) {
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
		 * Returns true when the WebView must not load the URL itself. Branch order matters:
		 * internal links first, then tel, sms and smsto (only while outside schemes are disabled),
		 * mailto, geo, market and vnd.youtube, each sent to an outside app; then, when enabled,
		 * every other non-web scheme; all remaining URLs load in the WebView.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();

			if (UriUtils.isInternalLink(uri)) {
				if (!IntentUtils.openInternalLink(Html121160.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (!externalSchemesEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchExternalIntent(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (externalSchemesEnabled) {
				// Web URIs still load in the WebView; any other URI is resolved and opened in a
				// browser, and a thrown exception falls to the toasts below.
				String otherUrl = null;
				Uri otherUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}
					otherUri = IntentFactory.resolveUri(uri);
					otherUrl = otherUri.toString();
					try {
						IntentUtils.openInBrowser(view.getContext(), otherUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = otherUrl;
					return true;
				} catch (Exception e) {
				}
				// The toast shows the trimmed web URI, the resolved URI if resolution got that
				// far, or else the original URI.
				if (UriUtils.isWebUri(uri))
					Toast.makeText(Html121160.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				else if (otherUri != null) {
					Toast.makeText(Html121160.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(otherUri)), Toast.LENGTH_SHORT).show();
					lastUrl = otherUrl;
					return true;
				}
				else
					Toast.makeText(Html121160.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				lastUrl = url;
				return true;
			}

			// The WebView's internal asset page is always allowed to load.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url)) {
				// about:blank replays the last URL, dispatching it again if it used an external scheme
				Uri priorUri = Uri.parse(lastUrl);
				if (priorUri != null) {
					String priorScheme = priorUri.getScheme();
					// If the prior URL used one of these schemes, it is routed again so its app
					// opens; otherwise it is reloaded in the WebView. Example: lastUrl "tel:123"
					// sends the user back to the dialer.
					boolean priorExternalAndBlocked = "andromo".equals(priorScheme) ||
							"tel".equals(priorScheme) ||
							"mailto".equals(priorScheme) ||
							"geo".equals(priorScheme) ||
							"market".equals(priorScheme) ||
							"vnd.youtube".equals(priorScheme) ||
							"sms".equals(priorScheme) || "smsto".equals(priorScheme);
					if (priorExternalAndBlocked)
						handleUrlOverride(view, priorUri);
					else
						view.loadUrl(lastUrl);
				}
				else
					view.loadUrl(lastUrl);
				return true;
			}
			// Plain URLs are recorded and left to the WebView.
			lastUrl = url;
			return false;
		}

		/**
		 * A toastResourceId of 0 fails silently; lastUrl is set even if no app can handle the
		 * intent.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int toastResourceId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (toastResourceId != 0) {
					Toast.makeText(getApplicationContext(), toastResourceId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Failures of sub-resources are ignored; only a failure of the current page replaces it
		 * with about:blank. The dialog is skipped when the activity is paused or finishing, since
		 * showing it then would need a window that may be gone. Retry reloads currentUrl, which
		 * still holds the failed page.
		 */
		private void handleLoadError(final WebView view, final String url) {
			if (Html121160.this.currentUrl != null && Html121160.this.currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				if (Html121160.this.resumed && !Html121160.this.isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Html121160.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (Html121160.this.currentUrl != null)
								view.loadUrl(Html121160.this.currentUrl);
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
	}
}
