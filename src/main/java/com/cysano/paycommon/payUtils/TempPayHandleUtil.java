/*
 * Turns a plan name into an end time counted from now and stores it as "deadtime". It uses the
 * same pattern that getProductIsValid parses.
 */
package com.cysano.paycommon.payUtils;

import com.blankj.utilcode.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Keeps a paid plan on this device ("deadtime" in "user_info") until the account server
 * confirms it.
 */
public class TempPayHandleUtil {

    public static void saveTempVipInfo(String subPayType) {
        Calendar calendar = Calendar.getInstance();
        switch (subPayType) {
            case "oneYear":
                calendar.add(Calendar.YEAR, 1);
                break;
            case "threeMonth":
                calendar.add(Calendar.MONTH, 3);
                break;
            case "oneMonth":
                calendar.add(Calendar.MONTH, 1);
                break;
            // An unknown plan returns here and leaves deadtime untouched. Calendar clamps the day
            // to the target month's length, so a month added on the 31st lands on that month's
            // last day.
            default:
                return;
        }
        SPUtils.getInstance("user_info").put("deadtime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime()));
    }
}
