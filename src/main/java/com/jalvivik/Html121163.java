/*
 * Shows a web page inside an activity's WebView and decides, link by link, whether the WebView
 * loads it, another app opens it, or the browser takes it. WebClient routes each navigation
 * through handleUrl, records the last handled URL in lastUrl, and uses it to recover when the view
 * lands on about:blank. Page start, finish and error callbacks keep currentUrl, pageLoading and
 * the refresh spinner in step, and show a retry dialog when the main page fails. ChromeClient's
 * geolocation prompt stores its callback and origin until onRequestPermissionsResult answers them
 * with request code 1. Lifecycle methods pass pause and resume on to the WebView and the cookie
 * sync manager.
 */
package com.jalvivik;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

/**
 * Activity that hosts a single WebView page with a refresh menu item, back-key history navigation
 * and a content ad slot.
 */
public class Html121163 extends AndromoActivity {
	/**
	 * Stays -1 until onCreate resolves the theme, so the theme is looked up at most once per
	 * instance.
	 */
	int themeId = -1;
	
	WebView webView;
	MenuItem refreshMenuItem;
	/**
	 * URL of the last page that started loading other than about:blank; refresh and retry load it,
	 * and showRetryDialog uses it to tell a main-page failure from other failures.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause, so the retry dialog is never shown while the activity is
	 * in the background.
	 */
	private boolean resumed;
	private int requestCode = -1;
	/**
	 * When true, handleUrl leaves web links to the WebView and sends other links to the browser;
	 * when false, sms links go to an app and web links load in place.
	 */
	private boolean openExternally = false;
	/**
	 * Lets onCreateOptionsMenu show the spinner when the menu is built after a page has already
	 * started loading.
	 */
	private boolean pageLoading = false;
	
	/** True if geolocation is enabled */
	private boolean geolocationEnabled = false;
	
	/** True if the zoom functionality is enabled */
	private boolean zoomEnabled = true;
	
	/** The callback used when requesting geolocation capabilities from the user */
	private GeolocationPermissions.Callback geoCallback = null;
	
	/** The origin used when requesting geolocation capabilities from the user */
	private String geoOrigin = null;
	
