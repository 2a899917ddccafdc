/*
 * Runs a single WebView screen that shows a bundled asset page, restored history or a configured
 * start URL, with a toolbar refresh item, ads, download hand-off, location prompts and custom link
 * routing. onCreate configures the WebView and installs CustomChromeClient and
 * CustomWebViewClient, and those clients then drive shared activity state. onPageStarted records
 * currentUrl and loadingPage, onPageFinished hides the spinner, and a failure on currentUrl blanks
 * the page and offers a retry. Link clicks pass through handleUrl, which sends phone, SMS, mail,
 * map, store and video links to other apps and decides which URLs the WebView loads itself.
 * Location prompts park the WebView callback until onRequestPermissionsResult answers it.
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

public class Html121136 extends AndromoActivity {

  /**
   * Request code passed to both requestPermissions calls and checked in onRequestPermissionsResult
   * to recognise the location reply.
   */
  private static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 1;

  /**
   * Both permissions are requested together, and the result handler allows location only if every
   * returned entry is granted.
   */
  private static String[] locationPermissions = {
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION
  };

  /**
   * Static, so one instance is shared by every instance of this activity; only isParentReachable
   * consults it.
   */
  private static ParentChecker themeHelper = new ParentChecker();
  /**
   * -1 marks the theme as not yet resolved, and onCreate fills it in once.
   */
  int styleId = -1;
  WebView webView;
  /**
   * Assigned in onCreateOptionsMenu and null until the menu exists, so the spinner code checks it
   * before use.
   */
  MenuItem refreshItem;
  /**
   * Last non-blank URL whose load started; refresh reloads it, and the error dialog reacts only to
   * failures of this URL.
   */
  private String currentUrl;
  /**
   * True between onResume and onPause; the connection error dialog is shown only while this is
   * true.
   */
  private boolean resumed;
  private int pendingId = -1;
  /**
   * While false, sms links go out through an intent and other URLs stay in the WebView; while
   * true, sms is not special-cased and non-web URIs are resolved and opened in a browser.
   */
  private boolean useExternalHandler = false;
  private boolean loadingPage = false;
  /**
   * False here, so onCreate leaves WebView geolocation off and every location prompt is refused at
   * once.
   */
  private boolean geolocationEnabled = false;
  /**
   * Drives all four zoom and viewport settings in onCreate together.
   */
  private boolean zoomEnabled = true;
  /**
   * Holds the WebView's location answer across the asynchronous permission request;
   * onRequestPermissionsResult invokes it and then clears both fields.
   */
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;

  // Calls a no-argument WebView method by name, ignoring it when unavailable.
  private void invokeWebViewMethod(String name) {
    // The reflective lookup means a missing method or an exception thrown inside it is swallowed,
    // and with no WebView (for example after the render process died) nothing is called.
    if (webView != null) {
      try {
        Method method = WebView.class.getMethod(name);
        method.invoke(webView);
      } catch (NoSuchMethodException ignored) {
      } catch (IllegalAccessException ignored) {
      } catch (InvocationTargetException ignored) {
      }
    }
  }

  /**
   * Called both when a page starts and after the menu is built, so whichever happens second shows
   * the spinner.
   */
  protected final void showLoadingIndicator() {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Html121136_activity_title);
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
    return themeHelper.isParentReachable(this, "material");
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
    // The guard keeps a theme id that is already resolved instead of resolving it again.
    if (styleId == -1) {
      styleId = ThemeResolver.resolveThemeId(this);
    }
    setToolbarTitle(R.string.Html121136_activity_title);

    // The cookie sync manager must exist before onResume, onPause and onPageFinished call
    // getInstance on it.
    CookieSyncManager.createInstance(this);

    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new CustomChromeClient());
    if (this.geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    webView.setWebViewClient(new CustomWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Web SQL databases are stored under the app's private databases directory, built from the
    // package name.
    webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    // Mixed content mode and third-party cookie acceptance are only available from Lollipop on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    // Built-in zoom is on while the on-screen buttons are hidden, so zooming is by pinch only.
    webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(this.zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
    webView.getSettings().setUseWideViewPort(this.zoomEnabled);
    // A download is offered to any app that handles its MIME type; if none exists, the URL is
    // opened in a browser instead.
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

    String targetPage = "";
    Intent intent = getIntent();
    if (intent != null) {
      // getStringExtra returns null when the extra is absent, which the null check below handles.
      targetPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
    }
    if (targetPage != null && !targetPage.equals("")) {
      String url = "file:///android_asset/Html121136".concat(targetPage);
      webView.loadUrl(url);
    } else if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      webView.loadUrl(getString(R.string.Html121136_webview_content));
    }

    // onDelayedAdLoad repeats this same ad request into the same layout.
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    this.refreshItem = menu.findItem(R.id.refresh);
    // If a page began loading before the menu was built, the spinner is shown now.
    if (this.loadingPage) {
      this.showLoadingIndicator();
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through WebView history before leaving the activity.
    if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Loading currentUrl, rather than calling reload, requests the failed page again after an
      // error has replaced it with about:blank; reload is used only when no page has started yet.
      case R.id.refresh:
        if (webView != null) {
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
    // Cookie syncing is stopped while paused and restarted in onResume.
    CookieSyncManager.getInstance().stopSync();
    resumed = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Replies with another request code, or with no parked callback, go to the base activity.
    if (requestCode != PERMISSION_REQUEST_ACCESS_FINE_LOCATION || pendingGeoCallback == null || pendingGeoOrigin == null) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }

    // An empty grantResults array counts as denied; otherwise a single denied entry denies. For
    // example, [GRANTED, DENIED] gives false.
    boolean allowed = false;
    if (grantResults.length > 0) {
      allowed = true;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          allowed = false;
          break;
        }
      }
    }

    // The final false asks the WebView not to retain the decision, and clearing the fields stops a
    // later reply from being applied twice.
    pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
    pendingGeoCallback = null;
    pendingGeoOrigin = null;
  }

  @Override
  public void onResume() {
    super.onResume();

    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    resumed = true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (webView != null) {
      // The saved history lets onCreate restore the page when no navigation extra is given.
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
    setContentView(R.layout.webview_main);
  }

  /**
   * Grows database quota on request and turns WebView location prompts into runtime permission
   * requests.
   */
  final class CustomChromeClient extends WebChromeClient {
    private CustomChromeClient() {
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize, long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
      // The grant is twice the estimated size; for example, an estimate of 5 MB grants 10 MB.
      quotaUpdater.updateQuota(estimatedSize * 2L);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // If the feature is off, the prompt is denied. If both permissions are already held, it is
      // allowed. Otherwise the callback is parked and permission is requested, first through an
      // explanation dialog when the system says a rationale should be shown.
      if (geolocationEnabled) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(Html121136.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            android.support.v4.content.ContextCompat.checkSelfPermission(Html121136.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          callback.invoke(origin, true, false);
          return;
        }

        Html121136.this.pendingGeoCallback = callback;
        Html121136.this.pendingGeoOrigin = origin;
        if (ActivityCompat.shouldShowRequestPermissionRationale(Html121136.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
            ActivityCompat.shouldShowRequestPermissionRationale(Html121136.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
          String message = Html121136.this.getString(R.string.location_permission_request);
          DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                  ActivityCompat.requestPermissions(Html121136.this, locationPermissions, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                  break;

                case DialogInterface.BUTTON_NEGATIVE:
                  // The Cancel button and dismissing the dialog both deny the parked request; OK
                  // starts the system permission request.
                  pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                  break;

                default:
                  break;
              }
            }
          };

          DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
            }
          };

          android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121136.this);
          builder.setMessage(message)
              .setPositiveButton(android.R.string.ok, choice)
              .setNegativeButton(android.R.string.cancel, choice)
              .setOnCancelListener(cancel)
              .create().show();
        } else {
          ActivityCompat.requestPermissions(Html121136.this, locationPermissions, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
        }
      } else {
        callback.invoke(origin, false, false);
      }
    }
  }

  /**
   * Routes link clicks, tracks load progress and currentUrl, turns load failures into a blank page
   * with a retry dialog, and drops the WebView if its renderer dies.
   */
  final class CustomWebViewClient extends WebViewClient {

    /**
     * Most recent link this client handled or let through; handleUrl replays it when navigation
     * reaches about:blank.
     */
    private String lastUrl = "";

    private CustomWebViewClient() {
    }

    // Replaces a failed page with a blank one and offers to retry it.
    private void showErrorDialog(final WebView view, String url) {
      // Only failures of currentUrl count. Because onPageStarted does not record about:blank,
      // currentUrl keeps the failed URL and Retry reloads it.
      if (currentUrl != null && currentUrl.equals(url)) {
        view.loadUrl("about:blank");
        // When the activity is paused or finishing, no dialog appears and only the blank page
        // remains.
        if (resumed) {
          if (!isFinishing()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html121136.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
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
    }

    /**
     * Records the URI as lastUrl before launching; any launch failure shows a toast and returns
     * false.
     */
    private boolean startIntentForUri(Uri uri, String scheme) {
      this.lastUrl = uri.toString();

      try {
        Intent intent = IntentUtils.createIntent(uri, scheme);
        startActivity(intent);
        return true;
      } catch (Exception ignored) {
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }

      return false;
    }

    /**
     * Returns true when it consumed the link and false to let the WebView load it. Checks run in
     * order: internal links, tel, sms (only while useExternalHandler is false), mailto, geo,
     * market and vnd.youtube, then the external or in-WebView branch.
     */
    private boolean handleUrl(WebView view, Uri uri) {
      String scheme = uri.getScheme();
      String urlString = uri.toString();
      if (UriUtils.isInternalLink(uri)) {
        if (!(IntentUtils.openInternalLink(Html121136.this, uri))) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
        }
        this.lastUrl = uri.toString();
        return true;
      }
      if ("tel".equals(scheme)) {
        // tel links open the dialer with the number rather than placing a call.
        this.startActionIntent("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
        return true;
      }
      if (!Html121136.this.useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        this.startIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
        return true;
      }
      if ("mailto".equals(scheme)) {
        this.startActionIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
        return true;
      }
      if ("geo".equals(scheme)) {
        this.startActionIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
        return true;
      }
      if ("market".equals(scheme)) {
        this.startActionIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
        return true;
      }
      if ("vnd.youtube".equals(scheme)) {
        this.startActionIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
        return true;
      }
      // In external mode, web URIs load in the WebView and others are resolved and opened in a
      // browser. Any failure still returns true after a toast, so the WebView never loads the link
      // itself.
      if (Html121136.this.useExternalHandler) {
        Uri parsedUri = null;
        String parsedUrl = null;
        try {
          if (UriUtils.isWebUri(uri)) {
            this.lastUrl = urlString;
            return false;
          }

          parsedUri = IntentFactory.resolveUri(uri);
          parsedUrl = parsedUri.toString();

          try {
            IntentUtils.openInBrowser(view.getContext(), parsedUrl);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_app_found_to_open_url), Toast.LENGTH_SHORT).show();
          }
          this.lastUrl = parsedUrl;
          return true;
        } catch (Exception e) {
          // The toast names whatever was reached: the web URI itself, the resolved URI if
          // resolution succeeded before the failure, or else the original URI.
          if (UriUtils.isWebUri(uri)) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
            this.lastUrl = urlString;
            return true;
          }

          if (parsedUri != null) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(parsedUri)}), Toast.LENGTH_SHORT).show();
            this.lastUrl = parsedUrl;
            return true;
          }

          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
          this.lastUrl = urlString;
          return true;
        }
      } else {
        // This asset directory URL is let through without updating lastUrl.
        if ("file:///android_asset/webkit/".equals(urlString)) {
          return false;
        }

        // Ordinary navigation is remembered in lastUrl and left to the WebView.
        if (!"about:blank".equalsIgnoreCase(urlString)) {
          this.lastUrl = urlString;
          return false;
        }

        // A blank page follows a link handled elsewhere: replay the last link.
        boolean knownScheme = false;
        // Example: after a tel link, lastUrl holds that tel URI, so a later about:blank navigation
        // dials it again through handleUrl; with an http lastUrl the WebView reloads that page
        // instead.
        uri = Uri.parse(this.lastUrl);
        if (uri != null) {
          scheme = uri.getScheme();
          if ("andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
            knownScheme = true;
          }
        }

        if (knownScheme) {
          this.handleUrl(view, uri);
        } else {
          view.loadUrl(this.lastUrl);
        }
        return true;
      }
    }

    /**
     * Records the data URI as lastUrl, then launches. An errorResourceId of 0 suppresses the
     * failure toast.
     */
    private boolean startActionIntent(String action, Uri data, int errorResourceId) {
      this.lastUrl = data.toString();

      try {
        Intent intent = new Intent(action, data);
        startActivity(intent);
        return true;
      } catch (Exception ignored) {
        if (errorResourceId != 0) {
          Toast.makeText(getApplicationContext(), errorResourceId, Toast.LENGTH_SHORT).show();
        }
      }

      return false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // Clearing loadingPage stops a menu built later from showing the spinner.
      loadingPage = false;
      if (refreshItem != null) {
        android.support.v4.view.MenuItemCompat.hideLoading(refreshItem);
      }

      // Cookies are flushed to storage after each finished page.
      CookieSyncManager.getInstance().sync();
      // Clearing history on the blank placeholder removes earlier entries, so Back in onKeyDown
      // leaves the activity instead of stepping back to them.
      if (url.equals("about:blank")) {
        view.clearHistory();
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // about:blank is excluded so currentUrl keeps the failed page for refresh and retry.
      if (!url.equals("about:blank")) {
        currentUrl = url;
      }

      loadingPage = true;
      showLoadingIndicator();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Older error callback, which reports the failing URL as a string.
      showErrorDialog(view, failingUrl);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      error.getErrorCode();
      // Subresource failures pass a URL other than currentUrl, so showErrorDialog ignores them.
      showErrorDialog(view, request.getUrl().toString());
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // Returning true tells the system the crash is handled so the app process is not killed; the
      // later webView null checks depend on this field being cleared.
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
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // Newer callback; it unwraps the request URI and shares handleUrl with the string version
      // below.
      return this.handleUrl(view, request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null or empty URL is consumed and recorded without loading anything.
      if (url != null && !url.equals("")) {
        return this.handleUrl(view, Uri.parse(url));
      }

      this.lastUrl = url;
      return true;
    }
  }
}
