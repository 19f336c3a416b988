package com.eltavik.dailyscreen.utils;

/**
 * The screen's size in pixels, filled by the application at start.
 */
public class ScreenSizeUtils {

    public static int screenWidth;
    public static int screenHeight;
    public static int width;
}