	/** List of permissions required for geolocation requests */
	private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };
	
	/**
	 * Utility to invoke WebView methods through reflection, ignoring any failure.
	 * 
	 * @param methodName The name of the method to call through reflection
	 */
	private void invokeWebViewMethod(String methodName) {
		// webView may have been set to null by onRenderProcessGone, so the call is skipped then; a
		// missing method or a failed call is dropped so the lifecycle method goes on.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				
				method.invoke(webView);
			} catch (NoSuchMethodException e)
			{}
			catch (IllegalAccessException e) 
			{}
			catch (InvocationTargetException e) 
			{}
		}
	}
	
	/** Utility method to update the refresh menu as appropriate */
	protected final void updateRefreshState() {
		// Null until onCreateOptionsMenu runs, so an early page start shows no spinner;
		// onCreateOptionsMenu catches up through pageLoading.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121163_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}
	
	/**
	 * Grows web database quota on demand and answers page geolocation requests according to
	 * geolocationEnabled and the runtime location permissions.
	 */
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
												long currentQuota, long estimatedSize,
												long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, for example a 5 MB estimate gives a 10 MB quota, so
			// the next small growth does not prompt again.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Only when both fine and coarse location are granted is the origin allowed at
				// once; the last argument false means the grant is not remembered.
				if (ContextCompat.checkSelfPermission(Html121163.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
	            		ContextCompat.checkSelfPermission(Html121163.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	        		callback.invoke(origin, true, false);
	        	} else {
	            	// keep the request so onRequestPermissionsResult can answer it
	            	geoCallback = callback;
	                geoOrigin = origin;
	            	// Shows an explanation first when the system says a rationale is due;
	            	// otherwise asks for the permissions directly.
	            	if (ActivityCompat.shouldShowRequestPermissionRationale(Html121163.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
	            			ActivityCompat.shouldShowRequestPermissionRationale(Html121163.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {		
						String prompt = getString(R.string.location_permission_request);
						
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel denies the pending origin; OK asks for both permissions
								// with request code 1, which onRequestPermissionsResult answers.
								switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html121163.this, locationPermissions, 1);
										break;
								}
							}
						};
						
						// Dismissing the dialog without a button also denies, so the page is not
						// left waiting for an answer.
						new AlertDialog.Builder(Html121163.this).setMessage(prompt).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						}).create().show();
	            	} else {
	            		ActivityCompat.requestPermissions(Html121163.this, locationPermissions, 1);
	            	}

		        }
			} else {
				// With geolocation turned off, every request is denied.
				callback.invoke(origin, false, false);
			}
		}
	}
	
	/**
	 * Intercepts navigation, launches apps for special schemes, and manages the loading state,
	 * error retry and render-process loss.
	 */
	final class WebClient extends WebViewClient {
		
		/**
		 * Last URL handled by this client, starting empty; the about:blank recovery in handleUrl
		 * reparses it to decide what to do.
		 */
		String lastUrl = "";
		
		/**
		 * Records the URI, then starts an intent built for the scheme; any failure shows a toast
		 * and returns false.
		 */
		private boolean launchIntentForUri(Uri uri, String scheme) {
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
		 * Records the URI and starts the given action; an errorMsgId of 0 makes a failure silent.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMsgId) {
			lastUrl = uri.toString();
			
			try {
				Intent intent = new Intent(action, uri);
				
				startActivity(intent);
				
				return true;
			} catch (Exception e) {
				if (errorMsgId != 0) Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
				
				return false;
			}
		}
		
		/**
		 * Returns true when the link has been dealt with here and the WebView must not load it,
		 * false to let the WebView load it. The checks run in a fixed order: internal links, then
		 * specific schemes, then the openExternally branch, then the about:blank recovery.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			
			// Internal links are consumed even when opening fails; the user only gets a toast.
			if (UriUtils.isInternalLink(uri)) {
				boolean launched = IntentUtils.openInternalLink(Html121163.this, uri);
				
				if (!launched) {
					Toast.makeText(getApplicationContext(), 
							getString(R.string.failed_to_open_url, 
									UriUtils.toDisplayString(uri)), 
							Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = uri.toString();
				
				return true;
			}
			
			// Phone links always go to the dialer, whatever openExternally is.
			if ("tel".equals(scheme)) {
				Uri dialUri = IntentFactory.buildUri(UriUtils.normalize(uri), 5432);
				launchIntent(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
				return true;
			}
			
			// With openExternally true, sms links skip this branch and go to the external-open
			// branch below.
			if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}
			
			if ("mailto".equals(scheme)) {
				Uri emailUri = IntentFactory.buildUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, emailUri, R.string.no_email_clients_configured);
				return true;
			}
			
			if ("geo".equals(scheme)) {
				Uri geoUri = IntentFactory.buildUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			
			if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.buildUri(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			
			if ("vnd.youtube".equals(scheme)) {
				Uri youtubeUri = IntentFactory.buildUri(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			}
			
			// Web URIs still load in the WebView and non-web links are resolved and sent to the
			// browser; a missing browser only shows a toast, and the link still counts as handled.
			if (openExternally) {
				String intentUri = null;
				Uri linkUri = null;
				
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						
						return false;
					}
					
					linkUri = IntentFactory.resolveUri(uri);
					intentUri = linkUri.toString();
					
					try {
						IntentUtils.openInBrowser(view.getContext(), intentUri);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					
					lastUrl = intentUri;
					
					return true;
				} catch (Exception e) {
					// ignore
				}
				
				int errorMsgId = 0;
				String errorParam = null;
				
				// Reached when resolving or opening threw. A web URI gets a trimmed display
				// string; a link that was already resolved is reported by its resolved form and
				// recorded as lastUrl.
				if (UriUtils.isWebUri(uri)) {
					errorMsgId = R.string.failed_to_open_url;
					errorParam = UriUtils.trimForDisplay(UriUtils.toDisplayString(uri));
				} else if (linkUri != null) {					
					Toast.makeText(getApplicationContext(), 
							getString(R.string.failed_to_open_url, 
									UriUtils.toDisplayString(linkUri)), 
							Toast.LENGTH_SHORT).show();
					
					lastUrl = intentUri;
					
					return true;
				} else {
					errorMsgId = R.string.failed_to_open_url;
					errorParam = UriUtils.toDisplayString(uri);
				}
				
				Toast.makeText(getApplicationContext(), 
						getString(errorMsgId, errorParam), 
						Toast.LENGTH_SHORT).show();
				
				lastUrl = url;
				
				return true;
			}
			
			// This asset URL is loaded in place without updating lastUrl, so the recovery below
			// does not target it.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			
			// On about:blank, either re-handle the last URL as an intent or load the last known URL again
			if ("about:blank".equalsIgnoreCase(url)) {
				// check to see if we expect to see about:blank or if we need to recover by either handling an intent or loading the last known good URL
				boolean handleIntent = false;
				
				// If lastUrl has one of the app-launch schemes, the link is handled again as an
				// intent; otherwise lastUrl is loaded again. For example, with lastUrl "tel:123" a
				// jump to about:blank sends the dial request again instead of loading a page.
				Uri lastUri = Uri.parse(lastUrl);
				
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					
					if ("andromo".equals(lastScheme) || 
							"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						handleIntent = true;
					}
				}
				
				if (handleIntent) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				
				return true;
			}
			
			// Any other link is recorded and loaded by the WebView itself.
			lastUrl = url;
			
			return false;
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			// ignore
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Stops the spinner and flushes cookies; clearing history on about:blank keeps the
			// back key from returning to the blank page.
			pageLoading = false;
			
			if (refreshMenuItem != null) android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
			
			CookieSyncManager.getInstance().sync();
			
			if (url.equals("about:blank")) {
				// Clear the back history if the page is about:blank
				view.clearHistory();								
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is never stored, so refresh and retry always target the real page.
			if (!url.equals("about:blank")) currentUrl = url;
			
			pageLoading = true;
			
			updateRefreshState();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Older error callback; showRetryDialog filters it by comparing with currentUrl.
			showRetryDialog(view, failingUrl);
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			
			// Newer callback, which also reports sub-resource failures; those do not match
			// currentUrl, so they show no dialog.
			showRetryDialog(view, request.getUrl().toString());
		}
		
		@Override
		public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroys the crashed view and returns true so the app keeps running; later uses of
			// webView check for null first.
			if (webView != null) {
				webView.destroy();
	
				webView = null;
			}
			
			return true;
		}
		
		private void showRetryDialog(final WebView view, String url) {
			// Only a failure of the current main page counts. Loading about:blank replaces the
			// error page and leads onPageFinished to clear history. Retry reloads currentUrl,
			// which still holds the failed page because about:blank is never stored.
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				
				if (resumed && !isFinishing()) {
					AlertDialog.Builder alert = new AlertDialog.Builder(Html121163.this);
					alert.setTitle("No Internet connection");
					alert.setMessage("Please check your connection and try again.");
					alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) view.loadUrl(currentUrl);
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.create().show();
				}
			}
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Newer overload; hands the request URI to the same routing as the string overload.
			return handleUrl(view, request.getUrl());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs are consumed and recorded, so nothing is loaded.
			if (url == null || url.equals("")) {
				lastUrl = url;
				
				return true;
			}

			return handleUrl(view, Uri.parse(url));
		}
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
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
    protected void setContentView() {
    	int contentResId = R.layout.webview_main;
    	
    	setContentView(contentResId);
    }
 	    
    @Override
	public String[] getParentClassNamesArray() {
		Resources res = getResources();
    	
		return res.getStringArray(R.array.activity_000_classes);
	}
    
    @Override
	protected boolean isParentReachable() {
		// One shared static checker answers reachability for every instance.
		return parentChecker.isParentReachable(this, "material");
	}
	
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	if (themeId == -1) {
			themeId = ThemeResolver.resolveThemeId(this);
		}
		
		setToolbarTitle(R.string.Html121163_activity_title);
    	
    	// Must run before the getInstance calls in onPageFinished, onPause and onResume.
    	CookieSyncManager.createInstance(this);
    	
    	webView = (WebView) findViewById(R.id.webView1);
    	
    	webView.setWebChromeClient(new ChromeClient());
    	
    	// The same flag gates ChromeClient's prompt, so both stay off together.
    	if (geolocationEnabled) {
    		webView.getSettings().setGeolocationEnabled(true);
    	}
		
    	webView.setWebViewClient(new WebClient());
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	webView.getSettings().setLightTouchEnabled(true);
    	webView.getSettings().setDatabaseEnabled(true);
    	// Keeps web databases under this app's own data directory.
    	webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    	webView.getSettings().setDomStorageEnabled(true);
    	
    	// Mixed content and third-party cookie settings exist only from Lollipop on.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);	        
    	}
    	
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
    		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    	}
    	
    	// All zoom settings follow zoomEnabled; the on-screen buttons stay hidden while pinch zoom
    	// still works.
    	webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    	webView.getSettings().setDisplayZoomControls(false);
    	webView.getSettings().setSupportZoom(zoomEnabled);
    	webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    	webView.getSettings().setUseWideViewPort(zoomEnabled);
    	
        // Downloads are offered to any app that views the URL with its MIME type; with no such app
        // the browser is used.
        webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});
        
        String navPage = "";
        
        Intent intent = getIntent();
        
		if (intent != null) {
    		navPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
    	}
		
        if (navPage != null && !navPage.equals("")) {
        	webView.loadUrl("file:///android_asset/Html121163" + navPage);
        } else if (savedInstanceState != null) {
        	webView.restoreState(savedInstanceState);
        } else {
        	webView.loadUrl(getString(R.string.Html121163_webview_content));
        }
        
        // Fills the content ad slot; onDelayedAdLoad fills the same slot again.
        LinearLayout lytContentAdHost = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, lytContentAdHost, com.jalvivik.ads.AdConfig.CONTENT);
    }
             
    @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		LinearLayout lytContentAdHost = (LinearLayout)findViewById(R.id.contentAdLayout);		
		AdLoader.loadAd(this, lytContentAdHost, com.jalvivik.ads.AdConfig.CONTENT);
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		// Kept for updateRefreshState and onPageFinished; if a page is already loading, the
		// spinner is shown now.
		refreshMenuItem = menu.findItem(R.id.refresh);
		
		if (pageLoading) updateRefreshState();

		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key walks WebView history first and only leaves the activity when there is
    	// none.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			
			return true;
		}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
			case R.id.refresh:
				// Loading currentUrl instead of calling reload lets refresh go back to the failed
				// page while the view shows about:blank; reload is used only before any page has
				// started.
				if (webView != null) {
					if (currentUrl != null) {
						webView.loadUrl(currentUrl);
					} else {
						webView.reload();
					}
				}
				
				handled = true;
				
				break;
		}
		
		// Items other than refresh go to the superclass.
		return handled ? true : super.onOptionsItemSelected(item);
	}
    
    public void onPause() {
    	super.onPause();
    	
    	// Pauses the WebView and cookie syncing; resumed turns false so error dialogs are held
    	// back.
    	invokeWebViewMethod("onPause");
    	CookieSyncManager.getInstance().stopSync();
    	resumed = false;
    }
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	switch (requestCode) {
    		case 1:
    			// An empty result, as when the request is interrupted, or any refused permission
    			// counts as denial. The pending callback and origin are then cleared so a stale
    			// request is never answered twice; with none pending, the superclass handles the
    			// result.
    			if (geoCallback != null && geoOrigin != null) {
    				boolean denied = grantResults.length == 0;
    				
    				for (int grantResult : grantResults) {
    					if (grantResult != PackageManager.PERMISSION_GRANTED) {
    						denied = true;
    						break;
    					}
    				}
    				
    				geoCallback.invoke(geoOrigin, !denied, false);
    				geoCallback = null;
    				geoOrigin = null;
    				
    				return;
    			}
    			
				break;
    	}
		    	
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    public void onResume() {
    	super.onResume();
    	
    	// Mirrors onPause, restarting the WebView, cookie syncing and dialog display.
    	invokeWebViewMethod("onResume");
    	CookieSyncManager.getInstance().startSync();
    	resumed = true;
    }     
    
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (webView != null) {
        	// onCreate restores this state only when no navigation extra asks for a specific page.
        	webView.saveState(state);
        }
    }
    
    public void onStart() {
    	super.onStart();
    	
	 }
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void onDestroy() {
		super.onDestroy();
    }
}
