package com.cysano.adadapter.utils;

import android.content.Context;

/**
 * The screen size in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
