package com.jalvivik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class IntentUtils {

    /**
     * The web address under which the alternate store this build is published on lists an app, or
     * null when the build is for Google Play.
     */
    static String alternateStoreUrl;

    /**
     * Opens the screen that an internal link names, andromo://ClassName[/page], with the page path
     * as its navigation extra, or runs the market item it names. Returns false when the app has no
     * such screen or item.
     */
    public static boolean openInternalLink(final Activity activity, Uri uri) {
        Class<?> target;
        try {
            target = Class.forName("com.jalvivik." + uri.getHost());
        } catch (ClassNotFoundException e) {
            return false;
        }
        Runnable open;
        if (target == Market293315.class) {
            open = new Runnable() {
                @Override
                public void run() {
                    new Market293315().runIntent(activity);
                }
            };
        } else if (Activity.class.isAssignableFrom(target)) {
            final Intent intent = new Intent(activity, target);
            String page = uri.getPath();
            if (page != null && page.length() > 0) {
                intent.putExtra("com.jalvivik.NAVIGATION_PAGE", page);
            }
            open = new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            };
        } else {
            return false;
        }
        // The link opens through the interstitial: at once, or once its ad has closed.
        AdLoader.interstitial(activity).show(open);
        return true;
    }

    /** The intent that writes a message for an sms or smsto URI, its body given as ?body=. */
    public static Intent createIntent(Uri uri, String baseScheme) {
        String[] parts = uri.getSchemeSpecificPart().split("\\?body=", 2);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(baseScheme, parts[0], null));
        if (parts.length > 1) {
            intent.putExtra("sms_body", parts[1]);
        }
        return intent;
    }

    /** Views the URL in a browser; throws ActivityNotFoundException when there is none. */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Views the link, or the fallback when no app views the link. */
    public static void openWithFallback(Context context, String link, String fallback) {
        try {
            openInBrowser(context, link);
        } catch (ActivityNotFoundException e) {
            openInBrowser(context, fallback);
        }
    }

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The Amazon Appstore id, android?p=<package>, of the app a details?id= sublink names, or "". */
    public static String extractAmazonId(String sublink) {
        String id = appId(sublink);
        return id.length() > 0 ? "android?p=" + id : "";
    }

    public static boolean isAlternateStore() {
        return alternateStoreUrl != null;
    }

    /** The alternate store's URL of the app a details?id= sublink names, or "". */
    public static String resolveAlternateId(Context context, String sublink) {
        String id = appId(sublink);
        return id.length() > 0 ? alternateStoreUrl + id : "";
    }

    private static String appId(String sublink) {
        String id = sublink.startsWith("details?") ? Uri.parse("market://" + sublink).getQueryParameter("id") : null;
        return id != null ? id : "";
    }
}
