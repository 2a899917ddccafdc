package com.jalvivik;

import android.net.Uri;

public class UriUtils {

    /** An internal link names a screen of this app: andromo://ClassName[/page]. */
    public static boolean isInternalLink(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    public static boolean isWebUri(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /** The URI as a reader sees it, with its escapes decoded. */
    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** A tel URI rebuilt from its decoded number. */
    public static Uri normalize(Uri uri) {
        return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
    }

    public static String trimForDisplay(String text) {
        return text.trim();
    }
}
