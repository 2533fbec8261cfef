/*
 * getCropHints returns a new empty SparseArray on every call, so code reading crop hints finds
 * none.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * An API 36 class that Robolectric 4.18.1's wallpaper shadow names; without it the first use of
 * WallpaperManager at sdk 35 fails with NoClassDefFoundError.
 */
public class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
