/*
 * Both quirk checks always return false, so only showFallback does any work: it starts the system
 * ACTION_SET_WALLPAPER picker from the given activity. If no app handles that action,
 * startActivity throws ActivityNotFoundException.
 */
package com.velrania.design.appp1;

import android.app.Activity;
import android.content.Intent;

/** Device quirks for setting the wallpaper; this app knows no device that has them. */
public final class WallpaperSupport2 {
    private WallpaperSupport2() {
    }

    /** Whether the device wants the "set as" chooser below API 9. */
    public static boolean prefersChooser() {
        return false;
    }

    /** Whether the device has a fallback for a missing chooser. */
    public static boolean hasFallback() {
        return false;
    }

    /** Opens the system wallpaper picker. */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
