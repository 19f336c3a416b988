package com.eltavik.dailyscreen.utils;

import android.content.res.Resources;

/**
 * Small view helpers.
 */
public class Utils {

    /**
     * Density-independent pixels to pixels on this screen.
     */
    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
