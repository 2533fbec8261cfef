/*
 * loadAd ignores the activity and the config: it empties the given layout and sets it GONE, so the
 * slot takes no space on screen; the layout must not be null.
 */
package com.velrania.design.appp1;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.velrania.design.appp1.ads.AdConfig;

/**
 * Stand-in for the ad network's loader, which this build does not have: the ad slot stays empty
 * and hidden.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig config) {
        adLayout.removeAllViews();
        adLayout.setVisibility(View.GONE);
    }
}
