package com.jalvivik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /**
     * Opens the screen that an internal link names, andromo://ClassName[/page], with the page path
     * as its navigation extra. Returns false when the app has no such screen.
     */
    public static boolean openInternalLink(Activity activity, Uri uri) {
        Class<?> target;
        try {
            target = Class.forName("com.jalvivik." + uri.getHost());
        } catch (ClassNotFoundException e) {
            return false;
        }
        if (!Activity.class.isAssignableFrom(target)) {
            return false;
        }
        Intent intent = new Intent(activity, target);
        String page = uri.getPath();
        if (page != null && page.length() > 0) {
            intent.putExtra("com.jalvivik.NAVIGATION_PAGE", page);
        }
        activity.startActivity(intent);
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
}
