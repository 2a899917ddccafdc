package com.jalvivik;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import java.util.Locale;

/**
 * The base of every screen. It sets the screen's layout, offers Up to the parent named by
 * getParentClassNamesArray() when the parent is reachable, reports each screen view to the log
 * (the app's analytics) and calls onDelayedAdLoad() once the ad network has started.
 */
public abstract class AndromoActivity extends Activity {

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isDetailActivity();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract void setContentView();

    protected abstract boolean isParentReachable();

    /**
     * Tells whether the activity wears the named theme, which carries the action bar that Up is
     * shown on.
     */
    public static class ParentChecker {
        public boolean isParentReachable(Activity activity, String theme) {
            int themeId = ThemeResolver.resolveThemeId(activity);
            return themeId != 0 && activity.getResources().getResourceEntryName(themeId)
                    .toLowerCase(Locale.ROOT).contains(theme);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that handles a custom window colour paints its own background.
        if (getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawable(null);
        }
        setContentView();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(getParentClassName() != null && isParentReachable());
        }
        AdLoader.start(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Analytics", getActivityTypeForAnalytics() + (isDetailActivity() ? " detail: " : ": ")
                + getActivityTitleForAnalytics());
    }

    /** Called once the ad network has started, so that the screen can load its ads again. */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /** The first class of the parent array that is not this screen, or null. */
    private String getParentClassName() {
        for (String name : getParentClassNamesArray()) {
            if (!name.equals(getClass().getName())) {
                return name;
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String parent = getParentClassName();
        if (item.getItemId() == android.R.id.home && parent != null) {
            startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
