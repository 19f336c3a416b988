/*
 * Keeps VIP-related flags and a first-seen hour in the private "new_vip_pref" SharedPreferences,
 * reached through DemoApplication's context. Each getter reads one key with a default, and each
 * setter writes that key synchronously with commit(). check24Hours records the current hour on its
 * first call. On later calls it asks compare_date whether at most 24 hours have passed since then.
 */
package com.eltavik.dailyscreen.utils;

import android.content.Context;

import com.eltavik.dailyscreen.DemoApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VipHelper {

    /**
     * Holds the first recorded hour as a "yyyy-MM-dd HH" string; check24Hours treats the default
     * "0" as absent.
     */
    private static final String INSTALL_DATE = "installDate506";
    // 新手 VIP 优惠券是否完成领取
    private static final String KEY_HAS_TAKE_COUPON = "has_take_coupon";
    private static final String KEY_HAS_USED_COUPON = "has_used_coupon";
    private static final String KEY_VIP_DIALOG_SHOWED = "key_vip_dialog_showed";
    private static final String KEY_FIRST_ENTER_VIP_PAGE = "key_first_enter_vip_page";
    /**
     * Every key in this class lives in this one preferences file, so renaming it makes all getters
     * fall back to their defaults.
     */
    private static final String VIP_PREF_NAME = "new_vip_pref";
    private static final String HOME_DIALOG_SHOWED = "home_dialog_showed";

    public static boolean hasTakeCoupon() {
        return DemoApplication
                .getContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_HAS_TAKE_COUPON, false);
    }

    public static boolean hasCouponUsed() {
        return DemoApplication
                .getContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_HAS_USED_COUPON, false);
    }

    /**
     * commit() writes on the calling thread before returning, and its success result is ignored
     * here.
     */
    public static void setCouponUsed(boolean used) {
        DemoApplication
                .getContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_HAS_USED_COUPON, used)
                .commit();
    }

    public static void setTakeCoupon(boolean isTake) {
        DemoApplication
                .getContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_HAS_TAKE_COUPON, isTake)
                .commit();
    }

    /**
     * Defaults to true, so a fresh install counts as a first entry until
     * setFirstEnterVipPage(false) is called.
     */
    public static boolean isFirstEnterVipPage() {
        return DemoApplication
                .getContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_FIRST_ENTER_VIP_PAGE, true);
    }

    public static void setFirstEnterVipPage(boolean shouldFirst) {
        DemoApplication
                .getContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_FIRST_ENTER_VIP_PAGE, shouldFirst)
                .commit();
    }

    public static boolean isHomeDialogShowed() {
        return DemoApplication
                .getContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(HOME_DIALOG_SHOWED, false);
    }

    /**
     * The Boolean argument is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void setHomeDialogShowed(Boolean isDialogShowed) {
        DemoApplication
                .getContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(HOME_DIALOG_SHOWED, isDialogShowed)
                .commit();
    }

    public static boolean isKeyVipDialogShowed() {
        return DemoApplication
                .getContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_VIP_DIALOG_SHOWED, false);
    }

    public static void setKeyVipDialogShowed(Boolean isDialogShowed) {
        DemoApplication
                .getContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_VIP_DIALOG_SHOWED, isDialogShowed)
                .commit();
    }

    /**
     * 判断当前时间距首次记录的时间是否在24小时内。
     *
     * @return 首次调用或在24小时内时为 true
     */
    public static Boolean check24Hours() {
        Date d = new Date();
        // The pattern keeps only the hour, so minutes are dropped; a first call at 10:59 is stored
        // as hour 10.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH");
        String currentTime = sf.format(d);
        String lastInstallDate = DemoApplication.getContext().getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE).getString(INSTALL_DATE, "0");
        if ("0".equals(lastInstallDate)) {
            //key不存在
            //存储首次记录的时间为 install_date。
            DemoApplication.getContext().getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE).edit().putString(INSTALL_DATE, currentTime).commit();
            // The first call seeds the time and reports being inside the window.
            return true;
        } else {

            // -1 means 0 to 86400 seconds after the stored hour. Stored hour 10 and current hour
            // 10 the next day give exactly 86400, which still returns true, while hour 11 gives
            // 90000 and returns false. A current time earlier than the stored one, or a parse
            // failure, yields 0 and so false.
            if (compare_date(currentTime, lastInstallDate) == -1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 比较时间差
     *
     * @return -1 表示相差不超过24小时，1 表示超过24小时，0 表示 currentTime 更早或解析失败
     */
    public static int compare_date(String currentTime, String dateString) {
        // Both strings must match this pattern, and a new formatter is built on each call.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
        try {
            Date dt1 = df.parse(currentTime);
            Date dt2 = df.parse(dateString);
            long return_date1 = dt1.getTime();
            long return_date2 = dt2.getTime();
            if (return_date1 >= return_date2) {
                // Milliseconds are cut to whole seconds before subtracting, and the limit is
                // strictly greater than 86400.
                if (return_date1 / 1000 - return_date2 / 1000 > 86400) return 1;
                else return -1;
            } else return 0;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Always returns the fixed value 3.
     */
    public static int getFrequency() {

        return 3;
    }
}
