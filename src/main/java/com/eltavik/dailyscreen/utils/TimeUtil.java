package com.eltavik.dailyscreen.utils;

import java.util.Locale;

/**
 * Durations as the screens show them.
 */
public class TimeUtil {

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String timeString(long ms) {
        return secToHMS(ms / 1000);
    }

    /**
     * Milliseconds as "mm:ss.s", for the music trim.
     */
    public static String timeWithTenths(int ms) {
        return String.format(Locale.US, "%02d:%02d.%d", ms / 60000, ms / 1000 % 60, ms % 1000 / 100);
    }

    /**
     * Milliseconds as whole seconds with "s".
     */
    public static String secondsString(int ms) {
        return ms / 1000 + "s";
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String minisec2time(long ms) {
        return secToHMS(ms / 1000);
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String secToHMS(long seconds) {
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
