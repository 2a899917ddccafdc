/*
 * Hosts one WebView screen that loads a bundled asset page named by an intent extra, a restored
 * back/forward state, or a default address from resources, with a content ad below it. The inner
 * WebClient routes every navigation through handleUrl, which hands phone, SMS, mail, map, store
 * and video links to other apps and uses lastUrl to turn a following about:blank load back into
 * the earlier target. The inner ChromeClient answers page geolocation prompts, parking the WebView
 * callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult delivers
 * the user's answer. currentUrl, set in onPageStarted, drives the refresh item and the
 * connection-error retry, while loading and refreshItem keep the refresh animation in step with
 * page loads.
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
import android.support.v4.content.ContextCompat;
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

public class Html121107 extends AndromoActivity {

	/**
	 * Set in onCreate and set back to null in onRenderProcessGone after being destroyed, which is
	 * why later uses check it for null.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs; the animation calls skip it while it is null.
	 */
	MenuItem refreshItem;

	/**
	 * Last URL other than about:blank that started loading; refresh reloads it, and
	 * showConnectionError reacts only to errors for this URL.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; the connection-error dialog is shown only while it is
	 * true.
	 */
	private boolean resumed;

    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it at most once per
     * instance.
     */
    int themeId = -1;

	private int lastId = -1;
	/**
	 * When true, handleUrl skips the SMS branch and opens remaining non-web links outside the
	 * WebView; it is false here, so the in-WebView branch of handleUrl runs.
	 */
	private boolean externalHandling = false;

	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu built mid-load can still start
	 * the animation.
	 */
	private boolean loading = false;
	/**
	 * False here, so onCreate leaves WebView geolocation off and every page prompt is answered
	 * with a denial.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch for all five zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Shared by both permission-request paths; onRequestPermissionsResult uses it to tell location
	 * results from other requests.
	 */
	private static final int LOCATION_REQUEST_CODE = 1;

	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * Set together with pendingGeoOrigin when a prompt has to wait for runtime permissions; both
	 * being non-null means a result is awaited.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

    @Override
    protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121107_activity_title);
	}

	/**
	 * Shared by every instance; isParentReachable asks it with the "material" key.
	 */
	private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Resolve the theme only if nothing has set it yet.
        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId(this);
        }

		setToolbarTitle(R.string.Html121107_activity_title);

		// The cookie sync manager must exist before onResume, onPause and onPageFinished call
		// getInstance on it.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);

		// The chrome client answers geolocation prompts and storage quota requests.
		webView.setWebChromeClient(new ChromeClient());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new WebClient());


		// Enable JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// Improve touch responsiveness.
		webView.getSettings().setLightTouchEnabled(true);

		// Enable local storage APIs (localStorage, sessionStorage).
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name so each app gets its own folder.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode and third-party cookie acceptance are only available from Lollipop
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

		// Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden in all
		// cases.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);


		// Setup a listener to download files.
		webView.setDownloadListener(new DownloadListener() {
			// Hands the download to any app registered for its URL and MIME type; if none is
			// found, the URL opens in a browser instead.
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Create an intent to view the file.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});

		// Starts empty so that a missing intent falls through to the default-page branch.
		String urlOrFileName = "";

		Intent intent = getIntent();
		if (intent != null) {
			urlOrFileName = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}

		if ((urlOrFileName == null) || (urlOrFileName.equals(""))) {
			if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Html121107_webview_content));
			}
		} else {
			String assetFile = "file:///android_asset/Html121107" + urlOrFileName;
            webView.loadUrl(assetFile);
		}

        // The ad is requested here and again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu.
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.webview_options_menu, menu);

    	// If a page started loading before the menu existed, the animation call in onPageStarted
    	// found no item, so it is started here.
    	refreshItem = menu.findItem(R.id.refresh);
    	if (loading) {
    		startRefreshAnimation();
    	}


		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when no earlier page remains does the
		// inherited key handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
		    webView.goBack();
		    return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
        // Loading currentUrl rather than calling reload matters after an error, because the
        // WebView then shows about:blank and reload would only reload the blank page.
        if (itemId == R.id.refresh) {
			if (webView != null) {
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
			}

        	return true;
        } else {
			return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView and cookie syncing together; onResume undoes both in the same order.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Route general permission request results
        if (requestCode != LOCATION_REQUEST_CODE || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Granted only if at least one result came back and every entry is granted: {GRANTED,
		// DENIED} gives false, and an empty array from a cancelled request gives false.
		int length = grantResults.length;
		boolean granted = length > 0;
		if (granted) {
			for (int i = 0; i != length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
		}

		// Inform the web client about the location permission status.
		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
		// Clearing both fields means a later result is passed to the parent instead of invoking
		// the same callback twice.
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the WebView through reflection and restarts cookie syncing.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saves the history that onCreate later hands to restoreState.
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
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isParentReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it; a missing method or a
	 * failing call is ignored, so the lifecycle method still completes.
	 */
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Does nothing until the menu has been built.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
		}
	}

	final class ChromeClient extends WebChromeClient {
		/**
		 * Grants twice the page's estimate, e.g. an estimated 1 MB gives a 2 MB quota.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
		        long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Provide double the current estimatedSize as new quota to allow writing.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// The prompt waits only when geolocation is enabled and at least one location
			// permission is missing; otherwise the call at the end answers at once.
			if (geolocationEnabled) {
				// Ask the user for permission to access the current location if the Android app is
				// missing the required permissions.
				if (ContextCompat.checkSelfPermission(Html121107.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(Html121107.this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED) {
					// Store the pending callback and call it with the user response after getting
					// the permission.
					pendingGeoCallback = callback;
					// The origin is kept with the callback because the answer must name the same
					// origin.
					pendingGeoOrigin = origin;

					// Request the permissions directly unless a rationale should be shown first.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Html121107.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Html121107.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// Request the fine and coarse location permissions.
						ActivityCompat.requestPermissions(Html121107.this, locationPermissions, LOCATION_REQUEST_CODE);
					} else {
						// A rationale is due, so a dialog explains the request first. OK requests
						// the permissions, while Cancel or dismissing reports a denial without
						// asking the system.
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										// Request the fine and coarse location permissions.
										ActivityCompat.requestPermissions(Html121107.this, locationPermissions, LOCATION_REQUEST_CODE);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										// Notify the WebView that the permission has been denied.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Notify the WebView that the permission has been denied.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						// Explain why the location is needed; accepting requests the permissions,
						// whose result arrives in onRequestPermissionsResult.
						new android.support.v7.app.AlertDialog.Builder(Html121107.this).
								setMessage(message).
								setPositiveButton(android.R.string.ok, buttonListener).
								setNegativeButton(android.R.string.cancel, buttonListener).
								setOnCancelListener(cancelListener).
								create().show();
					}

					// Returns with the callback still pending; it is answered later from the
					// dialog or from onRequestPermissionsResult.
					return;
				}
			}

			// Answers with the geolocationEnabled setting; the final false means the choice is not
			// remembered, so the page is asked again next time.
			callback.invoke(origin, geolocationEnabled, false);
		}
	}

	final class WebClient extends WebViewClient {
		/**
		 * Last link handed off or loaded, starting empty; an about:blank navigation uses it to
		 * return to that link.
		 */
		String lastUrl = "";

		/**
		 * Errors for URLs other than currentUrl, such as failed subresources, are ignored. The
		 * blank page hides the error page, and because onPageStarted never stores about:blank,
		 * Retry and refresh still target the failed page.
		 */
		private void showConnectionError(final WebView view, String failingUrl) {
			if ((currentUrl != null) && (currentUrl.equals(failingUrl))) {
				// Replace the failed page with a blank one.
				view.loadUrl("about:blank");

				// The dialog is built only while the activity is in the foreground and not
				// finishing.
				if (resumed && !Html121107.this.isFinishing()) {
					// Tell the user that there is no connection and offer a retry.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121107.this);
                    builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");

					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					builder.create().show();
				}
			}
		}

		/**
		 * Returns true if an app accepted the intent; on any failure it shows errorMessage unless
		 * that is 0 and returns false.
		 */
		private boolean startActionIntent(String action, Uri uri, int errorMessage) {
			// Remember the URL so that a following about:blank page can be resolved.
			lastUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception ex) {
				if (errorMessage != 0) {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		}

		/**
		 * Like startActionIntent, but IntentUtils builds the intent from the URI and scheme, and a
		 * failure always shows the no-app message.
		 */
		private boolean startIntent(Uri uri, String scheme) {
			// Remember the URL so that a following about:blank page can be resolved.
			lastUrl = uri.toString();

			try {
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when this client has dealt with the URL and the WebView must not load it,
		 * false to let the WebView load it. Internal links are tried first, then the special
		 * schemes, then the externalHandling choice.
		 */
		private boolean handleUrl(WebView view, Uri parsedUrl) {
			String scheme = parsedUrl.getScheme();
			String url = parsedUrl.toString();

			if (UriUtils.isInternalLink(parsedUrl)) {
				if (!IntentUtils.openInternalLink(Html121107.this, parsedUrl)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUrl)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = parsedUrl.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// The tel URI is normalized and rebuilt before going to the dialer, which only
				// pre-fills the number.
				Uri decodedUrl = UriUtils.normalize(parsedUrl);

				parsedUrl = IntentFactory.buildUri(decodedUrl, 5432);
				startActionIntent("android.intent.action.DIAL", parsedUrl, R.string.dialer_not_available);
				return true;
			} else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startIntent(IntentFactory.buildUri(parsedUrl, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(parsedUrl, 5418), R.string.no_email_clients_configured);
				return true;
			} else if("geo".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(parsedUrl, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(parsedUrl, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(parsedUrl, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// Web URIs stay in the WebView; any other URI is resolved and opened in a browser.
			if (externalHandling) {
				// Handle all remaining URL's as external URL's.
				Uri externalUri = null;
				String externalUrl = null;
				try {
					if (UriUtils.isWebUri(parsedUrl)) {
						lastUrl = url;
						return false;
					}
		    			
					externalUri = IntentFactory.resolveUri(parsedUrl);
			        externalUrl = externalUri.toString();

		            try {
		    				IntentUtils.openInBrowser(view.getContext(), externalUrl);
		            } catch (ActivityNotFoundException eanf) {
		        		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		            }
		    
					lastUrl = externalUrl;
					return true;
				} catch (Exception ex) {
					if (UriUtils.isWebUri(parsedUrl)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(parsedUrl))), Toast.LENGTH_SHORT).show();
					} else if (externalUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
				        lastUrl = externalUrl;
				        return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUrl)), Toast.LENGTH_SHORT).show();
					}
				    lastUrl = url;
				    return true;
				}
			} else {
				// Check if the URL needs to be handled by Android.
				url = parsedUrl.toString();

				// This asset URL loads untouched and leaves lastUrl unchanged.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(url)) {
					// Instead of showing the blank page, go back to the last URL. URLs with a
					// scheme handled by this client are handled again, others are loaded.
					Uri lastParsedUrl = Uri.parse(lastUrl);
					boolean lastUrlCanBeInterpreted = false;

					if (lastParsedUrl != null) {
						String lastScheme = lastParsedUrl.getScheme();
						
						if ("andromo".equals(lastScheme) ||
							"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
	                        "vnd.youtube".equals(lastScheme) ||
	                        "sms".equals(lastScheme) ||
	                        "smsto".equals(lastScheme)) {
							lastUrlCanBeInterpreted = true;
						}
					}
					
					if (lastUrlCanBeInterpreted) {
						handleUrl(view, lastParsedUrl);
					} else {
						view.loadUrl(lastUrl);
					}
				    return true;
				} else {
					// Ordinary URLs load in the WebView and are remembered for a later
					// about:blank.
					lastUrl = url;
					return false;
				}
			}
		}

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

		/**
		 * Returning true reports the render crash as handled so the app keeps running; webView is
		 * nulled so the null checks elsewhere skip it.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Clean up the WebView and keep the app running.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}

			return true;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Variant used from Android N on; it routes through the same handleUrl.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Avoid any null pointer exceptions.
			if ((url == null) || (url.equals(""))) {
				lastUrl = url;
				return true;
			}

			return handleUrl(view, Uri.parse(url));
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// The request URL goes to showConnectionError, which reacts only if it equals
			// currentUrl.
			String url = request.getUrl().toString();
			showConnectionError(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Variant used before Android M; same handling.
			showConnectionError(view, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is kept out of currentUrl so refresh and Retry target the real page.
			if (!url.equals("about:blank")) {
		        currentUrl = url;
			}
	        
			loading = true;
			// The animation starts here and stops in onPageFinished.
			startRefreshAnimation();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;

			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
			}

			// Writes the page's cookies to persistent storage after each load.
			CookieSyncManager.getInstance().sync();

			// Keep the blank page out of the back history.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}
}
