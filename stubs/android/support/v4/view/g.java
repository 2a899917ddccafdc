/*
 * Stands in for the Android support library's MenuItemCompat under its shrunk name: b shows a menu
 * item's loading state, which leaves it disabled, and a ends it.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class g {

    public static void b(MenuItem item) {
        item.setEnabled(false);
    }

    public static void a(MenuItem item) {
        item.setEnabled(true);
    }
}
