// Stand-in for iknow.android.utils (not served here): time formats.
package iknow.android.utils;

import java.util.Locale;

public class DateUtil {

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String convertSecondsToTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
