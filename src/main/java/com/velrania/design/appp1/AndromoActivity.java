/*
 * Base activity configured through abstract hooks: onCreate applies the detail style to the theme
 * when isDetailActivity is true, then runs the framework onCreate, then the subclass's
 * setContentView, and last sets up the support action bar from isToolbarEnabled and
 * isParentReachable. Up leads to the first name in getParentClassNamesArray, started with
 * CLEAR_TOP, and this activity then finishes. ThemeHelper does its own parent check through the
 * package manager, separate from the abstract isParentReachable that onCreate calls.
 */
package com.velrania.design.appp1;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of every screen: applies the detail overrides style, sets the content and the action
 * bar, and takes Up back to the parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Decides whether a screen's parent can be reached for a theme family. */
    public static class ThemeHelper {
        /**
         * True when the theme is the app's theme family ("material": its AppCompat theme) and a
         * class named in the activity's parent class names is an activity of this app.
         */
        public boolean isParentReachable(AndromoActivity activity, String theme) {
            // Any other theme name, including null, returns false before the package manager is
            // queried.
            if (!"material".equals(theme)) {
                return false;
            }
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    // getActivityInfo throws NameNotFoundException when no such component is
                    // declared in this app's manifest; the first name that resolves ends the
                    // search with true.
                    activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // not an activity of this app: try the next name
                }
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style must be applied before super.onCreate, because the theme's attributes are read
        // when the window and decor are set up.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the AppCompat delegate exists and getSupportActionBar below
        // can return the bar for the installed content.
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            // Only the first parent name is used, so the array must hold at least one name.
            intent.setClassName(this, getParentClassNamesArray()[0]);
            // CLEAR_TOP removes any activities above an existing instance of the parent in the
            // task, instead of stacking a second parent on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing this screen as well keeps it off the back stack, so Back from the parent
            // does not return here.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    /** The style applied to the theme of a detail screen; the app has no background image. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** No ad network signals a delayed load in this build. */
    public void onDelayedAdLoad() {
    }

    /**
     * Fully qualified class names of parent activities; index 0 is the Up target, and ThemeHelper
     * tries them in array order.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** Sets the screen's content view. */
    protected abstract void setContentView();
}
