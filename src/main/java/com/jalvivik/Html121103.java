/*
 * Hosts a WebView that shows bundled HTML pages and decides, for each link, whether the page loads
 * in place or is handed to another app through an intent. onCreate configures the WebView and
 * picks the start page from an intent extra, saved state or a string resource. The lifecycle
 * callbacks pause and resume the WebView and cookie syncing along with the activity.
 * UrlWebViewClient shares currentUrl, loading and resumed with the activity to drive the refresh
 * menu item and a retry dialog on load errors. ChromeClient and onRequestPermissionsResult pass a
 * page's pending geolocation request through pendingGeoCallback and pendingGeoOrigin until the
 * runtime permission result arrives.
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

public class Html121103 extends AndromoActivity {
/**
 * Static, so one checker instance is shared by every instance of this activity; only
 * isParentReachable uses it.
 */
private static ParentChecker themeChecker = new ParentChecker();
// Initialized lazily in onCreate
int themeId = -1;

/**
 * Request code sent with requestPermissions and matched in onRequestPermissionsResult; results for
 * any other code go to the superclass.
 */
private static final int REQUEST_PERMISSION_CODE_LOCATION = 1;

/**
 * Both location permissions are requested together, and the page gets a grant only if every
 * returned result is granted.
 */
private static String[] locationPermissions = {
Manifest.permission.ACCESS_FINE_LOCATION,
Manifest.permission.ACCESS_COARSE_LOCATION
};

/**
 * Assigned in onCreate; onRenderProcessGone sets it to null, which is why most later uses check
 * for null first.
 */
android.webkit.WebView webView;

private int pendingIndex = -1;

/**
 * When false, sms and smsto links go through openWithIntent, and other non-web schemes fall
 * through to the asset and about:blank checks in handleUrl. When true, unknown non-web schemes are
 * resolved and opened in a browser.
 */
private boolean useCustomSchemes = false;

/**
 * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so that a menu built
 * during a load still shows the spinner.
 */
private boolean loading = false;
MenuItem refreshItem;
/**
 * Gates both the WebView geolocation setting in onCreate and the prompt handling in ChromeClient;
 * while false, every page's location request is denied.
 */
private boolean geolocationEnabled = false;
/**
 * Applied to five zoom and viewport settings together in onCreate.
 */
private boolean zoomEnabled = true;
/**
 * The last URL a page started loading, excluding about:blank; refresh and the retry dialog reload
 * it.
 */
private String currentUrl;
/**
 * True between onResume and onPause; showDialog only shows its dialog while this is true.
 */
private boolean resumed;

/**
 * Holds a geolocation prompt's callback and origin while the rationale dialog or the system
 * permission request is outstanding; onRequestPermissionsResult answers the callback and clears
 * both fields.
 */
private GeolocationPermissions.Callback pendingGeoCallback = null;
private String pendingGeoOrigin = null;

/**
 * Calls a public no-argument WebView method by name through reflection. If the method is missing
 * on the running platform, or throws when invoked, the exception is swallowed and nothing happens.
 */
private void invokeWebViewMethod(String methodName) {
	if (webView != null) {
		try {
			android.webkit.WebView.class.getMethod(methodName).invoke(webView);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException ignored) {
		} catch (InvocationTargetException ignored) {
		}
	}
}

/**
 * Does nothing until onCreateOptionsMenu has set refreshItem; onPageFinished hides the indicator
 * again.
 */
