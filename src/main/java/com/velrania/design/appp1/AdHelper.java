/*
 * Creates one AdHelper on the first call and returns that same object on every later call; the
 * method is synchronized so two threads cannot each create one, and the context argument is not
 * used.
 */
package com.velrania.design.appp1;

import android.content.Context;

/**
 * Stand-in for the ad network's helper, which this build does not have: one shared instance that
 * the screens hand to their pages.
 */
public final class AdHelper {
    private static AdHelper instance;

    private AdHelper() {
    }

    public static synchronized AdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }
}
