/*
 * Shows one web page inside a toolbar activity, loading a bundled asset page named by an intent
 * extra, a saved WebView state, or a default URL from resources. WebChromeClientImpl gates
 * geolocation prompts behind runtime location permissions, parking the pending callback and origin
 * in fields until onRequestPermissionsResult answers them. WebViewClientImpl tracks the current
 * and last URLs, drives the refresh item's loading display through pageLoading, and routes special
 * schemes such as tel, mailto, geo and market to other apps through intents. Lifecycle callbacks
 * pause and resume the WebView and cookie syncing, and the back key walks the WebView history
 * before leaving the activity.
 */
package com.jalvivik;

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

public class Html121141 extends AndromoActivity {
	/**
	 * Shared by every instance; used only by isParentReachable to decide whether up-navigation to
	 * a parent activity is possible.
	 */
	private static AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();
    /**
     * Both permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches to answer the parked geolocation callback.
     */
    private static String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    /**
     * True between onResume and onPause; showErrorRetryDialog raises its dialog only while this is
     * set, so nothing is shown while the activity is in the background.
     */
    private boolean resumed;
    /**
     * Set only once the options menu is inflated and null before that, so updateRefreshItem and
     * onPageFinished check it before touching the loading display.
     */
    MenuItem refreshMenuItem;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // -1 marks the theme as unresolved; resolving only in that case keeps a value that is
        // already set.
        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Html121141_activity_title);
        
        // The sync manager must exist before getInstance is used in onPause, onResume and
        // onPageFinished.
        CookieSyncManager.createInstance(this);

		// This field is shared by all the callbacks below; onRenderProcessGone can set it to null,
		// which is why later uses check it first.
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClientImpl());
		// Enables the WebView's geolocation API only when the flag is on; the chrome client checks
		// the same flag before granting any origin.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebViewClientImpl());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are kept under the app's private databases directory, built from the
		// package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
        // Compatibility mode lets HTTPS pages load some HTTP resources, and third-party cookies
        // are switched on for this WebView on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
		// Plugin state is set only above Eclair MR1; older versions skip the call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// One flag governs pinch zoom, overview fitting and wide viewport together, while the
		// on-screen zoom buttons stay hidden even when zoom is on.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);        

		// Downloads are handed to any app that can view the URL with its MIME type; if no app
		// matches, the URL is opened in the browser instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, 
					String contentDisposition, String mimeType, long contentLength) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});      
        
        // getStringExtra can return null when the extra is absent, so null and empty are both
        // treated below as no page requested.
        String navigationPage = "";
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            navigationPage = currentIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
        }      
        
        if (navigationPage == null || navigationPage.equals("")) {
            // A saved state takes precedence over the default URL, so back history and the open
            // page survive recreation.
            if (savedInstanceState != null) {            
                webView.restoreState(savedInstanceState);
            } else {            
                webView.loadUrl(getString(R.string.Html121141_webview_content));
            }
        } else {
            navigationPage = "file:///android_asset/Html121141" + navigationPage;
            webView.loadUrl(navigationPage);
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);        
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);		
		// A page may have started loading before the menu existed, when onPageStarted could not
		// reach the item, so the loading display is applied now.
		if (pageLoading) {
			updateRefreshItem();
		}
		
		return super.onCreateOptionsMenu(menu);
	}
    
	protected final void updateRefreshItem() {
		if (refreshMenuItem != null) {
			// Switches the refresh item to its loading display; onPageFinished reverses it with
			// hideLoading.
			android.support.v4.view.MenuItemCompat.showLoading(refreshMenuItem);
		}
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Loading currentUrl matters after an error: the WebView then shows about:blank,
				// and reload() would only reload that blank page, whereas currentUrl never holds
				// about:blank.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
			}
			// The selection is consumed even when webView is null, so it is not passed on.
			return true;
	    default:
	        return super.onOptionsItemSelected(item);
		}
	}	

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Writes back/forward history into the same bundle that onCreate later passes to
            // restoreState.
            webView.saveState(outState);
        }
    } 

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection by method name, then stops cookie syncing;
        // onResume mirrors both steps.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }   
    
    /**
     * Looks up a public no-argument WebView method by name and invokes it; any lookup, access or
     * invocation exception is ignored, leaving the WebView as it was.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName); 
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Failed to call method                
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }   
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history; only when there is no earlier page
        // does the default back handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();        
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }    
	
    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it to restore the
     * loading display.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * When true, sms and smsto links skip their own branch, and every non-web URI not matched
     * earlier is resolved and handed to another app.
     */
    private boolean useExternalHandler = false;

    private int unusedLevel = -1;

    /**
     * These two hold one pending geolocation request while permission is asked; a newer prompt
     * overwrites them, and onRequestPermissionsResult clears them after answering.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Last non-blank URL that began loading; used by refresh and retry, and to tell main-page
     * failures from others.
     */
    private String currentUrl;
    WebView webView;
    
    /**
     * Answers WebView requests for geolocation access and Web SQL storage quota.
     */
    final class WebChromeClientImpl extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {     
    		// With the flag off, every origin is denied straight away without any prompt.
    		if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Html121141.this,
                        "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Html121141.this,
                        "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    // Granted for this origin, with false as the last argument so the decision is
                    // not retained and later requests ask again.
                    callback.invoke(origin, true, false);
                } else {
                    geoCallback = callback;
                    geoOrigin = origin;

                    // When the system says a rationale should be shown, a dialog explains first;
                    // otherwise the system permission request starts directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html121141.this,
                            "android.permission.ACCESS_FINE_LOCATION") ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html121141.this,
                                    "android.permission.ACCESS_COARSE_LOCATION")) {
                        String locationPermissionRequest = getString(R.string.location_permission_request);

                        // One listener serves both buttons: Cancel denies at once, OK starts the
                        // system request whose answer arrives in onRequestPermissionsResult.
                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html121141.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Html121141.this)
                                .setMessage(locationPermissionRequest)
                                .setPositiveButton(android.R.string.ok, positiveListener)
                                .setNegativeButton(android.R.string.cancel, positiveListener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        geoCallback.invoke(geoOrigin, false, false);
                                    }
                                }).create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(Html121141.this, locationPermissions, 1);
                    }
                }
    		} else {
	            callback.invoke(origin, false, false);
    		}
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                long estimatedDatabaseSize, long totalQuota,WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example an estimate of 3 MB gives a 6 MB quota,
            // leaving room to grow.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }              
    } 
    
    @Override    
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        boolean allGranted;

        // Only request code 1 with a parked callback and origin is handled here; everything else
        // goes to the superclass.
        if (code == 1 && geoCallback != null && geoOrigin != null) {
            allGranted = true;
            // Empty results count as denied; otherwise one denial among them denies, so fine
            // denied with coarse granted gives false.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            } else
                allGranted = false;

            geoCallback.invoke(geoOrigin, allGranted, false);
            // Cleared so a later result cannot answer the same request a second time.
            geoCallback = null;
            geoOrigin = null;
        } else
            super.onRequestPermissionsResult(code, permissions, grantResults);
    }    
    
    /**
     * Tracks navigation state and decides which URLs load in the WebView and which go to other
     * apps.
     */
    final class WebViewClientImpl extends WebViewClient {
        /**
         * Most recent URL handled by the routing code or launched through an intent; used to
         * recover when about:blank is requested.
         */
        String lastUrl = "";

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail) {
            // The WebView cannot be used after its renderer is gone, so it is destroyed and
            // nulled, and the null checks elsewhere then skip it; returning true reports the crash
            // as handled.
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
        
        @Override
        public void onLoadResource(WebView view, String url) {
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	// about:blank is what an error loads, so it is kept out of currentUrl to leave the
        	// failed page available for retry.
        	if (!url.equals("about:blank")) {
                currentUrl = url;        		
        	}
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.hideLoading(refreshMenuItem);
            }
            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();


            if (url.equals("about:blank")) {
            	// Clear the browse history in offline mode.
    			view.clearHistory();
        	}
        }        
        
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Non-empty URLs are parsed and routed; a null or empty URL is blocked from loading.
        	if (url != null && !url.equals("")) {
        		return handleUrlOverride(view, Uri.parse(url));
        	}
			lastUrl = url;
			return true;
        }
        
		@TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same routing as the string variant, using the request's URI.
            return handleUrlOverride(view, request.getUrl());
        }
        
		/**
		 * Both error callbacks feed the same dialog path.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorRetryDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
			int code = error.getErrorCode();
			// This callback can report subresources too; showErrorRetryDialog ignores any URL
			// other than currentUrl, so a failed image does not blank the page.
			String failingUrl = request.getUrl().toString();
			showErrorRetryDialog(view, failingUrl);
		}

		private void showErrorRetryDialog(final WebView view, final String failingUrl) {
            // Only a failure of the main page replaces it with about:blank, which onPageFinished
            // then clears from history.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                // Raise an error dialog
                if (resumed && !Html121141.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder errorDialog = new android.support.v7.app.AlertDialog.Builder(Html121141.this);
                    errorDialog.setTitle("No Internet connection");
                    String message = "Please check your connection and try again.";
                    errorDialog.setMessage(message);
                    errorDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // currentUrl still holds the failed page here, because loading
                            // about:blank does not overwrite it.
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    errorDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    errorDialog.create().show();
                }
            }
		}

		/**
		 * Returns true when the URI was handled here or blocked, false to let the WebView load it;
		 * branches are tested in order and the first match wins.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();

            // Internal links are opened through IntentUtils, with a toast when that fails, and
            // then reach the final return true, so the WebView never loads them itself.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html121141.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
            } else if ("tel".equals(scheme)) {
                // tel URIs are normalized first and open the dialer with the number rather than
                // placing a call.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.buildUri(uri, 5432);
                openExternalUri(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (useExternalHandler) {
                String intentUri = null;
                Uri uriData = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = uriString;
                        return false;
                    }

                    uriData = IntentFactory.resolveUri(uri);
                    intentUri = uriData.toString();
                    try {
                        IntentUtils.openInBrowser(view.getContext(), intentUri);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Html121141.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = intentUri;
                    return true;
                } catch (Exception e) {
                }
                // Reached only after an exception above; these checks choose which URI to name in
                // the failure toast.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = uriString;
                    return true;
                }
                // uriData is still null when resolveUri threw before returning.
                if (uriData == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = uriString;
                    return true;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uriData)), Toast.LENGTH_SHORT).show();
                lastUrl = intentUri;
                return true;
            } else if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(uriString)) {
                Uri lastUri = Uri.parse(lastUrl);
                boolean appRedirect = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    appRedirect = ("andromo".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme));
                }
                if (appRedirect) {
                    handleUrlOverride(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Plain links load in the WebView and are remembered for the about:blank case.
                lastUrl = uriString;
                return false;
            }

			return true;
		}

        /**
         * Records the URI as lastUrl before starting it, so an about:blank request can repeat it;
         * on any failure shows the given toast unless the id is 0, and returns false.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessageId) {
            String uriString = uri.toString();
            lastUrl = uriString;
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(Html121141.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * Like launchIntent, but the intent is built by IntentUtils.createIntent from the URI and
         * scheme, and any failure shows the generic no-app toast.
         */
        private boolean openExternalUri(Uri uri, String scheme) {
            String uriString = uri.toString();

            lastUrl = uriString;
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // Show error
                Toast.makeText(Html121141.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html121141_activity_title);
	}

	@Override   
	protected String getActivityTypeForAnalytics() {
        // Fixed label reported as this activity's type for analytics.
        return "HTML Archive";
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

	protected boolean isParentReachable() {
		// Defers to the shared checker, passing this activity and a fixed key string.
		return navigationHelper.isParentReachable(this, "material");
	}

	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource rather than code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onBackPressed() {     
        super.onBackPressed();
    }	

	/**
	 * Starts at -1, meaning unresolved; onCreate replaces it through ThemeResolver.
	 */
	int themeId = -1;
}
