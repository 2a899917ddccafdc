/*
 * Shows a web page in a WebView and sends link taps with app-specific schemes to other apps.
 * onCreate configures the WebView, attaches two inner clients, and loads the first page.
 * AppChromeClient answers storage-quota and geolocation prompts. AppWebViewClient tracks the
 * current page, drives the refresh spinner and decides which URLs leave the WebView. The activity
 * and both clients share currentUrl, pageLoading, refreshMenuItem and the pending geolocation
 * callback, so lifecycle methods, the menu and WebView callbacks read state that the others set.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Html121104 extends AndromoActivity {
  /**
   * Request code that onRequestPermissionsResult matches to tell its own location request apart
   * from requests it passes to the superclass.
   */
  private static final int LOCATION_PERMISSION_REQUEST = 1;
  /**
   * Fine and coarse location are requested together; the prompt handler allows a site immediately
   * only when both are already granted.
   */
  private static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
  private static AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();
  WebView webView;
  MenuItem refreshMenuItem;
  /**
   * -1 marks the color as unresolved; onCreate fills it from the theme only while it still holds
   * -1.
   */
  int windowColor = -1;
  /**
   * URL of the last page whose load started, excluding about:blank; refresh reloads it and the
   * error handler compares failing URLs against it.
   */
  private String currentUrl;
  /**
   * True between onResume and onPause; the load-error dialog is built only while this is true.
   */
  private boolean resumed;
  private int savedFlags = -1;
  /**
   * When false, sms and smsto links open an app directly; when true, they and every other
   * unmatched non-web link fall through to the branch that opens a resolved URI in the browser.
   */
  private boolean externalLinks = false;
  /**
   * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can show the
   * spinner when the menu is built mid-load.
   */
  private boolean pageLoading = false;
  /**
   * While false, every WebView geolocation prompt is answered with a denial.
   */
  private boolean geolocationEnabled = false;
  /**
   * Drives the five zoom and viewport settings applied in onCreate.
   */
  private boolean zoomEnabled = true;
  /**
   * Held while a runtime permission request or rationale dialog is open; the result handler
   * answers the WebView only when both this and the origin are set, then clears both.
   */
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (windowColor == -1) {
      windowColor = ThemeResolver.resolveThemeId(this);
    }

    setToolbarTitle(R.string.Html121104_activity_title);

    // The sync manager instance must exist before onResume, onPause and onPageFinished call
    // getInstance.
    CookieSyncManager.createInstance(this);

    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new AppChromeClient());

    // Turns on geolocation only when the flag is set; the chrome client checks the same flag
    // before granting.
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    webView.setWebViewClient(new AppWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    // On Lollipop and later, compatibility mode lets HTTPS pages load some HTTP subresources, and
    // third-party cookies are accepted for this WebView.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    // With zoomEnabled true, pinch zoom works but the on-screen buttons stay hidden; overview mode
    // plus a wide viewport fits the page to the screen width.
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    // A download is handed to any app that can view the URL with its MIME type; if no app matches,
    // the URL goes to the browser instead.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent,
                                  String contentDisposition, String mimetype,
                                  long contentLength) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(url), mimetype);
        try {
          startActivity(i);
        } catch (ActivityNotFoundException e) {
          IntentUtils.openInBrowser(webView.getContext(), url);
        }
      }
    });

    // Load initial page
    String landingPage = "";
    // Start page priority: the intent extra, then saved WebView state, then the configured URL
    // resource; getStringExtra yields null when the extra is absent, which the null check covers.
    Intent intent = getIntent();
    if (intent != null) {
      landingPage = intent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");
    }
    if (landingPage != null && !landingPage.equals("")) {
      String localPagePath = "file:///android_asset/Html121104" + landingPage;
      webView.loadUrl(localPagePath);
    } else if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      webView.loadUrl(getString(R.string.Html121104_webview_content));
    }

    // onDelayedAdLoad repeats this same call into the same layout.
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  /**
   * Calls a public no-argument WebView method by name through reflection, so a method absent on
   * the running platform is skipped without failing. It does nothing once webView is null, as
   * after the render process is gone.
   */
  private void invokeWebViewMethod(String method) {
    if (webView != null) {
      try {
        Method m = WebView.class.getMethod(method);
        m.invoke(webView);
      } catch (NoSuchMethodException ignore) {
        // Ignoring method not present
      } catch (IllegalAccessException ignore) {
        // Ignoring can't call WebView method
      } catch (InvocationTargetException ignore) {
        // Ignoring can't call WebView method
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key walks the WebView's history first; the activity handles it only when there is
    // no page to go back to.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The WebView and cookie syncing are resumed together with the activity, and the resumed flag
    // is set only after both.
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    resumed = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
    resumed = false;
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Handles the result only while a geolocation prompt is waiting; any other request code or
    // state goes to the superclass.
    if (requestCode == LOCATION_PERMISSION_REQUEST && pendingGeoCallback != null && pendingGeoOrigin != null) {
      boolean allow = false;
      // An empty result array, as when the request is interrupted, counts as denied. Every entry
      // must equal PERMISSION_GRANTED to allow.
      if (grantResults.length > 0) {
        allow = true;
        for (int grantResult : grantResults) {
          if (grantResult != PackageManager.PERMISSION_GRANTED) {
            allow = false;
            break;
          }
        }
      }
      // The final false tells the WebView not to retain the decision; clearing both fields keeps a
      // later result from reusing the spent callback.
      pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
      pendingGeoCallback = null;
      pendingGeoOrigin = null;
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Writes the WebView's back/forward list into the bundle that onCreate restores when no
    // landing-page extra is present.
    if (webView != null) webView.saveState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    // The item is kept so the WebView client can show and hide loading; if a page is already
    // loading when the menu is built, the spinner is shown at once.
    refreshMenuItem = menu.findItem(R.id.refresh);
    if (pageLoading) {
      updateRefreshIndicator();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.refresh:
        if (webView != null) {
          // Loading currentUrl instead of calling reload means that after an error has swapped in
          // about:blank, refresh returns to the page that failed rather than reloading the blank
          // one.
          if (currentUrl != null) {
            webView.loadUrl(currentUrl);
          } else {
            webView.reload();
          }
        }
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Does nothing before the menu exists; onCreateOptionsMenu then catches up using pageLoading.
   */
  protected final void updateRefreshIndicator() {
    if (refreshMenuItem != null) MenuItemCompat.showLoading(refreshMenuItem);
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
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Html121104_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "HTML Archive";
  }


  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared static helper, passing "material".
    return navigationHelper.isParentReachable(this, "material");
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
    setContentView(R.layout.webview_main);
  }

  /**
   * Handles database quota and geolocation requests that come from page scripts.
   */
  final class AppChromeClient extends WebChromeClient {
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize,
                                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grants twice the estimated size, so an estimate of 5 MB receives a 10 MB quota.
      quotaUpdater.updateQuota(2 * estimatedSize);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      if (geolocationEnabled) {
        if (ContextCompat.checkSelfPermission(Html121104.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(Html121104.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          callback.invoke(origin, true, false);
        } else {
          pendingGeoCallback = callback;
          pendingGeoOrigin = origin;
          if (ActivityCompat.shouldShowRequestPermissionRationale(Html121104.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
              ActivityCompat.shouldShowRequestPermissionRationale(Html121104.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Show explanation UI asynchronously about why permission is needed
            String message = getString(R.string.location_permission_request);
            // OK starts the runtime permission request, and Cancel denies the site straight away
            // without asking the system.
            DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Html121104.this, locationPermissions, LOCATION_PERMISSION_REQUEST);
                    break;

                  case DialogInterface.BUTTON_NEGATIVE:
                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    break;
                }
              }
            };
            new AlertDialog.Builder(Html121104.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, rationaleListener)
                .setNegativeButton(android.R.string.cancel, rationaleListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                  // Dismissing the dialog with back or an outside tap also denies the site.
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                  }
                })
                .create().show();

          } else {
            // Prompt for permission without explanation
            ActivityCompat.requestPermissions(Html121104.this, locationPermissions, LOCATION_PERMISSION_REQUEST);
          }
        }
      } else {
        callback.invoke(origin, false, false);
      }
    }
  }

  /**
   * Tracks page loads for the spinner and error dialog, and routes special-scheme links to other
   * apps.
   */
  final class AppWebViewClient extends WebViewClient {
    /**
     * Last URL that the override logic let load or handed to another app; used to recover when the
     * WebView is asked to load about:blank.
     */
    String lastUrl = "";

    private void showLoadErrorDialog(final WebView view, final String failingUrl) {
      // Ignore load errors if they do not apply to the current page
      if (currentUrl == null || !currentUrl.equals(failingUrl)) {
        return;
      }
      view.loadUrl("about:blank");

      // The dialog is built only while the activity is in the foreground and not finishing, so it
      // is not attached to a window that is going away.
      if (resumed && !isFinishing()) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Html121104.this);
        dialogBuilder.setTitle("No Internet connection");
        dialogBuilder
            .setMessage("Please check your connection and try again.")
            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                if (currentUrl != null) {
                  view.loadUrl(currentUrl);
                }
              }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });

        dialogBuilder.create().show();
      }
    }

    /**
     * This API 24+ overload and the legacy one below both route to the same helper using the
     * failing URL as a string.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      error.getErrorCode();
      showLoadErrorDialog(view, request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      showLoadErrorDialog(view, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // Clears the loading state, hides the spinner, and pushes cookies to persistent storage.
      pageLoading = false;
      if (refreshMenuItem != null) {
        MenuItemCompat.hideLoading(refreshMenuItem);
      }
      CookieSyncManager.getInstance().sync();
      // Clearing history on the blank error page keeps the back key from landing on it.
      if (url.equals("about:blank")) {
        view.clearHistory();
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // about:blank is excluded so currentUrl keeps naming the real page for refresh, Retry and
      // error matching.
      if (!url.equals("about:blank")) {
        currentUrl = url;
      }
      pageLoading = true;
      updateRefreshIndicator();
    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // Destroys and drops the WebView; returning true tells the system the crash was handled, so
      // the app process is not killed. Later uses are guarded by null checks.
      if (webView != null) {
        webView.destroy();
        webView = null;
      }
      return true;
    }

    /**
     * Records the URI as lastUrl before trying, so a later about:blank load can replay it. Any
     * exception shows the given string resource unless it is 0. Returns whether an activity was
     * started.
     */
    private boolean startActivityForAction(String action, Uri uri, int error) {
      boolean success = false;
      lastUrl = uri.toString();
      try {
        Intent intent = new Intent(action, uri);
        startActivity(intent);
        success = true;
      } catch (Exception e) {
        if (error != 0) {
          Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }
      }
      return success;
    }

    /**
     * IntentUtils builds the intent from the URI and scheme; any failure shows the generic no-app
     * toast.
     */
    private boolean startIntentForUri(Uri originalUri, String scheme) {
      boolean success = false;
      lastUrl = originalUri.toString();
      try {
        Intent intent = IntentUtils.createIntent(originalUri, scheme);
        startActivity(intent);
        success = true;
      } catch (Exception e) {
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }
      return success;
    }

    /**
     * Returns true when the URL was handled here and the WebView must not load it, and false to
     * let the WebView load it. Branch order matters: internal links, tel, sms (only when
     * externalLinks is false), mailto, geo, market and vnd.youtube are checked before the
     * externalLinks branch, so with externalLinks true, sms links reach that branch.
     */
    private boolean handleUrlOverride(WebView view, Uri loadUri) {
      boolean consumed = false;

      String scheme = loadUri.getScheme();
      String loadUrl = loadUri.toString();
      if (UriUtils.isInternalLink(loadUri)) {
        // This is an Andromo URL
        if (!IntentUtils.openInternalLink(Html121104.this, loadUri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(loadUri)), Toast.LENGTH_SHORT).show();
        }
        lastUrl = loadUri.toString();

        consumed = true;
      } else if ("tel".equals(scheme)) {
        // The tel URI is normalized first; ACTION_DIAL opens the dialer with the number without
        // placing the call.
        startActivityForAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(loadUri), 5432), R.string.dialer_not_available);
        consumed = true;
      } else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        startIntentForUri(IntentFactory.buildUri(loadUri, 5432), scheme);
        consumed = true;
      } else if ("mailto".equals(scheme)) {
        startActivityForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(loadUri, 5418), R.string.no_email_clients_configured);
        consumed = true;
      } else if ("geo".equals(scheme)) {
        startActivityForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(loadUri, 5418), R.string.no_app_found_to_open_map_location);
        consumed = true;
      } else if ("market".equals(scheme)) {
        startActivityForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(loadUri, 5432), R.string.no_app_found_to_open_market_link);
        consumed = true;
      } else if ("vnd.youtube".equals(scheme)) {
        startActivityForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(loadUri, 5383), R.string.no_app_found_to_open_url);
        consumed = true;
      } else if (externalLinks) {
        // Web URIs are returned to the WebView unconsumed. Others are resolved and opened in the
        // browser; a missing browser still counts as handled after its toast, while any other
        // exception falls to the error toasts below.
        boolean usedExternal = false;
        String intentUrl = null;
        Uri viewIntentUri = null;
        try {
          if (UriUtils.isWebUri(loadUri)) {
            // Let the webview handle display of any browser-viewable content
            lastUrl = loadUrl;
            return false;
          }
          viewIntentUri = IntentFactory.resolveUri(loadUri);
          intentUrl = viewIntentUri.toString();

          try {
            IntentUtils.openInBrowser(view.getContext(), intentUrl);
          } catch (ActivityNotFoundException ignore) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
          usedExternal = true;
        } catch (Exception e) {
          usedExternal = false;
        }

        if (usedExternal) {
          consumed = true;
          lastUrl = intentUrl;
        } else {
          // Could not open URL; display an error
          if (UriUtils.isWebUri(loadUri)) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(loadUri))), Toast.LENGTH_SHORT).show();
            consumed = true;
            lastUrl = loadUrl;
          } else if (viewIntentUri != null) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(viewIntentUri)), Toast.LENGTH_SHORT).show();
            consumed = true;
            lastUrl = intentUrl;
          } else {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(loadUri)), Toast.LENGTH_SHORT).show();
            consumed = true;
            lastUrl = loadUrl;
          }
        }
      } else if ("file:///android_asset/webkit/".equals(loadUrl)) {
        // Let the internal WebView handler load the content
      } else if ("about:blank".equalsIgnoreCase(loadUrl)) {
        // When the recorded last URL has one of the app or deep-link schemes below, it is run
        // through this method again to reopen the external app. Otherwise the WebView reloads the
        // last page, and the blank load is consumed either way.
        Uri lastLoadUri = Uri.parse(lastUrl);
        boolean isDeepLink = false;
        if (lastLoadUri != null) {
          String lastScheme = lastLoadUri.getScheme();
          if ("andromo".equals(lastScheme) ||
              "tel".equals(lastScheme) ||
              "mailto".equals(lastScheme) ||
              "geo".equals(lastScheme) ||
              "market".equals(lastScheme) ||
              "vnd.youtube".equals(lastScheme) ||
              "sms".equals(lastScheme) ||
              "smsto".equals(lastScheme)) {
            isDeepLink = true;
          }
        }
        if (isDeepLink) {
          handleUrlOverride(view, lastLoadUri);
        } else {
          view.loadUrl(lastUrl);
        }
        consumed = true;
      } else {
        // Ordinary URLs are recorded and left for the WebView to load, with consumed still false.
        lastUrl = loadUrl;
      }

      return consumed;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // On API 24 and later, the request's Uri is passed straight to the shared handler.
      return handleUrlOverride(view, request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null or empty URL is consumed so the WebView loads nothing, and lastUrl records it.
      if (url != null && !url.equals("")) {
        return handleUrlOverride(view, Uri.parse(url));
      } else {
        lastUrl = url;
        return true;
      }
    }
  }
}
