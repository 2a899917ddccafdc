/*
 * Hosts one WebView that shows either a bundled HTML page or a configured start page, and sends
 * each tapped link either into the WebView or out to another app according to its URI scheme.
 * onCreate configures the WebView and installs PageWebViewClient and ChromeClient. The client
 * records currentUrl whenever a real page starts and lastUrl at each routing decision; the refresh
 * item and the error dialog reload from currentUrl. A failed load is replaced by about:blank, and
 * a later navigation to about:blank is redirected through lastUrl. When geolocation is enabled,
 * prompts that lack permission wait in pendingGeoCallback/pendingGeoOrigin until
 * onRequestPermissionsResult answers them under request code 1.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvivik.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Html121158 extends AndromoActivity {
	/**
	 * -1 means no theme has been resolved yet; onCreate resolves it once.
	 */
	int themeResId = -1;
	
	private static AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();
	WebView webView;
	MenuItem refreshItem;
	
	/**
	 * Both permissions are requested together, and onRequestPermissionsResult grants the web
	 * origin only if every entry was granted.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	/**
	 * Last non-blank URL whose load started. The error dialog matches failures against it, and
	 * Retry and refresh reload it.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; error dialogs are suppressed while it is false.
	 */
	private boolean resumed;
	/**
	 * Set together with pendingGeoOrigin while a permission request is outstanding, and cleared
	 * once the result is delivered.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	/**
	 * Does nothing until onCreateOptionsMenu has stored refreshItem; that method calls this again
	 * if pageLoading is set, so a load that began earlier still shows progress.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
	    	android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
	    }
	}
	
	final class PageWebViewClient extends WebViewClient {

		/**
		 * Target of the most recent routing decision. It starts empty and is consulted when
		 * navigation reaches about:blank.
		 */
		String lastUrl = "";

		/**
		 * Reacts only when the failing URL equals currentUrl, so a failed image or script on the
		 * page, whose URL differs, produces no blank page and no dialog.
		 */
		private void showConnectionErrorDialog(final WebView view, String errUrl) {
			if ((currentUrl == null) || (currentUrl.equals(errUrl) == false))
				return;
			
			// Replaces the error page. onPageStarted leaves currentUrl unchanged for about:blank,
			// so Retry still targets the real address, and onPageFinished clears the history.
			view.loadUrl("about:blank");
			
			// The blank page is loaded even while paused; only the dialog is skipped when the
			// activity is not resumed or is finishing.
			if (!resumed || isFinishing())
				return;
			
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121158.this);
			
			builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			builder.setPositiveButton(("Retry"), new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					// Checked again because the button can be pressed long after this method
					// returns.
					if (currentUrl != null)
						view.loadUrl(currentUrl);
				}
			});
			
			builder.setNegativeButton(("Cancel"), new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.create().show(); 
		}
		
		/**
		 * The API 24+ overload hands the request URI to the same routing used by the string
		 * overload.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}
		
		@Override
	    public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
	        return super.shouldInterceptRequest(view,url);
	    }

		/**
		 * Returning true reports the renderer loss as handled. Nulling webView makes onKeyDown,
		 * refresh, onSaveInstanceState and callWebViewMethod skip it through their null checks.
		 */
		@Override
		public boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail) {
			// The renderer is gone; release the WebView instead of letting the app crash.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs are blocked from loading and recorded as lastUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
		}
		
		/**
		 * Records lastUrl before trying, so the about:blank path can dispatch this URI again. A
		 * toast appears only for a non-zero string id. Callers ignore the result and still report
		 * the URL as consumed.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int errorStringId) {
			lastUrl = uri.toString();
			try {
				startActivity(new Intent(action, uri));
				return true;
			} catch (Exception e) {
				// No app on the phone for this directive
				if (errorStringId != 0) {
					Toast.makeText(getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Like launchIntentWithFallback, except IntentUtils builds the intent from the URI and the
		 * scheme passed as action, and failure always shows the generic no-app toast.
		 */
		private boolean launchExternalIntent(Uri uri, String action) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentUtils.createIntent(uri, action);
				startActivity(intent);	
				return true;
			} catch (Exception e) {
				// No app on the phone for this directive
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		@SuppressWarnings("deprecation")
		private boolean handleUrl(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String link = uri.toString();

			// Internal links count as consumed even when opening fails; the failure surfaces only
			// as a toast.
			if (UriUtils.isInternalLink(uri)) {
				boolean linkHandled = IntentUtils.openInternalLink(Html121158.this, uri);
				if (!linkHandled) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// Phone number
				launchIntentWithFallback (Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!externalAppMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				// SMS/MMS
				launchExternalIntent(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				// Email
				launchIntentWithFallback (Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				// Maps
				launchIntentWithFallback (Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				// Android market
				launchIntentWithFallback (Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				// YouTube
				launchIntentWithFallback (Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (externalAppMode) {
				String newUrl = null;
				Uri newUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = link;
						return false;
					}
					newUri = IntentFactory.resolveUri(uri);
					newUrl = newUri.toString();
					try {
						// Pass this URL to an external browser
						IntentUtils.openInBrowser(view.getContext(), newUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = newUrl;
					return true;
				} catch (Exception ex) {
					// Fall through and report the URL as not openable.
				}

				// The message names the trimmed original for web URIs and the resolved URI when
				// resolution succeeded. When resolution succeeded, lastUrl takes the resolved
				// address.
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				} else if (newUri != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
					lastUrl = newUrl;
					return true;
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = link;
				return true;
			} else {
				// WebView handles the rest.
				if ("file:///android_asset/webkit/".equals(link)) {
					// Never render the WebKit asset directory.
					return false;
				} else if ("about:blank".equalsIgnoreCase(link)) {
					// This is the error page. Try the last known url.
					Uri realUri = Uri.parse(lastUrl);
					boolean isHandled = false;
					if (realUri != null) {
						final String realScheme = realUri.getScheme();
						if ("andromo".equals(realScheme) || "tel".equals(realScheme) || "mailto".equals(realScheme) ||
								"geo".equals(realScheme) || "market".equals(realScheme) || "vnd.youtube".equals(realScheme) || "sms".equals(realScheme) || "smsto".equals(realScheme)) {
							isHandled = true;
						}
					}
					
					if (isHandled) {
						handleUrl(view, realUri);
					} else {
						view.loadUrl(lastUrl);
					}
						
					return true;
				} else {
					// Ordinary pages are recorded and left to the WebView.
					lastUrl = link;
					return false;
				}
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so currentUrl keeps the real failed address for Retry and
			// refresh.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			// onCreateOptionsMenu reads this flag to restart the animation if the menu is created
			// mid-load.
			pageLoading = true;
			startRefreshAnimation();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
			}

			// Pushes cookies to storage after each page. Sync is started and stopped in onResume
			// and onPause.
			CookieSyncManager.getInstance().sync();
			
			// Clearing history on the blank page keeps canGoBack, used by onKeyDown, from counting
			// entries from before the failure.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The legacy and API 23+ error callbacks both route to the same dialog.
			showConnectionErrorDialog(view, failingUrl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			showConnectionErrorDialog(view, request.getUrl().toString());
		}
	}

	/**
	 * Stays false unless changed, so by default handleUrl's externalAppMode branch is not taken.
	 */
	private boolean externalAppMode = false;

	private boolean pageLoading = false;

	/**
	 * When false, every page prompt is denied and onCreate leaves WebView geolocation off.
	 */
	private boolean geolocationEnabled = false;

	/**
	 * One flag drives the built-in zoom, zoom support, overview mode and wide viewport settings in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121158_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	/**
	 * Returns true if the parent activity for this activity can be reached.
	 */
	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static helper, passing this activity and the "material" tag.
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	private int pendingState = -1;

	// Invokes a no-argument WebView method by reflection, ignoring any failure.
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				// getMethod finds only public no-argument methods by exact name; a missing method
				// or a failing call is ignored.
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
				android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
			// Set the quota to double the estimated size
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// The third argument false means the denial is not remembered, so the page can ask
			// again.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			
			if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121158.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Html121158.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Permissions have been granted. Continue as usual.
				callback.invoke(origin, true, false);
			} else {
				// Held so the dialog below or onRequestPermissionsResult can answer later; a
				// second prompt arriving first replaces them.
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				
				// Show the rationale dialog if the user has previously denied the request
				if (ActivityCompat.shouldShowRequestPermissionRationale(Html121158.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
					ActivityCompat.shouldShowRequestPermissionRationale(Html121158.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					String message = getString(R.string.location_permission_request);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK asks the system under request code 1, answered in
								// onRequestPermissionsResult; Cancel denies at once.
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html121158.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
					};
					// Dismissing the dialog without a button also denies, so every way out of the
					// dialog answers the callback.
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
					};
					new android.support.v7.app.AlertDialog.Builder(Html121158.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
				} else {
					ActivityCompat.requestPermissions(Html121158.this, locationPermissions, 1);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved after super.onCreate, and only when no theme was set.
		if (themeResId == -1) {
			themeResId = ThemeResolver.resolveThemeId(this);
		}
		
		setToolbarTitle(R.string.Html121158_activity_title);
		
		// The getInstance calls in onPause, onResume and onPageFinished depend on this instance
		// being created first.
		CookieSyncManager.createInstance(this);
		this.webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		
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

		// Allow mixed HTTP content and third-party cookies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Both calls exist only from API 21, hence the version check.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// On-screen zoom buttons stay hidden even when zoomEnabled allows pinch zoom.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					// Opens the download with its MIME type in another app, and falls back to a
					// browser when no app accepts it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), mimetype);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						IntentUtils.openInBrowser(webView.getContext(), url);
					}
				}
		});

		// Start page priority is the navigation extra, then saved state, then the configured
		// content string. getStringExtra may return null, which the check below handles.
		String navigationPath = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPath = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
		}
		if (navigationPath != null && !navigationPath.equals("")) {
			String uri = "file:///android_asset/Html121158" + navigationPath;
			webView.loadUrl(uri);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html121158_webview_content)); 
		}

		// onDelayedAdLoad repeats this call with the same container and config.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Until this runs, refreshItem is null and the loading calls in the client skip it.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and reaches the default handling only when there is
		// nothing to go back to.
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
			if (webView != null) {
				// currentUrl is preferred because after a failure the view shows about:blank, and
				// reload would reload only the blank page.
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
		// Forwarded by reflection; a failure is ignored.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Grants only when the result is non-empty and every entry is granted; for example,
            // one granted and one denied gives a denial. The pending fields are cleared
            // afterwards, so a later result without a pending prompt goes to the superclass.
            case 1: {
                // Report the result to the pending geolocation callback
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                	boolean allow;
                	if (grantResults.length > 0) {
                		allow = true;  // Start by optimistically allowing the request
                		for (int grantResult : grantResults) {
                			if (grantResult != PackageManager.PERMISSION_GRANTED) {
                				// Deny the request if the user denied any of the required permissions
                				allow = false;
                				break;
                			}
                		}
                	} else {
                		// An empty result denies the request
                		allow = false;
                	}
                	pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
                	pendingGeoCallback = null;
                	pendingGeoOrigin = null;
                } else {
                	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default:
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		// Set after sync restarts; from now on, connection errors may show the dialog.
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// The saved state is restored in onCreate only when no navigation extra is present.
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
		// The layout must contain webView1 and contentAdLayout, which onCreate looks up.
		setContentView(R.layout.webview_main);
	}
}
