/*
 * Hosts an in-app web browser screen: onCreate configures a WebView with ArchiveChromeClient and
 * ArchiveWebViewClient, then loads a bundled asset page, a saved state or a default URL.
 * ArchiveWebViewClient.handleUrl decides for each navigation whether the WebView loads the URL
 * itself or hands it to another app, and it records lastUrl for later recovery, while
 * onPageStarted records pendingUrl. A load error on the main page swaps in about:blank and offers
 * a Retry dialog, and pendingUrl also drives the refresh menu item. Page geolocation prompts go
 * through the runtime permission flow, with the callback parked in fields until
 * onRequestPermissionsResult delivers the answer.
 */
package com.jalvivik;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class Html121168 extends AndromoActivity {

	/**
	 * Shared by all instances of the screen; only isParentReachable consults it.
	 */
	private static ParentChecker navigationHelper = new ParentChecker();
    /**
     * Both location permissions are requested together, and both must be granted before a page
     * gets location access.
     */
    private static String[] locationPermissions = new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION};

    WebView webView = null;
	/**
	 * Starts as white; onCreate replaces it with the theme's value only while it still equals
	 * white.
	 */
	int windowColor = Color.WHITE;
	MenuItem refreshItem;

	/**
	 * True between onResume and onPause; handleLoadError shows its dialog only while this is true.
	 */
	private boolean resumed;
	/**
	 * URL of the last main-frame load that started, never about:blank; it is used to match load
	 * errors, for Retry and by the refresh item.
	 */
	private String pendingUrl;
	private int savedIndex = -1;

	/**
	 * When true, non-web links are resolved and handed to a browser, and sms links take that path
	 * instead of launchIntentForUri.
	 */
	private boolean externalAppsOnly = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can show the
	 * loading state if the menu appears mid-load.
	 */
	private boolean pageLoading = false;
    /**
     * While false, every page geolocation request is denied at once and the WebView setting is
     * left off.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives all four zoom-related WebView settings in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Held while a runtime permission request or rationale dialog is open;
     * onRequestPermissionsResult answers it and clears it.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

	/**
	 * Answers page requests from WebView for extra storage and for location.
	 */
	final class ArchiveChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

			// Grants twice the page's estimate, e.g. a 3 MB estimate yields a 6 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

			if (!geolocationEnabled) {
                // The third argument, false, tells WebView not to retain this answer, so the next
                // request from the origin asks again.
                callback.invoke(origin, false, false);
                return;
            }

            // Both fine and coarse location must already be granted; otherwise the callback is
            // parked and the permission request or a rationale dialog comes first.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121168.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                     android.support.v4.content.ContextCompat.checkSelfPermission(Html121168.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                pendingLocationCallback = callback;
                pendingLocationOrigin = origin;

                if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121168.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(Html121168.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // With no rationale to show, the permissions are requested straight away with
                    // request code 1, which onRequestPermissionsResult matches.
                    ActivityCompat.requestPermissions(Html121168.this, locationPermissions, 1);
                }
                else {
                    // A rationale dialog comes before the request: OK requests the permissions,
                    // while Cancel or dismissing the dialog denies the page's request.
                    final String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html121168.this, locationPermissions, 1);
                                    return;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                    return;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                        }
                    };
                    (new android.support.v7.app.AlertDialog.Builder(Html121168.this))
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, buttonListener)
                            .setNegativeButton(android.R.string.cancel, buttonListener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                }
            }
            else {
                // The permissions are already granted, so access is allowed at once, again without
                // retaining the answer.
                callback.invoke(origin, true, false);
            }
		}
	}

	/**
	 * Routes every top-level navigation through handleUrl and turns main-page load errors into a
	 * retry dialog over a blank page.
	 */
	final class ArchiveWebViewClient extends WebViewClient {

		/**
		 * Last URL that handleUrl processed or launched; the about:blank branch uses it to redo
		 * the previous navigation.
		 */
		String lastUrl = "";

		/**
		 * Only errors on the URL in pendingUrl count, so failed sub-resources such as images leave
		 * the page alone. The page is replaced with about:blank whether or not the dialog is
		 * shown. Retry reloads pendingUrl, which stays intact because onPageStarted skips
		 * about:blank.
		 */
		private void handleLoadError(final WebView view, String failingUrl) {
			if (pendingUrl == null || !pendingUrl.equals(failingUrl))
				return;

			view.loadUrl("about:blank");
			// No dialog is shown while the activity is in the background or closing.
			if (!resumed || isFinishing())
				return;

			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121168.this);
			builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (pendingUrl != null)
						view.loadUrl(pendingUrl);
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

		/**
		 * Opens uri through IntentUtils.createIntent, and any failure shows a toast and returns
		 * false. lastUrl is set before the attempt, so it records the URI even when no app handles
		 * it.
		 */
		private boolean launchIntentForUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			int errorResId = R.string.no_app_found_to_open_url;
			try {
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception ex) {
				Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Starts an intent with the given action; an errorResId of 0 suppresses the toast on
		 * failure.
		 */
		private boolean launchIntentWithAction(String action, Uri uri, int errorResId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception ex) {
				if (errorResId != 0)
					Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the navigation is consumed here, and false when WebView should load
		 * the URL itself. Checks run in this order: internal links, tel, sms and smsto, mailto,
		 * geo, market, vnd.youtube, the external-apps mode, the bundled webkit asset root,
		 * about:blank, then ordinary loads. Each special scheme returns true even when no app
		 * could open it, so WebView does not try to render it.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			// Internal links are opened inside this app by IntentUtils; a failure only shows a
			// toast.
			if (UriUtils.isInternalLink(uri)) {
				if (!IntentUtils.openInternalLink(Html121168.this, uri))
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				launchIntentWithAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
				return true;

			}

			// With externalAppsOnly set, sms links skip this branch and fall through to the
			// external-apps branch below.
			if (!externalAppsOnly && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}

			if ("mailto".equals(scheme)) {
				launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			
			if ("geo".equals(scheme)) {
				launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)) {
				launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// Web URIs still load in the WebView; anything else is resolved by IntentFactory and
			// opened in a browser, and a missing browser only shows a toast.
			if (externalAppsOnly) {
				String uriToUse = null;
				Uri adjustedUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}

					adjustedUri = IntentFactory.resolveUri(uri);
					uriToUse = adjustedUri.toString();

					try {
						IntentUtils.openInBrowser(view.getContext(), uriToUse);
					}
					catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = uriToUse;
					return true;
				}
				catch (Exception e) {
					// If resolving or opening failed, the toast names the resolved URI when there
					// is one and the original otherwise; every one of these paths still consumes
					// the navigation.
					if (UriUtils.isWebUri(uri))
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					else if (adjustedUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(adjustedUri)), Toast.LENGTH_SHORT).show();
						lastUrl = uriToUse;
						return true;
					}
					else
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;
				}
			}

			if ("file:///android_asset/webkit/".equals(url))
				return false;

			// about:blank is loaded after a failed launch or load. Instead of showing it, the
			// previous navigation in lastUrl is redone: the listed schemes go back through
			// handleUrl, which relaunches the external app, and any other URL is loaded again.
			if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean retrying = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					retrying = "andromo".equals(lastScheme) ||
						"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) ||
							"smsto".equals(lastScheme);
				}
				if (retrying)
					handleUrl(view, lastUri);
				else
					view.loadUrl(lastUrl);
				return true;
			}

			// Plain loads are recorded and left for WebView to load.
			lastUrl = url;

			return false;
		}

		/**
		 * Newer callback used from API level 24; the string version below serves older releases,
		 * and both feed handleUrl.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {

			// Null or empty URLs are swallowed, so WebView loads nothing.
			if (url == null || url.equals("")) {
                lastUrl = url;
				return true; // ignore this url
            }

			return handleUrl(view, Uri.parse(url));
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading state started in onPageStarted.
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
			}
			// Flushes cookies to storage after each page finishes.
			CookieSyncManager.getInstance().sync();

			// After about:blank finishes, the whole back history is dropped, so canGoBack in
			// onKeyDown no longer leads into pages behind the blank one.
			if (url.equals("about:blank"))
				view.clearHistory();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so that pendingUrl keeps the real page for Retry and for
			// refresh.
			if (!url.equals("about:blank")) {
				pendingUrl = url;
			}
			pageLoading = true;
			updateRefreshIcon();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		/**
		 * Both error callbacks pass the failing URL to handleLoadError. This newer one also fires
		 * for sub-resources, which handleLoadError filters out by matching pendingUrl.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}

		/**
		 * Destroys the crashed WebView and returns true so the app keeps running; webView is null
		 * from then on, which the null checks in the other methods handle.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if (webView != null) {
				webView.destroy();
				webView = null;
			}

			return true;
		}
	}

	/**
	 * Calls a public no-argument WebView method looked up by name; if the method is missing or
	 * throws, the call is silently skipped. onPause and onResume use it to pause and resume the
	 * WebView.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			}
			catch (NoSuchMethodException ex) {
			}
			catch (IllegalAccessException ex) {
			}
			catch (InvocationTargetException ex) {
			}
		}
	}

	/**
	 * refreshItem is null until onCreateOptionsMenu runs, so earlier calls do nothing;
	 * onCreateOptionsMenu catches up through pageLoading.
	 */
	protected final void updateRefreshIcon() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html121168_activity_title);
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
		return navigationHelper.isParentReachable(this, "material");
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
		if (windowColor == Color.WHITE)
			windowColor = ThemeResolver.resolveThemeId(this);

        setToolbarTitle(R.string.Html121168_activity_title);

		// Creates the cookie sync manager before the lifecycle methods and client callbacks use
		// getInstance.
		CookieSyncManager.createInstance(this);

		// webView1 must exist in the layout set by setContentView. The clients are attached before
		// any URL is loaded, so the first navigation already goes through them.
		webView = ((WebView) findViewById(R.id.webView1));
		webView.setWebChromeClient(new ArchiveChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name, e.g. a package a.b gives
		// /data/data/a.b/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, mixed HTTP content on HTTPS pages is allowed in compatibility
            // mode, and third-party cookies are accepted for this WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Built-in zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// A download is offered to any app that can view the URL with its MIME type; if there is
		// none, the URL goes to a browser.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
                    startActivity(i);
                }
                catch (ActivityNotFoundException anf) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}

        });

		// The start page comes from the navigation extra first, then from saved WebView state,
		// then from the default content URL.
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}

		if (navigationPage != null && !navigationPage.equals("")) {
			String pageUrl = "file:///android_asset/Html121168" + navigationPage;
			webView.loadUrl(pageUrl);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Html121168_webview_content));
		}

		// Request for ads
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Stored for updateRefreshIcon and onPageFinished; if a load is already running when the
		// menu appears, the loading state is applied now.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading)
			updateRefreshIcon();
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		// Repeats the content ad request made in onCreate, into the same layout.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and leaves the screen only once there is
		// nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.refresh: {
				if (webView != null) {
					// Loading pendingUrl instead of calling reload() recovers from an error, where
					// the WebView shows about:blank but pendingUrl still holds the failed page.
					if (pendingUrl != null)
						webView.loadUrl(pendingUrl);
					else
						webView.reload();
				}
				return true;
			}
		}

        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView, stops cookie syncing and blocks the error dialog while the screen is
		// in the background.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 1: {
                if (pendingLocationCallback != null && pendingLocationOrigin != null) {
                    boolean allGranted = false;
                    if (grantResults.length > 0) {
                        allGranted = true;
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                allGranted = false;
                                break;
                            }
                        }
                    }

                    pendingLocationCallback.invoke(pendingLocationOrigin, allGranted, false);
                    pendingLocationCallback = null;
                    pendingLocationOrigin = null;
                    return;
                }

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Undoes what onPause did and allows error dialogs again.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved WebView history is what onCreate restores when no navigation extra is given.
		if (webView != null) {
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
		// This layout must provide webView1 and contentAdLayout, both looked up in onCreate.
		setContentView(R.layout.webview_main);
	}
}
