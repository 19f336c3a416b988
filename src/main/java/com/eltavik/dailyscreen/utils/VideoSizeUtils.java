/*
 * Static, mutable presets for portrait video in a 9:16 width-to-height ratio: four selection
 * flags, each paired with a width and a height that any caller can change.
 */
package com.eltavik.dailyscreen.utils;

public class VideoSizeUtils {
    // 视频的宽高，比例是宽：高=9：16
    // 960*540 ，比例是 16： 9
    // 1280*720
    // 1920*1080
    public static boolean size_480;
    public static int size_480_width = 480;
    /**
     * 854 is 480 × 16 / 9 = 853.3, rounded up.
     */
    public static int size_480_height = 854;

    public static boolean size_540;
    public static int size_540_width = 540;
    public static int size_540_height = 960;

    public static boolean size_720;
    public static int size_720_width = 720;
    public static int size_720_height = 1280;

    public static boolean size_1080;
    public static int size_1080_width = 1080;
    public static int size_1080_height = 1920;
}
