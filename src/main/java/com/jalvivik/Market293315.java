/*
 * Opens a store page for the configured sublink, picking the store and link format according to
 * what IntentUtils reports about the device.
 */
package com.jalvivik;

import android.content.Context;
import android.widget.Toast;

public class Market293315 {
	public void runIntent(Context context) {
        String sublink = context.getApplicationContext().getResources().getString(R.string.Market293315_sublink);
        if (IntentUtils.isAmazonDevice()) {
            String amazonId = IntentUtils.extractAmazonId(sublink);
            // An empty extracted id means the link cannot be opened on that device, so only a
            // toast is shown.
            if (amazonId.length() > 0) {
                IntentUtils.openWithFallback(context, "amzn://apps/" + amazonId, "http://www.amazon.com/gp/mas/dl/" + amazonId);
                return;
            }
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            return;
        }
		if (IntentUtils.isAlternateStore()) {
			String intentUrl = IntentUtils.resolveAlternateId(context, sublink);
			if (intentUrl != null && !intentUrl.equals(""))
				IntentUtils.openWithFallback(context, intentUrl, intentUrl);
		} else {
			String link = "market://" + sublink;
			String fallbackLink = "http://play.google.com/store/";
			if (sublink.startsWith("details?") || sublink.startsWith("developer?"))
				fallbackLink = "http://play.google.com/store/apps/";
			else if (sublink.startsWith("dev?"))
				fallbackLink = "https://play.google.com/store/apps/";
            IntentUtils.openWithFallback(context, link, fallbackLink + sublink);
        }
	}
}
