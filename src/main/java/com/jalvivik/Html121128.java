/*
 * Shows bundled HTML pages in a WebView inside a toolbar activity and routes links that the
 * WebView should not load to other apps. onCreate configures the WebView with a ChromeClient,
 * which handles geolocation prompts and storage quota, and a PageClient, which handles page start
 * and finish, load errors and URL routing. It then loads a page chosen from the launching intent,
 * the saved state or a string resource. PageClient keeps lastUrl and pageLoading current, and the
 * refresh menu item and the offline dialog read them. ChromeClient parks a pending geolocation
 * callback in activity fields, and onRequestPermissionsResult answers and clears it later.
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

import com.jalvivik.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html121128 extends AndromoActivity
{
	/**
	 * Set to -1 until resolved; onCreate fills it once through ThemeResolver after super.onCreate.
	 */
	int themeStyle = -1;
	private int savedIndex = -1;
	/**
	 * When true, sms and smsto links skip startUriIntent, and handleUrl passes non-web URIs to
	 * other apps instead of using its in-WebView branch.
	 */
	private boolean externalHandling = false;
	/**
	 * True from onPageStarted until onPageFinished; lets onCreateOptionsMenu show the loading
	 * indicator if the menu is built while a page is still loading.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and ChromeClient's prompt handling;
	 * while false, every prompt is refused.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Copied into zoomMode in onCreate, where it drives the built-in zoom, zoom support, overview
	 * mode and wide viewport settings together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * True between onResume and onPause; showOfflineDialog checks it so the dialog only appears
	 * while the activity is in the foreground.
	 */
	private boolean resumed;


	private class ChromeClient extends WebChromeClient
	{
		/**
		 * Grants at once when both fine and coarse location are held. Otherwise it stores the
		 * callback and origin, then shows a rationale dialog or requests the permissions directly.
		 */
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			if (Html121128.this.geolocationEnabled)
			{
				if (ContextCompat.checkSelfPermission(Html121128.this, LOCATION_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Html121128.this, LOCATION_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED)
				{
					callback.invoke(origin, true, false);
				}
				else
				{
					// Stored so the asynchronous permission result can answer this prompt later; a
					// second prompt before that result replaces the earlier pair.
					Html121128.this.locationCallback = callback;
					Html121128.this.locationOrigin = origin;

					if (ActivityCompat.shouldShowRequestPermissionRationale(Html121128.this, LOCATION_PERMISSIONS[0]) || ActivityCompat.shouldShowRequestPermissionRationale(Html121128.this, LOCATION_PERMISSIONS[1]))
					{
						String message = Html121128.this.getString(R.string.location_permission_request);

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										// Request code 1 must match the check in
										// onRequestPermissionsResult, or the stored callback is
										// never answered.
										ActivityCompat.requestPermissions(Html121128.this, Html121128.LOCATION_PERMISSIONS, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// The third argument (retain) is false, so the refusal is
										// not remembered for the origin and the page may ask
										// again.
										Html121128.this.locationCallback.invoke(Html121128.this.locationOrigin, false, false);
										break;
								}
							}
						};

						// Dismissing the dialog with Back or an outside tap counts as a refusal,
						// so the prompt is still answered.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface dialog)
							{
								Html121128.this.locationCallback.invoke(Html121128.this.locationOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Html121128.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
					}
					else
					{
						ActivityCompat.requestPermissions(Html121128.this, Html121128.LOCATION_PERMISSIONS, 1);
					}
				}
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}

		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size, whatever the current quota: an estimate of 5 MB
			// yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2L);
		}
	}

	private class PageClient extends WebViewClient
	{
		// Last URL seen by the URL override handling, used to recover from about:blank loads.
		String lastHandledUrl = "";

		/**
		 * Records the real page URL and shows the loading indicator.
		 */
		public void onPageStarted(WebView webView, String url, Bitmap bitmap)
		{
			// about:blank is skipped because showOfflineDialog loads it after a failure; lastUrl
			// must keep the failed page so Retry and refresh can return to it.
			if (!url.equals("about:blank"))
			{
				Html121128.this.lastUrl = url;
			}
			Html121128.this.pageLoading = true;
			Html121128.this.invalidateRefreshItem();
		}

		public void onPageFinished(WebView webView, String url)
		{
			Html121128.this.pageLoading = false;
			if (Html121128.this.refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.hideLoading(Html121128.this.refreshItem);
			}
			// Flushes cookies to storage after each page finishes; the sync manager must have been
			// created in onCreate first.
			CookieSyncManager.getInstance().sync();

			// After the blank placeholder loads, the history is cleared so the Back key cannot
			// step through failed pages.
			if (url.equals("about:blank"))
			{
				webView.clearHistory();
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error)
		{
			error.getErrorCode();

			// This callback also fires for sub-resources; showOfflineDialog ignores any URL that
			// is not the current main page.
			showOfflineDialog(webView, request.getUrl().toString());
		}

		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
		{
			showOfflineDialog(webView, failingUrl);
		}

		public void onLoadResource(WebView webView, String url)
		{
		}

		public WebResourceResponse shouldInterceptRequest(WebView webView, String url)
		{
			WebResourceResponse webResourceResponse = super.shouldInterceptRequest(webView, url);
			return webResourceResponse;
		}

		/**
		 * Destroys the dead WebView and nulls the field, then returns true to report the crash as
		 * handled; later uses of webView in this class null-check it.
		 */
		public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail)
		{
			// Drop the dead WebView instead of letting the app crash.
			if (Html121128.this.webView != null)
			{
				Html121128.this.webView.destroy();
				Html121128.this.webView = null;
			}

			return true;
		}

		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request)
		{
			return handleUrl(webView, request.getUrl());
		}

		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			// A null or empty URL is never parsed, and returning true keeps the WebView from
			// loading it.
			if (url != null && !url.equals(""))
			{
				return handleUrl(webView, Uri.parse(url));
			}

			lastHandledUrl = url;
			return true;
		}

		/**
		 * Returns true when the URL was dealt with here and the WebView must not load it, false to
		 * let the WebView load it. The checks run in order: internal links, then fixed schemes,
		 * then external mode, then in-WebView handling. Branches that launch something record the
		 * URL in lastHandledUrl for about:blank recovery.
		 */
		private boolean handleUrl(WebView webView, Uri uri)
		{
			boolean handled = false;
			Uri fallbackUri = null;
			String scheme = uri.getScheme();
			String urlText = uri.toString();

			// Internal links are always consumed, even when opening them fails; failure only shows
			// a toast.
			if (UriUtils.isInternalLink(uri))
			{
				if (IntentUtils.openInternalLink(Html121128.this, uri) == false)
				{
					Toast.makeText(Html121128.this.getApplicationContext(), Html121128.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastHandledUrl = urlText;
				return true;
			}

			if ("tel".equals(scheme))
			{
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				launchIntentAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
				handled = true;
			}
			else if ((!Html121128.this.externalHandling) && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				startUriIntent(IntentFactory.buildUri(uri, 5432), scheme);
				handled = true;
			}
			else if ("mailto".equals(scheme))
			{
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				handled = true;
			}
			else if ("geo".equals(scheme))
			{
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				handled = true;
			}
			else if ("market".equals(scheme))
			{
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				handled = true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				handled = true;
			}
			else if (Html121128.this.externalHandling)
			{
				// In external mode web URIs stay in the WebView, and any other URI is resolved to
				// a fallback URI and opened in a browser.
				try
				{
					if (UriUtils.isWebUri(uri))
					{
						// Let the WebView load it itself.
						handled = false;
						lastHandledUrl = urlText;
					}
					else
					{
						fallbackUri = IntentFactory.resolveUri(uri);
						urlText = fallbackUri.toString();
						try
						{
							IntentUtils.openInBrowser(webView.getContext(), urlText);
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(Html121128.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}

						lastHandledUrl = urlText;
						handled = true;
					}
				}
				catch (Exception ex)
				{
					// fallbackUri is non-null only if resolveUri succeeded, so that branch names
					// the resolved address in the toast instead of the original one.
					if (UriUtils.isWebUri(uri))
					{
						Toast.makeText(Html121128.this.getApplicationContext(), Html121128.this.getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					}
					else if (fallbackUri != null)
					{
						Toast.makeText(Html121128.this.getApplicationContext(), Html121128.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
						lastHandledUrl = urlText;
						return true;
					}
					else
					{
						Toast.makeText(Html121128.this.getApplicationContext(), Html121128.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}

					handled = true;
					lastHandledUrl = urlText;
				}
			}
			else
			{
				// The bundled webkit asset path loads in the WebView without replacing
				// lastHandledUrl.
				if ("file:///android_asset/webkit/".equals(urlText))
				{
					handled = false;
				}
				else if ("about:blank".equalsIgnoreCase(urlText))
				{
					Uri uriFromLastUrl = Uri.parse(lastHandledUrl);
					Uri intentUri = null;

					if (uriFromLastUrl != null)
					{
						String lastUrlScheme = uriFromLastUrl.getScheme();
						if ("andromo".equals(lastUrlScheme) || "tel".equals(lastUrlScheme) || "mailto".equals(lastUrlScheme) || "geo".equals(lastUrlScheme) || "market".equals(lastUrlScheme) || "vnd.youtube".equals(lastUrlScheme) || "sms".equals(lastUrlScheme) || "smsto".equals(lastUrlScheme))
						{
							intentUri = uriFromLastUrl;
						}
					}

					if (intentUri != null)
					{
						handleUrl(webView, intentUri);
					}
					else
					{
						webView.loadUrl(lastHandledUrl);
					}

					handled = true;
				}
				else
				{
					// An ordinary URL is recorded and left to the WebView.
					lastHandledUrl = urlText;
					handled = false;
				}
			}

			return handled;
		}

		/**
		 * Records the URI before launching so the about:blank branch can replay it. Any launch
		 * failure shows the given toast unless the id is 0, and the method returns whether
		 * startActivity succeeded.
		 */
		private boolean launchIntentAction(String action, Uri uri, int errorMessageId)
		{
			boolean success = true;
			lastHandledUrl = uri.toString();

			try
			{
				Intent intent = new Intent(action, uri);
				Html121128.this.startActivity(intent);
			}
			catch (Exception ex)
			{
				success = false;
				if (errorMessageId != 0)
				{
					Toast.makeText(Html121128.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
			}

			return success;
		}

		/**
		 * Like launchIntentAction, but the intent comes from IntentUtils.createIntent with the
		 * scheme, and a failure always shows the no-app toast.
		 */
		private boolean startUriIntent(Uri uri, String scheme)
		{
			boolean success;
			lastHandledUrl = uri.toString();

			try
			{
				Intent intent = IntentUtils.createIntent(uri, scheme);
				Html121128.this.startActivity(intent);
				success = true;
			}
			catch (Exception ex)
			{
				success = false;
				Toast.makeText(Html121128.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return success;
		}

		private void showOfflineDialog(final WebView webView, final String failingUrl)
		{
			if (Html121128.this.lastUrl != null && Html121128.this.lastUrl.equals(failingUrl))
			{
				webView.loadUrl("about:blank");

				if (Html121128.this.resumed && !isFinishing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Html121128.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (Html121128.this.lastUrl != null)
							{
								webView.loadUrl(Html121128.this.lastUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}
	}

	/**
	 * Shared by every instance; isParentReachable delegates to it.
	 */
	private static AndromoActivity.ParentChecker andromoHelper = new AndromoActivity.ParentChecker();

	@Override
	protected boolean isParentReachable()
	{
		return andromoHelper.isParentReachable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Html121128_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "HTML Archive";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (themeStyle == -1)
		{
			themeStyle = ThemeResolver.resolveThemeId(this);
		}

		setToolbarTitle(R.string.Html121128_activity_title);

		boolean zoomMode = zoomEnabled;
		// Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookie settings exist only from Lollipop on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomMode);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomMode);
		webView.getSettings().setLoadWithOverviewMode(zoomMode);
		webView.getSettings().setUseWideViewPort(zoomMode);
		// Tries to open the download with an app registered for its MIME type and falls back to
		// the browser if none exists.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					Html121128.this.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					IntentUtils.openInBrowser(Html121128.this.webView.getContext(), url);
				}
			}
		});
		String urlPath = "";


		// Get Path from the calling Intent.
		Intent callingIntent = getIntent();
		// getStringExtra returns null when the extra is absent, which the null check below treats
		// like an empty path.
		if (callingIntent != null)
			urlPath = callingIntent.getStringExtra("com.jalvivik.NAVIGATION_PAGE");

		// Load the URL specified by the intent.
		if (urlPath != null && !urlPath.equals(""))
		{
			String newUrl = "file:///android_asset/Html121128" + urlPath;
			webView.loadUrl(newUrl);
		}
		else
		{
			// No path specified, restore instance state or load default URL
			if (savedInstanceState != null)
			{
				// Saved state is used only when no explicit path arrived, so a path in the intent
				// wins over a restored session.
				webView.restoreState(savedInstanceState);
			}
			else
				webView.loadUrl(getString(R.string.Html121128_webview_content));
		}

		// Load the ad into the content ad layout
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// Kept so invalidateRefreshItem and onPageFinished can toggle the loading indicator. If a
		// page started before the menu existed, the indicator is shown now.
		this.refreshItem = menu.findItem(R.id.refresh);

		if (pageLoading)
			invalidateRefreshItem();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Retries the content ad in the same layout that onCreate used.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}


	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Navigate back inside the WebView history first
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack())
		{
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pauses the WebView and stops cookie syncing. resumed is cleared so showOfflineDialog
		// stops opening dialogs.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// Mirrors onPause: resumes the WebView, restarts cookie syncing and allows the offline
		// dialog again.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (this.webView != null)
		{
			// Lets onCreate's restoreState rebuild the WebView history after the activity is
			// recreated.
			this.webView.saveState(outState);
		}
	}

	/**
	 * Calls a no-argument public WebView method by name through reflection. Lookup and invocation
	 * failures are swallowed, so a missing method is a no-op.
	 */
	private void callWebViewMethod(String name)
	{
		if (this.webView != null)
		{
			try
			{
				Method m = WebView.class.getMethod(name);
				m.invoke(this.webView);
			}
			catch (NoSuchMethodException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
		}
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

	/**
	 * Both entries are checked and requested together; index 0 is fine location and index 1 is
	 * coarse.
	 */
	private static String[] LOCATION_PERMISSIONS =
		{
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
		};

	/**
	 * URL of the last main page that started, excluding about:blank; read by showOfflineDialog and
	 * the refresh item.
	 */
	private String lastUrl;
	/**
	 * Pending geolocation answer, held only between a permission request and its result.
	 */
	private GeolocationPermissions.Callback locationCallback = null;
	private String locationOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Access counts as allowed only when results are present and every one is granted; an
		// empty result array counts as a refusal. The fields are cleared afterwards so a later
		// result cannot answer the same prompt twice. Other request codes go to the superclass.
		if (requestCode == 1 && this.locationCallback != null && this.locationOrigin != null)
		{
			boolean allowed = false;
			if (grantResults.length > 0)
			{
				allowed = true;
				for (int grantResult : grantResults)
				{
					if (grantResult != PackageManager.PERMISSION_GRANTED)
					{
						allowed = false;
						break;
					}
				}
			}

			this.locationCallback.invoke(this.locationOrigin, allowed, false);
			this.locationCallback = null;
			this.locationOrigin = null;
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
				if (this.webView != null)
				{
					// Loads lastUrl instead of calling reload(), so refreshing after the offline
					// placeholder returns to the failed page rather than the blank one.
					if (this.lastUrl != null)
						this.webView.loadUrl(this.lastUrl);
					else
						this.webView.reload();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	WebView webView;
	MenuItem refreshItem;
	/**
	 * Shows the loading indicator on the refresh item. Before the options menu is built it does
	 * nothing, and onCreateOptionsMenu catches up using pageLoading.
	 */
	protected final void invalidateRefreshItem()
	{
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.showLoading(refreshItem);
	}
}
