/*
 * Shows HTML content in a WebView and routes the links the page follows. The page comes from the
 * "com.jalvivik.NAVIGATION_PAGE" extra as a packaged asset page, or from saved state, or from a
 * default URL string resource. Every navigation goes through HtmlViewClient.handleUrl. It keeps
 * web loads inside the view and hands internal links and tel, mailto, geo, market, vnd.youtube and
 * sms schemes to other activities, with a toast when nothing can open them. HtmlChromeClient
 * answers page location prompts, parking the callback in fields until onRequestPermissionsResult
 * gets request code 1. The fields currentUrl, pageLoading and resumed are shared by both clients
 * and the lifecycle methods to drive the refresh item, the retry dialog and the refresh action.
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
import java.lang.reflect.Method;

public class Html121114 extends AndromoActivity {
  /**
   * Requested together, and both must be granted: the prompt handler checks each one, and the
   * result handler needs every entry of grantResults to be granted.
   */
  private static String[] locationPermissions = new String[]{
      Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
  /**
   * Static, so one checker serves every instance of this activity; only isParentReachable uses it.
   */
  private static ParentChecker parentChecker = new ParentChecker();
  /**
   * Set in onCreateOptionsMenu and null until the menu exists, so every use checks for null first.
   */
  MenuItem refreshItem;
  /**
   * -1 means not yet resolved; onCreate fills it once through ThemeResolver.
   */
  int themeIndex = -1;
  WebView webView;
  /**
   * The last URL a page started loading, other than about:blank. The retry dialog and the refresh
   * action reload it, and it decides whether a load error belongs to the main page.
   */
  private String currentUrl;
  /**
   * While false, sms and smsto links go straight to launchExternalUri and the generic external
   * fallback in handleUrl is skipped.
   */
  private boolean externalSchemeHandling = false;
  /**
   * Gates both the WebView geolocation setting in onCreate and the prompt handler; while false,
   * every page request for location is denied.
   */
  private boolean geolocationEnabled = false;
  /**
   * True from onPageStarted until onPageFinished, so a menu created mid-load can show its loading
   * state at once.
   */
  private boolean pageLoading = false;
  /**
   * Held together with pendingGeoOrigin while a rationale dialog or a permission request is open;
   * onRequestPermissionsResult answers and clears both.
   */
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;
  /**
   * True between onResume and onPause; the retry dialog is only shown while it is true.
   */
  private boolean resumed;
  private int savedState = -1;
  /**
   * One switch for five zoom and viewport settings applied in onCreate.
   */
  private boolean zoomEnabled = true;

  // Calls a no-argument WebView method by name, ignoring any failure.
  private void invokeWebViewMethod(String methodName) {
    // A null webView (for example after onRenderProcessGone) makes this a no-op. A missing method,
    // an access failure and an exception thrown by the method itself are all swallowed.
    if (this.webView != null) {
      try {
        Method method = WebView.class.getMethod(methodName);
        method.invoke(this.webView);
      } catch (IllegalAccessException e) {} catch (NoSuchMethodException e) {
      } catch (InvocationTargetException e) {
      }
    }
  }

  final class HtmlChromeClient extends WebChromeClient {
    private HtmlChromeClient() {}

    public final void onExceededDatabaseQuota(String origin, String databaseIdentifier,
        long currentQuota, long estimatedSize, long totalUsedQuota,
        WebStorage.QuotaUpdater quotaUpdater) {
      // Grants twice the estimated size, e.g. estimatedSize 5,000,000 bytes gives a quota of
      // 10,000,000, whatever the current quota is.
      quotaUpdater.updateQuota(estimatedSize * 2L);
    }

    /**
     * Answers at once when the feature is off or both location permissions are already held.
     * Otherwise it stores the callback and either shows a rationale dialog or requests the
     * permissions, and the answer comes later.
     */
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback geoCallback) {
      if (Html121114.this.geolocationEnabled) {
        if (ContextCompat.checkSelfPermission(Html121114.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(Html121114.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          // The third argument false means the grant is not retained for the origin, so the page
          // asks again next time.
          geoCallback.invoke(origin, true, false);
        } else {
          // Stored on the activity because the answer arrives in the dialog listeners or in
          // onRequestPermissionsResult, not here.
          Html121114.this.pendingGeoCallback = geoCallback;
          Html121114.this.pendingGeoOrigin = origin;
          // Android's rationale check is true after the user has denied before; only then is the
          // explanation dialog shown before asking.
          if (ActivityCompat.shouldShowRequestPermissionRationale(Html121114.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
              ActivityCompat.shouldShowRequestPermissionRationale(Html121114.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            String rationale = Html121114.this.getString(R.string.location_permission_request);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
              public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  // The page is denied location.
                  case DialogInterface.BUTTON_NEGATIVE:
                    Html121114.this.pendingGeoCallback.invoke(Html121114.this.pendingGeoOrigin, false, false);
                    break;
                  // The request code 1 must match the one checked in onRequestPermissionsResult.
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Html121114.this, Html121114.locationPermissions, 1);
                    break;
                  default:
                    return;
                }
              }
            };
            // OK and Cancel share one listener. Cancelling with back or an outside touch also
            // denies, so dismissing the dialog still gives the page an answer.
            new android.support.v7.app.AlertDialog.Builder(Html121114.this).setMessage(rationale).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
              public final void onCancel(DialogInterface dialog) {
                Html121114.this.pendingGeoCallback.invoke(Html121114.this.pendingGeoOrigin, false, false);
              }
            }).create().show();
          } else {
            // No explanation needed, so the system request goes out directly; its result comes
            // back through onRequestPermissionsResult with the same request code.
            ActivityCompat.requestPermissions(Html121114.this, locationPermissions, 1);
          }
        }
      } else {
        // Feature switched off: deny without asking the user.
        geoCallback.invoke(origin, false, false);
      }
    }
  }

  final class HtmlViewClient extends WebViewClient {
    /**
     * The last URL handled or sent out. When an about:blank load arrives, handleUrl replays it.
     */
    String lastUrl = "";

    private HtmlViewClient() {}

    private void showRetryDialogOnError(final WebView view, String failingUrl) {
      // Only a failure of the main page (currentUrl) is handled; failures of other URLs are
      // ignored. The page is replaced by about:blank, whose history onPageFinished clears.
      if (Html121114.this.currentUrl != null && Html121114.this.currentUrl.equals(failingUrl)) {
        view.loadUrl("about:blank");
        // No dialog while paused or finishing. Retry reloads currentUrl, which still holds the
        // failing page because onPageStarted never records about:blank.
        if (Html121114.this.resumed && !Html121114.this.isFinishing()) {
          android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121114.this);
          builder.setTitle("No Internet connection");
          builder.setMessage("Please check your connection and try again.");
          builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
              if (Html121114.this.currentUrl != null) {
                view.loadUrl(Html121114.this.currentUrl);
              }
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });
          builder.create().show();
        }
      }
    }

    private boolean launchExternalUri(Uri uri, String scheme) {
      // Recorded before launching, so an about:blank load afterwards replays this URI.
      this.lastUrl = uri.toString();
      try {
        // Any exception from building or starting the intent shows the toast and returns false;
        // true means an activity was started.
        Html121114.this.startActivity(IntentUtils.createIntent(uri, scheme));
        return true;
      } catch (Exception e) {
        Toast.makeText(Html121114.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    /**
     * Returns true when the load is handled here or outside the WebView, so the view does not load
     * it, and false to let the WebView load it. Checks run in order: internal link, tel, then the
     * other schemes unless the link is sms or smsto with external handling off.
     */
    private boolean handleUrl(WebView view, Uri uri) {
      String scheme = uri.getScheme();
      String uriString = uri.toString();
      String fallbackUrl = null;
      Uri fallbackUri = null;
      // Internal links are always consumed, even when opening fails; a toast shows the URI and
      // lastUrl still records it.
      if (UriUtils.isInternalLink(uri)) {
        if (!IntentUtils.openInternalLink(Html121114.this, uri)) {
          Object[] formatArgs = new Object[1];
          formatArgs[0] = UriUtils.toDisplayString(uri);
          Toast.makeText(Html121114.this.getApplicationContext(), Html121114.this.getString(R.string.failed_to_open_url, formatArgs), Toast.LENGTH_SHORT).show();
        }
        this.lastUrl = uri.toString();
        return true;
      } else if ("tel".equals(scheme)) {
        // DIAL opens the dialer with the number filled in rather than placing a call.
        startIntentOrToast("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
        return true;
      } else if (Html121114.this.externalSchemeHandling || !("sms".equals(scheme) || "smsto".equals(scheme))) {
        if ("mailto".equals(scheme)) {
          startIntentOrToast("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
          return true;
        } else if ("geo".equals(scheme)) {
          startIntentOrToast("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
          return true;
        } else if ("market".equals(scheme)) {
          startIntentOrToast("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
          return true;
        } else if ("vnd.youtube".equals(scheme)) {
          startIntentOrToast("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
          return true;
        } else if (Html121114.this.externalSchemeHandling) {
          // Generic external path: web URIs stay in the WebView; any other URI is resolved to a
          // fallback URI and opened in a browser.
          try {
            if (UriUtils.isWebUri(uri)) {
              this.lastUrl = uriString;
              return false;
            }
            // resolveUri or toString may throw; the catch below then picks the toast from how far
            // this got.
            fallbackUri = IntentFactory.resolveUri(uri);
            fallbackUrl = fallbackUri.toString();
            try {
              IntentUtils.openInBrowser(view.getContext(), fallbackUrl);
            } catch (ActivityNotFoundException e) {
              Toast.makeText(Html121114.this.getApplicationContext(),
                  R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            this.lastUrl = fallbackUrl;
            return true;
          } catch (Exception e) {
            // A web URI gets a shortened display string. If a fallback was already resolved, its
            // display string is shown instead and it becomes lastUrl.
            if (UriUtils.isWebUri(uri)) {
              Toast.makeText(Html121114.this.getApplicationContext(),
                  Html121114.this.getString(R.string.failed_to_open_url,
                      UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
            } else if (fallbackUri != null) {
              Object[] formatArgs = new Object[1];
              formatArgs[0] = UriUtils.toDisplayString(fallbackUri);
              Toast.makeText(Html121114.this.getApplicationContext(), Html121114.this.getString(R.string.failed_to_open_url, formatArgs), Toast.LENGTH_SHORT).show();
              this.lastUrl = fallbackUrl;
              return true;
            } else {
              Toast.makeText(Html121114.this.getApplicationContext(),
                  Html121114.this.getString(R.string.failed_to_open_url,
                      UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
            }
            this.lastUrl = uriString;
            return true;
          }
        } else if ("file:///android_asset/webkit/".equals(uriString)) {
          // The asset webkit base URL loads inside the view.
          return false;
        } else {
          // A blank page after an external scheme replays the last URL.
          if ("about:blank".equalsIgnoreCase(uriString)) {
            boolean hasExternal = false;
            // Example: lastUrl "tel:123" has scheme tel, so handleUrl runs again and reopens the
            // dialer. A lastUrl with an http scheme is loaded back into the view instead.
            Uri lastUri = Uri.parse(this.lastUrl);
            if (lastUri != null) {
              String lastScheme = lastUri.getScheme();
              if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                hasExternal = true;
              }
            }
            if (hasExternal) {
              handleUrl(view, lastUri);
            } else {
              view.loadUrl(this.lastUrl);
            }
            return true;
          }
          // Ordinary URL: record it and return false so the WebView loads it.
          this.lastUrl = uriString;
          return false;
        }
      } else {
        // sms and smsto while external handling is off: launched with a toast on failure, always
        // consumed.
        launchExternalUri(IntentFactory.buildUri(uri, 5432), scheme);
        return true;
      }
    }

    private boolean startIntentOrToast(String action, Uri uri, int errorMessageResId) {
      // Recorded even when launching fails, so an about:blank load afterwards replays it. A zero
      // message id suppresses the toast.
      this.lastUrl = uri.toString();
      try {
        Html121114.this.startActivity(new Intent(action, uri));
        return true;
      } catch (Exception e) {
        if (errorMessageResId != 0) {
          Toast.makeText(Html121114.this.getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
        }
        return false;
      }
    }

    public final void onLoadResource(WebView view, String url) {}

    public final void onPageFinished(WebView view, String url) {
      // Ends the loading state set in onPageStarted and syncs cookies.
      Html121114.this.pageLoading = false;
      if (Html121114.this.refreshItem != null) {
        android.support.v4.view.MenuItemCompat.hideLoading(Html121114.this.refreshItem);
      }
      CookieSyncManager.getInstance().sync();
      if (url.equals("about:blank")) {
        // Clearing history on the blank page stops the back key from returning to the failed page.
        view.clearHistory();
      }
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      // about:blank is skipped so retry and refresh reload the real page, not the blank one.
      if (!url.equals("about:blank")) {
        Html121114.this.currentUrl = url;
      }
      Html121114.this.pageLoading = true;
      Html121114.this.updateRefreshItem();
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      showRetryDialogOnError(view, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      error.getErrorCode();
      showRetryDialogOnError(view, request.getUrl().toString());
    }

    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // Destroys and drops the view; returning true tells the system the app handled the crash, so
      // it is not killed. Later code null-checks webView.
      if (Html121114.this.webView != null) {
        Html121114.this.webView.destroy();
        Html121114.this.webView = null;
      }
      return true;
    }

    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // API 24+ overload; routes through the same handleUrl as the string overload.
      return handleUrl(view, request.getUrl());
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null or empty URL is recorded and consumed without loading.
      if (url == null || url.equals("")) {
        this.lastUrl = url;
        return true;
      }
      return handleUrl(view, Uri.parse(url));
    }
  }

  protected final void updateRefreshItem() {
    // Shows the loading state on the refresh item; onPageFinished hides it again.
    if (this.refreshItem != null) {
      android.support.v4.view.MenuItemCompat.showLoading(this.refreshItem);
    }
  }

  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Html121114_activity_title);
  }

  protected String getActivityTypeForAnalytics() {
    return "HTML Archive";
  }

  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected boolean isDetailActivity() {
    return false;
  }

  protected boolean isParentReachable() {
    // Delegates to the shared checker with the "material" argument.
    return parentChecker.isParentReachable(this, "material");
  }

  protected boolean isToolbarEnabled() {
    return true;
  }

  public void onBackPressed() {
    super.onBackPressed();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (this.themeIndex == -1) {
      // Resolved once; a later onCreate on the same instance keeps the earlier value.
      this.themeIndex = ThemeResolver.resolveThemeId(this);
    }
    setToolbarTitle(R.string.Html121114_activity_title);
    // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
    // onResume.
    CookieSyncManager.createInstance(this);
    this.webView = (WebView) findViewById(R.id.webView1);
    // Both clients are installed before any load below, so the first navigation already goes
    // through handleUrl.
    this.webView.setWebChromeClient(new HtmlChromeClient());
    if (this.geolocationEnabled) {
      this.webView.getSettings().setGeolocationEnabled(true);
    }
    this.webView.setWebViewClient(new HtmlViewClient());
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    this.webView.getSettings().setLightTouchEnabled(true);
    this.webView.getSettings().setDatabaseEnabled(true);
    // Built from the package name, e.g. package com.jalvivik gives
    // /data/data/com.jalvivik/databases/.
    this.webView.getSettings().setDatabasePath(new StringBuilder().append("/data/data/").append(getPackageName()).append("/databases/").toString());
    this.webView.getSettings().setDomStorageEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Lollipop and later: mixed http and https content in compatibility mode, and third-party
      // cookies accepted for this view.
      this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
    }
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
    // Hides the on-screen zoom buttons; pinch zoom still follows zoomEnabled.
    this.webView.getSettings().setDisplayZoomControls(false);
    this.webView.getSettings().setSupportZoom(this.zoomEnabled);
    this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
    this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
    this.webView.setDownloadListener(new DownloadListener() {
      @Override
      public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A download is offered to any viewer for its MIME type; with no such activity, the URL
        // opens in a browser.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(url), mimetype);
        try {
          Html121114.this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          IntentUtils.openInBrowser(Html121114.this.webView.getContext(), url);
        }
      }
    });
    String lastPageVisited = "";
    Intent intent = getIntent();
    if (intent != null) {
      // getStringExtra gives null when the extra is absent, which the check below treats like an
      // empty page.
      lastPageVisited = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
    }
    // With no page extra: restore saved WebView state if any, else load the default URL resource.
    if (lastPageVisited == null || lastPageVisited.equals("")) {
      if (savedInstanceState != null) {
        this.webView.restoreState(savedInstanceState);
      } else {
        this.webView.loadUrl(getString(R.string.Html121114_webview_content));
      }
    } else {
      String urlPrefix = "file:///android_asset/Html121114";
      this.webView.loadUrl(new StringBuilder().append(urlPrefix).append(String.valueOf(lastPageVisited)).toString());
    }
    // The same content ad is loaded again in onDelayedAdLoad.
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    this.refreshItem = menu.findItem(R.id.refresh);
    // A load that began before the menu existed could not show its spinner then, so it is shown
    // here.
    if (this.pageLoading) {
      updateRefreshItem();
    }
    return super.onCreateOptionsMenu(menu);
  }

  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  public void onDestroy() {
    super.onDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through WebView history while it can; otherwise the default back behaviour runs.
    if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
      return super.onKeyDown(keyCode, event);
    }
    this.webView.goBack();
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() != R.id.refresh) {
      return super.onOptionsItemSelected(item);
    }
    if (this.webView != null) {
      // Reloads currentUrl instead of reload(), since after an error the view holds about:blank
      // and reload would reload the blank page.
      if (this.currentUrl != null) {
        this.webView.loadUrl(this.currentUrl);
      } else {
        this.webView.reload();
      }
    }
    return true;
  }

  public void onPause() {
    super.onPause();
    // Pauses the WebView, stops cookie sync and clears resumed, so no retry dialog opens while in
    // the background.
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
    this.resumed = false;
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    boolean allGranted = true;
    // Only request code 1 with a stored callback and origin is handled here; anything else goes to
    // the superclass.
    if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    // An empty result (the request was interrupted) counts as denied; e.g. [GRANTED, DENIED] also
    // gives false.
    if (grantResults.length > 0) {
      for (int i = 0; i < grantResults.length; i++) {
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          allGranted = false;
          break;
        }
      }
    } else {
      allGranted = false;
    }
    this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allGranted, false);
    // Cleared so a later result cannot answer a stale prompt.
    this.pendingGeoCallback = null;
    this.pendingGeoOrigin = null;
  }

  public void onResume() {
    super.onResume();
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    this.resumed = true;
  }

  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (this.webView != null) {
      // Saves the WebView history into the bundle; onCreate restores it only when no page extra is
      // given.
      this.webView.saveState(outState);
    }
  }

  public void onStart() {
    super.onStart();
  }

  public void onStop() {
    super.onStop();
  }

  protected void setContentView() {
    setContentView(R.layout.webview_main);
  }
}
