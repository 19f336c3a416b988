package com.eltavik.dailyscreen.utils;

import android.util.Log;

/**
 * The app's debug log, under one tag.
 */
public class LogUtils {

    private static final String TAG = "dailyscreen";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
