package com.jalvivik;

import android.app.Activity;
import android.content.pm.PackageManager;

public class ThemeResolver {

    /** The theme resource of the activity as the manifest gives it, or 0 when it has none. */
    public static int resolveThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
