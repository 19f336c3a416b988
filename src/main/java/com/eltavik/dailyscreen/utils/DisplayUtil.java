/*
 * Converts dp to pixels with the context's screen density.
 */
package com.eltavik.dailyscreen.utils;

import android.content.Context;

/**
 * Conversions between density-independent pixels and pixels.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5,
        // then 5.
        return (int) (dipValue * scale + 0.5f);
    }
}