protected final void updateRefreshState() {
	if (refreshItem != null) {
		android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
	}
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {		
	getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    // The menu can be built after a load has already started, when onPageStarted found refreshItem
    // still null, so the spinner is restored here.
    refreshItem = menu.findItem(R.id.refresh);
	if (loading) {
		updateRefreshState();

	}
	
	return super.onCreateOptionsMenu(menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.refresh:
		if (webView != null) {
			// Uses currentUrl rather than reload() so that, after the error path has replaced the
			// page with about:blank, refresh returns to the failed page instead of reloading the
			// blank one.
			if (currentUrl != null) {
				webView.loadUrl(currentUrl);
			} else {
				webView.reload();
			}
		}
		// The item is consumed even when webView is null, so the superclass never sees the refresh
		// id.
		return true;
	default:
		return super.onOptionsItemSelected(item);
	}
}

@Override
protected String getActivityTypeForAnalytics() {
    return "HTML Archive";
}

@Override
protected String getActivityTitleForAnalytics() {
    return getString(R.string.Html121103_activity_title);
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (webView != null) {
        // Writes the back/forward list into the same bundle that onCreate passes to restoreState
        // when no page extra is supplied.
        webView.saveState(outState);
    }
}

final class ChromeClient extends WebChromeClient {
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the size the page estimated it needs; for example, an estimate of 5 MB
        // yields a 10 MB quota.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        if (geolocationEnabled) {
            if ((ContextCompat.checkSelfPermission(Html121103.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
            (ContextCompat.checkSelfPermission(Html121103.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                // Both permissions are already held, so the origin is allowed at once; the final
                // false means the WebView does not keep the decision.
                callback.invoke(origin, true, false);
            } else {
                // Stored because the answer arrives later, from the dialog or from
                // onRequestPermissionsResult; a second prompt before then replaces the first
                // callback.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // If the system says an explanation is due, a dialog is shown first. OK goes on to
                // the permission request, while Cancel or dismissing the dialog denies the origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html121103.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(Html121103.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = getString(R.string.location_permission_request);
                    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);

                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html121103.this, locationPermissions, REQUEST_PERMISSION_CODE_LOCATION);
                                    break;
                            }
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(Html121103.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, onClickListener)
                            .setNegativeButton(android.R.string.cancel, onClickListener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                }
                            })
                            .create()
                            .show();
                } else {
                    // No rationale is needed, so the system dialog is requested directly and its
                    // answer arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Html121103.this, locationPermissions, REQUEST_PERMISSION_CODE_LOCATION);
                }
            }
        } else {
            // Geolocation is turned off for this screen, so the origin is denied without asking
            // the system.
            callback.invoke(origin, false, false);
        }
    }
}

/**
 * Routes each navigation to the WebView or to another app and tracks page progress. lastUrl
 * records the last URL that was handled or loaded, so that a later about:blank navigation can be
 * redirected back to it.
 */
