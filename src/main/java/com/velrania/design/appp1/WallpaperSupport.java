/*
 * isUnsupported always returns false, with no device check made.
 */
package com.velrania.design.appp1;

/** Device check for wallpaper support; this app knows no device without it. */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    public static boolean isUnsupported() {
        return false;
    }
}
