/*
 * Static flag for whether the small window is shown; starts false, set by callers.
 */
package com.eltavik.dailyscreen.utils;

public class WindowUtils {
    //标示小窗是否展示了
    public static boolean isShow = false;
}
