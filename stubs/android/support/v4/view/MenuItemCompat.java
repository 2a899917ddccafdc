/*
 * Stands in for the Android support library's MenuItemCompat: showLoading shows a menu item's
 * loading state, which leaves it disabled, and hideLoading ends it.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class MenuItemCompat {

    public static void showLoading(MenuItem item) {
        item.setEnabled(false);
    }

    public static void hideLoading(MenuItem item) {
        item.setEnabled(true);
    }
}
