/* Stands in for the Android support library's MenuItemCompat, which g holds under its shrunk name. */
package android.support.v4.view;

public class MenuItemCompat extends g {
}
