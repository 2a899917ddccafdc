package com.jalvivik;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

public class IntentFactory {

    /** The URI that the intent for the given code carries. */
    public static Uri buildUri(Uri uri, int code) {
        return uri;
    }

    /** The URI a browser can view: the data of an intent: URI, any other URI as it is. */
    public static Uri resolveUri(Uri uri) throws URISyntaxException {
        return Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).getData();
    }
}