final class UrlWebViewClient extends WebViewClient {
    String lastUrl = "";
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // about:blank is skipped so that the blank page loaded after an error does not overwrite
        // the URL that refresh and retry use.
        if (!url.equals("about:blank")) {
            currentUrl = url;
        }
        loading = true;
        updateRefreshState();
    }

    private void showDialog(final WebView view, final String url) {
        // Only a failure of the page that currently started loading counts; errors for other URLs,
        // such as resources pulled in by the page, are ignored.
        if (currentUrl!=null && currentUrl.equals(url)) {
		    // Eliminate history
            view.loadUrl("about:blank");
        	
            // The dialog is only attached while the activity is in the foreground and not
            // finishing.
            if (resumed &&
	        !isFinishing()) {
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121103.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    // currentUrl still holds the failed page, because
                                    // onPageStarted ignored the about:blank that replaced it.
                                    if (currentUrl!=null) {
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
    public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
        // Older callback signature; it takes the same path as the request-based one below.
        showDialog(view, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        rerr.getErrorCode();

        // Request-based signature; the request URL is converted to a string so the equality check
        // in showDialog works the same way.
        showDialog(view, req.getUrl().toString());
    }

    /**
     * Starts an intent for the given action and URI. Any exception shows failureMessage as a
     * toast, unless the message id is 0. lastUrl is updated before the launch, whatever the
     * outcome.
     */
    private boolean startExternalActivity(String action, Uri uri, int failureMessage) {
        boolean success = false;
        lastUrl = uri.toString();
        try {
            startActivity(new Intent(action, uri));
            success = true;
        } catch(Exception e) {
            if (failureMessage!=0) {
            Toast.makeText(getApplicationContext(),
                    failureMessage, Toast.LENGTH_SHORT).show();
            }
        }

        return success;
    }

    /**
     * Builds the intent through IntentUtils.createIntent, passing the original scheme; any failure
     * shows the generic no-app toast.
     */
    private boolean openWithIntent(Uri uri, String baseScheme) {
        boolean success = false;
        lastUrl = uri.toString();
        try {
            Intent intent = IntentUtils.createIntent(uri, baseScheme);
            startActivity(intent);
            success = true;
        } catch(Exception e) {
	    Toast.makeText(getApplicationContext(),
                    R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        }
        return success;
    }

    /**
     * Follows the shouldOverrideUrlLoading contract: true stops the WebView from loading the URL,
     * false lets it load. Internal links always return true; every other URL returns
     * externallyHandled.
     */
    private boolean handleUrl(WebView view, Uri uri) {
        String scheme = uri.getScheme();
        String urlString = uri.toString();
        if (UriUtils.isInternalLink(uri)) {
            // Internal links are opened in-app; on failure, a toast shows the URI's display form.
            if (!IntentUtils.openInternalLink(Html121103.this,  uri)) {
                 Toast.makeText(getApplicationContext(),
                 	getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
            }
            lastUrl = uri.toString();
        } else {

            // Starts as true so that every branch that hands the URL to another app also blocks
            // the WebView load. Only the web-URI, asset-directory and plain-link paths set it to
            // false.
            boolean externallyHandled = true;

            if ("tel".equals(scheme)) {
                // The number is normalized first, and ACTION_DIAL opens the dialer with the number
                // filled in rather than placing the call.
                startExternalActivity(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
            } else if (!useCustomSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // The original scheme is passed on so that the built intent can tell sms from
                // smsto.
                openWithIntent(IntentFactory.buildUri(uri, 5432), scheme);
            } else if ("mailto".equals(scheme)) {
                startExternalActivity(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                startExternalActivity(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                startExternalActivity(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                startExternalActivity(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
            } else {
                if (useCustomSchemes) {
                    Uri modifiedUri = null;
                    String mu = null;
                    try {
                        // With custom schemes on, web URIs still load in the WebView.
                        if (UriUtils.isWebUri(uri)) {
                            externallyHandled = false;
                            lastUrl = urlString;
                        } else {
                            // Other schemes are mapped to a new URI and opened in a browser; a
                            // missing browser only shows a toast and still counts as handled.
                            modifiedUri = IntentFactory.resolveUri(uri);
                            mu = modifiedUri.toString();
                            try {
                                IntentUtils.openInBrowser(view.getContext(), mu);
                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(getApplicationContext(),
                                        R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            externallyHandled = true;
                            lastUrl = mu;
                        }
                    } catch (Exception e) {
                        String message;
                        String failedUrl = urlString;
                        // The toast text reflects how far processing got: a web URI is shown
                        // trimmed, a resolved URI is shown if one was built, and otherwise the
                        // original URI is shown. lastUrl records the URL that failed.
                        if (UriUtils.isWebUri(uri)) {
                            message = getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri)));
                        } else if (modifiedUri != null) {
                            message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(modifiedUri));
                            failedUrl = mu;
                        } else {
                            message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                        }
                        externallyHandled = true;
                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_SHORT).show();

                        lastUrl = failedUrl;
                    }
                } else {
                    // This exact asset directory URL is allowed to load in the WebView.
                    if ("file:///android_asset/webkit/".equals(urlString)) {
                        externallyHandled = false;
                    } else {
                        // Redirect to previous URL on about:blank
                        if ("about:blank".equalsIgnoreCase(urlString)) {
                            // Replays the previous navigation. For example, after a mailto link
                            // lastUrl holds the mailto URI, so handleUrl sends it to an email app
                            // again. A non-listed scheme is loaded into the view instead.
                            // externallyHandled stays true, so the blank page itself is blocked.
                            uri = Uri.parse(lastUrl);
                            boolean knownScheme = false;
                            if (uri != null) {
                                scheme = uri.getScheme();
                                knownScheme = "andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) ||
                                        "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
                                        "sms".equals(scheme) || "smsto".equals(scheme);
                            }
                            if (knownScheme) {
                                handleUrl(view, uri);
                            } else {
                                view.loadUrl(lastUrl);
                            }
                        } else {
                            // Any other URL loads in place and becomes the new lastUrl.
                            externallyHandled = false;
                            lastUrl = urlString;
                        }
                    }
                }
            }
            return externallyHandled;
        }

        return true;
    }

    @TargetApi(Build.VERSION_CODES.N)
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest rreq) {
	// The request-based overload delegates directly to handleUrl, without the empty-URL check in
	// the string overload below.
	Uri uri = rreq.getUrl();

	return handleUrl(view, uri);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = true;
        // A null or empty URL is blocked, because handled stays true, and is recorded as lastUrl.
        if (url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            handled = handleUrl(view, uri);
        } else {
            lastUrl = url;
        }

        return handled;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Clears the flag that onCreateOptionsMenu reads, so a menu rebuilt later does not show
        // the spinner.
        loading = false;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
        }
        // Pushes the cookies set by the finished page to storage.
        CookieSyncManager.getInstance().sync();

        // After the error path loads about:blank, the history is cleared so that onKeyDown finds
        // nothing to go back to and passes the back key to the activity.
        if ("about:blank".equals(url)) {
            // Force clear history
            view.clearHistory();
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
	// Returning true reports that the renderer crash was handled. The WebView is destroyed and set
	// to null so that the null checks elsewhere skip it.
	if (webView != null) {
        webView.destroy();

        webView = null;
}
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }
}

@Override
protected boolean isDetailActivity() {
    return false;
}

@Override
public String[] getParentClassNamesArray() {
    // The parent activity class names come from a string-array resource.
    return getResources().getStringArray(R.array.activity_000_classes);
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
protected void setContentView() {
    setContentView(R.layout.webview_main);
}

@Override
protected boolean isParentReachable() {
    // Delegates to the shared checker, passing the "material" key.
    return themeChecker.isParentReachable(this, "material");
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Initialize themeId here.
    if (themeId == -1) {
        // -1 marks an unresolved theme, so the theme is resolved only once per instance.
        themeId = ThemeResolver.resolveThemeId(this);
    }

    setToolbarTitle(R.string.Html121103_activity_title);

    // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished call
    // getInstance.
    CookieSyncManager.createInstance(this);

    webView = (android.webkit.WebView) findViewById(R.id.webView1);
    // Both clients are installed before any page is loaded, so the very first navigation is
    // already routed through handleUrl.
    webView.setWebChromeClient(new ChromeClient());
    if (geolocationEnabled) {
        webView.getSettings().setGeolocationEnabled(true);
    }
    webView.setWebViewClient(new UrlWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Web databases are stored under the app's own data directory, which is built from the package
    // name.
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // These calls exist only from Lollipop on: they allow mixed http and https content in
        // compatibility mode and accept third-party cookies.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    // Pinch zoom stays available while the on-screen zoom buttons are hidden.
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is offered to any app registered for its URL and MIME type; if none exists,
        // the URL is opened in a browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });


    String loadUrl = "";
    Intent intent = getIntent();
    if (intent != null) {
        loadUrl = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
    }
    if (loadUrl == null || loadUrl.equals("")) {
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);

        } else {
            loadUrl = getString(R.string.Html121103_webview_content);
            webView.loadUrl(loadUrl);
        }
    } else {
	    String prefix = "file:///android_asset/Html121103";
	
	    String url = prefix + loadUrl;
	    webView.loadUrl(url);
    }

    LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
    // Loads the content ad into the layout's ad container once the page load has been issued.
    AdLoader.loadAd(this, layout, AdConfig.CONTENT);	
}

@Override
public void onDelayedAdLoad() {
	super.onDelayedAdLoad();
	LinearLayout mainTemplateLayout = (LinearLayout)findViewById(R.id.contentAdLayout);	
	// Fills the same ad container again when the base class signals a delayed ad load.
	AdLoader.loadAd(this, mainTemplateLayout, AdConfig.CONTENT);	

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
public void onResume() {
    super.onResume();
    // The WebView is resumed and cookie syncing restarts before resumed is set, which lets
    // showDialog display its dialog again.
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    resumed = true;
}

@Override
public void onPause() {
    super.onPause();
    // Mirrors onResume: the WebView is paused, cookie syncing stops and resumed is cleared, so no
    // error dialog can appear while the activity is in the background.
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
    resumed = false;
}

@Override
public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
        case REQUEST_PERMISSION_CODE_LOCATION:
            if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                // The grant requires a non-empty result array with every entry granted. For
                // example, [GRANTED, DENIED] gives false, and an empty array from an interrupted
                // request also gives false.
                boolean granted = grantResults.length > 0;
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }
                pendingGeoCallback.invoke(pendingGeoOrigin, granted,false);
                // Clearing both fields means a later prompt starts from scratch, and a stray
                // result with no pending callback goes to the superclass.
                pendingGeoCallback = null;
                pendingGeoOrigin = null;
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

@Override
public void onDestroy() {
	super.onDestroy();
}
@Override
public void onBackPressed() {
	super.onBackPressed();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Back steps through the WebView history first; only when there is nothing to go back to does
     // the key reach the superclass.
     if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
         webView.goBack();
         return true;
     }

     return super.onKeyDown(keyCode, event);
}

} // Html121103
