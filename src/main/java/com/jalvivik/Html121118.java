/*
 * Shows packaged HTML pages or a configured start URL in a WebView, and sends taps on phone, SMS,
 * mail, map, store and video links to other apps instead of loading them in place. onCreate
 * configures the WebView and installs ChromeClient for database quota and geolocation prompts, and
 * PageWebViewClient for link routing, the loading indicator and load errors. Both inner classes
 * read and write the activity's fields, such as currentUrl, loading, resumed and the pending
 * geolocation callback. Lifecycle callbacks pause and resume the WebView and cookie syncing, and
 * saved instance state carries the WebView history so a recreated activity can restore it. A
 * geolocation request that still needs runtime permission is parked in fields until
 * onRequestPermissionsResult answers it under request code 1.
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

public class Html121118 extends AndromoActivity {
	/**
	 * Both location permissions are requested together under request code 1, which
	 * onRequestPermissionsResult matches; the prompt path allows an origin only when both are
	 * granted.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Last non-blank URL reported by onPageStarted; the refresh item reloads it, and
	 * handleLoadError reacts only to failures whose URL equals it.
	 */
	private String currentUrl;
	WebView webView;
	/**
	 * True between onResume and onPause; the offline dialog in handleLoadError is built only while
	 * this is true.
	 */
	private boolean resumed;
	
	/**
	 * With this WHITE initializer, the check in onCreate passes on creation and the value is
	 * replaced by ThemeResolver's result.
	 */
	int windowColor = Color.WHITE;
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121118_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}
	
	private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();
	
	@SuppressWarnings("unused")
	private int lastIndex = -1;
	/**
	 * While false, sms and smsto links go through launchExternalIntent and the external-handler
	 * branch of handleUrl is skipped, so ordinary web links load inside the WebView.
	 */
	private boolean useExternalHandler = false;

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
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
	@SuppressWarnings("all")
	protected boolean isParentReachable() {
		return themeHelper.isParentReachable(this, "material");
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (windowColor == Color.WHITE) {
			windowColor = ThemeResolver.resolveThemeId(this);
		}
		
		setToolbarTitle(R.string.Html121118_activity_title);
		// The CookieSyncManager instance must exist before the getInstance() calls in onPause,
		// onResume and onPageFinished.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// geolocationEnabled is a field initializer further down, so its value here is that
		// initializer, and ChromeClient's prompt handling reads the same flag.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name, e.g. package com.jalvivik gives
		// /data/data/com.jalvivik/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// The mixed content mode and third-party cookie calls exist only from API 21, hence the
		// guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// One flag drives five zoom-related settings; the on-screen zoom buttons stay hidden while
		// pinch zoom follows the flag.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// A download is handed to any app that can view its URL with the reported MIME type; if
		// none is registered, the URL opens in a browser instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});
		
		final String loadPage;
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}
		if ((navigationPage != null) && (!navigationPage.equals(""))) {
			loadPage = "file:///android_asset/Html121118" + navigationPage;
			webView.loadUrl(loadPage);	
		} else if (savedInstanceState != null) {
			// Restores the back/forward list written by onSaveInstanceState, so no explicit load
			// is needed.
			webView.restoreState(savedInstanceState);
		} else {
			String loadPageTemp = getString(R.string.Html121118_webview_content);
			webView.loadUrl(loadPageTemp);
		}
		
		LinearLayout bannerAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, bannerAdLayout, AdConfig.CONTENT);
	}

	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it because the
	 * menu can be created after a page has started loading.
	 */
	private boolean loading = false;
	
	MenuItem refreshMenuItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		refreshMenuItem = menu.findItem(R.id.refresh);

        // Restores the spinner on a freshly inflated refresh item if a load is already in
        // progress.
        if (loading)
            setRefreshIndicator();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout bannerAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, bannerAdLayout, AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Calls a no-argument WebView method by name, ignoring failures.
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; only when no earlier entry remains does the
		// key reach the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
        webView.goBack();
        return true;
      }
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
				// Reloading currentUrl rather than the current entry means that after an error
				// swapped in about:blank, the failed page is requested again instead of the blank
				// page.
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
		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}
	
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the requests made from ChromeClient. The waiting origin is allowed
            // only if every result is granted; an empty array counts as denied, e.g. [GRANTED,
            // DENIED] gives false. Clearing the pending fields afterwards keeps a later result
            // from answering the same callback again.
            case 1: {
                if ((pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
                    boolean allowed = true;
                    if (grantResults.length > 0) {
                        for (final int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                allowed = false;
                                break;
                            }
                        }
                    } else {
                        allowed = false;
                    }
                    // The last argument false asks the WebView not to retain the decision, so the
                    // origin is asked again on a later request.
                    pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }

                break;
				}
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/**
	 * Supplies storage quota growth and the geolocation prompt flow, parking unanswered prompts in
	 * the activity's pending fields.
	 */
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The quota becomes twice the size the page estimated, e.g. an estimate of 5 MB yields
			// a 10 MB quota.
			long newQuota = estimatedSize * 2;
			quotaUpdater.updateQuota(newQuota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// With the flag off, every origin is refused at once; with both permissions already
			// granted, it is allowed at once; otherwise the callback and origin are stored and the
			// user is asked, with a rationale dialog first when the system says one is warranted.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Html121118.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Html121118.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html121118.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Html121118.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						// OK issues the system request with code 1, whose answer arrives in
						// onRequestPermissionsResult; Cancel denies the stored origin directly.
						final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html121118.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
									default:
										break;
								}
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Html121118.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									}
								})
								.create().show();
					} else {
						ActivityCompat.requestPermissions(Html121118.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Decides which URLs the WebView loads and which go to other apps, tracks lastUrl for
	 * about:blank replay, drives the refresh spinner, and turns main-page failures into a blank
	 * page plus retry dialog.
	 */
	final class PageWebViewClient extends WebViewClient {
		/**
		 * Last URL that handleUrl routed or let through; an about:blank navigation replays it.
		 */
		String lastUrl = "";
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed by returning true so the WebView never tries to load
			// it.
			if ((url == null) || (url.equals(""))) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}
		
		/**
		 * Returns true only if startActivity succeeded; any exception shows toastMessage, where 0
		 * means no toast. handleUrl ignores the result and reports the URL handled either way.
		 */
		private boolean launchIntent(String action, Uri uri, int toastMessage) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception ignored) {
				if (toastMessage != 0) {
					Toast.makeText(getApplicationContext(), toastMessage,
							Toast.LENGTH_SHORT).show();
				}
			}

			return false;
		}

		/**
		 * Like launchIntent, but IntentUtils builds the intent from the URI and scheme, and
		 * failure always shows the no-app toast.
		 */
		private boolean launchExternalIntent(Uri uri, String protocol) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentUtils.createIntent(uri, protocol);
				startActivity(intent);
				return true;
			} catch (Exception ignored) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * Returns true when the URL was dispatched elsewhere and false to let the WebView load it.
		 * Checks run in order: internal links, tel, sms/smsto, mailto, geo, market, vnd.youtube,
		 * the external-handler branch, then the asset root and about:blank cases.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String protocol = uri.getScheme();
			String urlString = uri.toString();
			// Internal links never load in the WebView; a failure to open one only shows a toast.
			if (UriUtils.isInternalLink(uri)) {
				if (!IntentUtils.openInternalLink(Html121118.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			if ("tel".equals(protocol)) {
				// The tel URI is normalized first; ACTION_DIAL opens the dialer with the number
				// rather than placing the call.
				final Uri intentUri = IntentFactory.buildUri(UriUtils.normalize(uri), 5432);
				launchIntent(Intent.ACTION_DIAL, intentUri, R.string.dialer_not_available);
				return true;
			}
			if (!useExternalHandler && ("sms".equals(protocol) || "smsto".equals(protocol))) {
				Uri intentUri = IntentFactory.buildUri(uri, 5432);
				launchExternalIntent(intentUri, protocol);
				return true;
			}
			if ("mailto".equals(protocol)) {
				final Uri intentUri = IntentFactory.buildUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, intentUri, R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(protocol)) {
				final Uri intentUri = IntentFactory.buildUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(protocol)) {
				final Uri intentUri = IntentFactory.buildUri(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(protocol)) {
				final Uri intentUri = IntentFactory.buildUri(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_url);
				return true;
			} else if (useExternalHandler) {
				Uri intentUri = null;
				String launchUrl = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = urlString;
						return false;
					}

					intentUri = IntentFactory.resolveUri(uri);
					launchUrl = intentUri.toString();
					try {
						IntentUtils.openInBrowser(view.getContext(), launchUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastUrl = launchUrl;
					return true;
				} catch (Exception e) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))),
								Toast.LENGTH_SHORT).show();
					} else if (intentUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = launchUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
								Toast.LENGTH_SHORT).show();
					}
					lastUrl = urlString;
					return true;
				}
			}
			
			// The asset webkit root is always loaded by the WebView itself.
			if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			}
			// An about:blank navigation replays lastUrl: a URI with one of the routed schemes, or
			// "andromo", goes through handleUrl again, e.g. a geo: URI relaunches the map intent;
			// anything else is reloaded in the WebView. The blank navigation itself is always
			// consumed.
			if ("about:blank".equalsIgnoreCase(urlString)) {
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {
					String scheme = lastUri.getScheme();
                    boolean special = ("andromo".equals(scheme) ||
                            "tel".equals(scheme) || "mailto".equals(scheme) ||
                            "geo".equals(scheme) || "market".equals(scheme) ||
                            "vnd.youtube".equals(scheme) || "sms".equals(scheme) ||
                            "smsto".equals(scheme));
					if (special) {
						handleUrl(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}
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

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing the flag and spinner here pairs with onPageStarted; cookies are flushed
			// after each finished page.
			loading = false;
			if (refreshMenuItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();

			// Once the error placeholder finishes, all history is cleared, so Back has no earlier
			// entry to return to.
			if (url.equals("about:blank"))
				view.clearHistory();
	}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is not recorded, so currentUrl keeps the failed page for Retry and the
			// refresh item.
			if (!url.equals("about:blank"))
				currentUrl = url;
			loading = true;
			setRefreshIndicator();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both error overloads end in handleLoadError so old and new API levels react alike.
			handleLoadError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
			String failingUrl = request.getUrl().toString();
			handleLoadError(view, failingUrl);
		}
		
		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// After destroy the field is null, and the null checks in the lifecycle, key, menu and
			// save handlers skip the WebView; returning true tells the system the app handled the
			// render process loss.
			if (webView != null) {
				// Drop the dead WebView and report the crash as handled
				webView.destroy();
				webView = null;
			}
			return true;
		}

		/**
		 * Acts only when the failing URL is the current page, so failures under other URLs are
		 * ignored. The page is replaced by about:blank, which leaves currentUrl intact, and when
		 * the activity is resumed and not finishing a dialog offers Retry, which reloads
		 * currentUrl.
		 */
		private void handleLoadError(final WebView view, final String failingUrl) {
			if ((currentUrl != null) && (currentUrl.equals(failingUrl))) {
				view.loadUrl("about:blank");

				if (resumed && !isFinishing()) {
					new android.support.v7.app.AlertDialog.Builder(Html121118.this)
							.setTitle("No Internet connection")
							.setMessage("Please check your connection and try again.")
							.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (currentUrl != null)
										view.loadUrl(currentUrl);
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create().show();
				}
			}
		}
		
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Always defers to the default, so no request is intercepted.
			WebResourceResponse response = super.shouldInterceptRequest(view, url);
			return response;
			}
				}
	
	@Override
	public void onResume() {
		super.onResume();
		// Mirrors onPause: resumes the WebView, restarts cookie syncing and re-enables the offline
		// dialog.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Writes the back/forward list that onCreate passes to restoreState when recreated
			// without a navigation extra.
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
	
	/**
	 * Called from onPageStarted and onCreateOptionsMenu; does nothing until the menu exists, which
	 * is why the loading flag is checked when the menu is created.
	 */
	protected final void setRefreshIndicator() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
		}
	}
}
