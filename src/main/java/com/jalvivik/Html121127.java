/*
 * Hosts one WebView screen that loads a packaged asset page named by the launching intent, a
 * restored saved state, or a default content URL, in that order of preference. LinkWebViewClient
 * keeps currentUrl and pageLoading up to date; the options menu uses them to show a spinner on the
 * refresh item and to reload the right page. Links with schemes such as tel, mailto, geo, market
 * and sms go to other apps through intents, with a toast when no app handles them.
 * WebChromeClientImpl and onRequestPermissionsResult share pendingGeoCallback and
 * pendingGeoOrigin, so a page's geolocation prompt is answered only once the runtime permission
 * result arrives.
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

public class Html121127 extends AndromoActivity
{
    /**
     * -1 marks the theme as not yet resolved, so onCreate resolves it only once.
     */
    int colorTheme = -1;
	WebView webView;
    MenuItem refreshMenuItem;
	/**
	 * Both permissions are requested together, and onRequestPermissionsResult grants geolocation
	 * only if every returned result is granted.
	 */
	private static String[] LOCATION_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};
	private static final int REQUEST_LOCATION_PERMISSIONS = 1;
	/**
	 * Last URL a page started loading, excluding about:blank; refresh and the error dialog's Retry
	 * reload it, and showErrorDialog compares failing URLs against it.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; the connection error dialog is shown only while this is
	 * set.
	 */
	private boolean resumed;
	private int pendingRequest = -1;
	/**
	 * When true, handleUrl lets web URIs load in place and sends other links to the browser; sms
	 * and smsto links then also take that route.
	 */
	private boolean externalOpenMode = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can restore the
	 * spinner if the menu is built mid-load.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting and the prompt handling; while false, every
	 * origin that asks is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives zoom support, built-in zoom, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Held between asking for location permission and getting the answer; cleared after the
	 * permission result is delivered.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (colorTheme == -1)
        	colorTheme = ThemeResolver.resolveThemeId(this);

        setToolbarTitle(R.string.Html121127_activity_title);
		
		// The sync manager must exist before onResume, onPause and onPageFinished call getInstance
		// on it.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		
        webView.setWebChromeClient(new WebChromeClientImpl());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

        webView.setWebViewClient(new LinkWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, compatibility mode lets the page load some insecure content
			// over HTTPS, and third-party cookies are accepted.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// On-screen zoom buttons stay hidden; pinch zoom still works whenever zoomEnabled is true.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to an app that views the given MIME type; if none exists, the URL
		// is opened in the browser.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (final ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}

			}
		});
		
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}
		// getStringExtra returns null when the extra is absent, so both null and empty mean no
		// navigation page.
		if (navigationPage != null && !navigationPage.equals("")) {
			String url = "file:///android_asset/Html121127" + navigationPage;
	        webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
	        webView.loadUrl(getString(R.string.Html121127_webview_content));
		}

        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
    	return false;
    }

    @Override
	protected String getActivityTypeForAnalytics()
    {
    	return "HTML Archive";
    }
    
    @Override
	protected String getActivityTitleForAnalytics()
    {
    	return getString(R.string.Html121127_activity_title);
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }
    
    @Override
    protected boolean isParentReachable()
    {
    	return navigationHelper.isParentReachable(this, "material");
    }
    
    @Override
	public String[] getParentClassNamesArray()
    {
    	return getResources().getStringArray(R.array.activity_000_classes);
    }
    
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
		// Cached so the WebViewClient can toggle its loading state; if a page started loading
		// before the menu existed, pageLoading restores the spinner here.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			updateRefreshItem();
		}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemID = item.getItemId();
		// Refresh loads currentUrl instead of calling reload because, after a load error, the
		// WebView shows about:blank, and reload would only reload that blank page.
		if (itemID == R.id.refresh) {
			if (webView != null) {
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
    }

    @Override
    protected void setContentView()
    {
		setContentView(R.layout.webview_main);
    }
    
    @Override
    public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
	@Override
	public void onDestroy()
	{
        super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates within the WebView history first and leaves the activity only when there
		// is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saved into the same bundle that onCreate restores from when no navigation page extra
			// is given.
			webView.saveState(outState);
		}
    }

    @Override
    public void onResume()
    {
    	super.onResume();
		// WebView.onResume is looked up by name, so a failed lookup or call is silently skipped.
		callWebViewMethod("onResume");
		// Cookie syncing runs only while the activity is in the foreground and stops in onPause.
		CookieSyncManager.getInstance().startSync();
		resumed = true;
    }

    @Override
    public void onPause()
    {
    	super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
    }

	// Calls a no-argument WebView method by reflection, ignoring failures.
	private void callWebViewMethod(String name)
	{
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Only shows the loading state; onPageFinished hides it directly, and nothing happens until
	 * the menu has been created.
	 */
	protected final void updateRefreshItem()
	{
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
		}
	}

	final class WebChromeClientImpl extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// With both permissions already held, the origin is allowed at once, and retain is
				// false so the choice is not remembered.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121127.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Html121127.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Stored before asking, so the dialog listeners or onRequestPermissionsResult
					// can answer the page later.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// When the system says to explain the request, a dialog comes first: OK
					// requests the permissions, while Cancel or dismissing the dialog denies the
					// origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html121127.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Html121127.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Html121127.this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSIONS);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121127.this);
						builder.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					} else {							
						// No explanation needed, so the permissions are requested directly; the
						// answer comes through onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Html121127.this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSIONS);
					}
				}
			} else {
				// Geolocation disabled: the origin is denied without asking the user.
				callback.invoke(origin, false, false);
			}
		}
	}
    
    final class LinkWebViewClient extends WebViewClient
    {
    	/**
    	 * Last link URL handled by this client; the about:blank branch of handleUrl replays it.
    	 */
    	String lastUrl = "";

		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
			// Skipping about:blank keeps currentUrl on the page that failed, since showErrorDialog
			// loads about:blank in its place.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			updateRefreshItem();
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
			pageLoading = false;
			if (refreshMenuItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();

			// Clears the back history once the blank page is shown, so the back key no longer
			// returns to it or to earlier pages.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
        }
        
        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			// Newer overload; it turns the request into a Uri and shares the same routing as the
			// string overload.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// A null or empty URL is recorded in lastUrl and consumed, so the WebView does not try
			// to load it.
			if (url != null && !url.equals("")) {
				return handleUrl(view, Uri.parse(url));
			} else {
				lastUrl = url;
				return true;
			}
		}

		/**
		 * Returns true when the WebView must not load the URL itself and false to let it load.
		 * Checks run in a fixed order: internal links, special schemes, external open mode, one
		 * asset URL, about:blank, then plain in-place loading.
		 */
		private boolean handleUrl(final WebView view, final Uri url) {
			String scheme = url.getScheme();
			String urlString = url.toString();

            // Internal links are always consumed, whether or not they opened; a failure shows a
            // toast naming the link.
            if (UriUtils.isInternalLink(url)) {
                if (!IntentUtils.openInternalLink(Html121127.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url.toString();
                return true;
            } else if ("tel".equals(scheme)) {
				// The number is normalized first and opened with ACTION_DIAL, so the dialer shows
				// it without placing a call.
				Uri target = IntentFactory.buildUri(UriUtils.normalize(url), 5432);
				startIntentForUri(Intent.ACTION_DIAL, target, R.string.dialer_not_available);
				return true;
			} else if (!externalOpenMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri target = IntentFactory.buildUri(url, 5432);
                startExternalActivity(target, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
				Uri target = IntentFactory.buildUri(url, 5418);
		        startIntentForUri(Intent.ACTION_VIEW, target, R.string.no_email_clients_configured);
		        return true;
			} else if ("geo".equals(scheme)) {
				Uri target = IntentFactory.buildUri(url, 5418);
				startIntentForUri(Intent.ACTION_VIEW, target, R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				Uri target = IntentFactory.buildUri(url, 5432);
				startIntentForUri(Intent.ACTION_VIEW, target, R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				Uri target = IntentFactory.buildUri(url, 5383);
				startIntentForUri(Intent.ACTION_VIEW, target, R.string.no_app_found_to_open_url);
				return true;
			} else if (externalOpenMode) {
                Uri targetUri = null;
                String targetUrlString = null;
                try {
                    if (UriUtils.isWebUri(url)) {
                        lastUrl = urlString;
                        return false; // let the WebView load it itself
                    }

                    targetUri = IntentFactory.resolveUri(url);
                    targetUrlString = targetUri.toString();
                    try {
                        try {
                            IntentUtils.openInBrowser(view.getContext(), targetUrlString);
                        } catch (final ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = targetUrlString;
                        return true;
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
                // Fallback order: a web URI names the trimmed original, a resolved target names
                // itself, and otherwise the original URI is shown.
                if (UriUtils.isWebUri(url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                    lastUrl = urlString;
                    return true;
                } else if (targetUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(targetUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = targetUrlString;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                    lastUrl = urlString;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(urlString)) { //Prevent about:blank overriding
				Uri lastUri = Uri.parse(lastUrl);
				boolean isAdditionalHandlerUri = false;
				if (lastUri != null) {
					String lastUriScheme = lastUri.getScheme();
					isAdditionalHandlerUri = "andromo".equals(lastUriScheme)
							|| "tel".equals(lastUriScheme)
							|| "mailto".equals(lastUriScheme)
							|| "geo".equals(lastUriScheme)
							|| "market".equals(lastUriScheme)
                            || "vnd.youtube".equals(lastUriScheme)
                            || "sms".equals(lastUriScheme)
							|| "smsto".equals(lastUriScheme);
				}
				if (isAdditionalHandlerUri) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			} else {
				lastUrl = urlString;
				return false;
			}
        }

		/**
		 * Records lastUrl before trying, so the about:blank replay sees this target even if no app
		 * could open it; handleUrl returns true either way.
		 */
		private boolean startIntentForUri(String action, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				// An id of 0 means fail without a toast.
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Like startIntentForUri, but IntentUtils builds the intent from the URI and scheme, and
		 * failure always shows the generic no-app toast.
		 */
		private boolean startExternalActivity(Uri uri, String scheme) {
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

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
														  String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Acts only when the failing URL is the main page in currentUrl, so failed subresources
		 * are ignored. The page is replaced with about:blank, and the dialog is shown only while
		 * the activity is resumed and not finishing.
		 */
		private void showErrorDialog(final WebView view, final String url) {
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				if (resumed && !Html121127.this.isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121127.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// Retry reloads currentUrl, which still holds the failed page because
							// onPageStarted skips about:blank.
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
					builder.create().show();

				}
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			// Older error callback; only the failing URL is used.
			showErrorDialog(view, failingUrl);
		}
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view,
									WebResourceRequest request, WebResourceError error) {

			error.getErrorCode();
			// Newer error callback; the request URL decides whether the error dialog applies.
			showErrorDialog(view, request.getUrl().toString());
		}

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

            // The dead WebView is destroyed and dropped; returning true tells the system the app
            // handled the crash, so the app is not killed. The null checks in refresh, back and
            // lifecycle code then skip the missing view.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a location request with a pending callback is handled here; every other result goes
		// to the superclass.
		if (requestCode == REQUEST_LOCATION_PERMISSIONS && pendingGeoCallback != null && pendingGeoOrigin != null) {
			// An empty result array, as when the request is interrupted, counts as denied.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			// Cleared so a later permission result cannot answer the same page twice.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * One shared instance serves isParentReachable for every instance of this activity.
	 */
	private static ParentChecker navigationHelper = new ParentChecker();
}
