/*
 * Keeps membership and free-trial state in the "vip" shared preferences through static helpers
 * that share one Context set by init. Buying stores a duration code and an expiry formatted to the
 * hour; getVipState compares that expiry with the clock, and a stored request id takes precedence
 * over it. Free uses are counted down per call and restored to three on the first resetFreeTimes
 * call of a later day. init must run before any other method, or the null context throws a
 * NullPointerException.
 */
package com.huawei.android.hms.agent.pay.vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("ALL")
public class VipUtilsNew {
    /**
     * Number of free uses granted when none is stored and after each daily reset.
     */
    public static final int FreeTimes = 3;
    public static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * The argument is a plan code, not a day count: getTime turns code 2 into an expiry 30 days
     * ahead, and an unknown code stores an empty string, which getVipState reports as -1.
     */
    public static void setUserVip(int day) {
        SharedPreferences sp = context.getSharedPreferences("vip", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        String time = getTime(day);
        edit.putString("expiryDate", time);
        edit.commit();
    }

    /**
     * Codes 1 to 4 map to 7, 30, 90 and 365 days; any other code returns an empty string.
     */
    public static String getTime(int chooseTime) {
        String ndate = "";
        switch (chooseTime) {
            case 1:
                ndate = getNdate(7);
                break;
            case 2:
                ndate = getNdate(30);
                break;
            case 3:
                ndate = getNdate(90);
                break;
            case 4:
                ndate = getNdate(365);
                break;
            default:
                break;
        }
        return ndate;
    }

    public static void keepVipDuration(int day) {
        SharedPreferences sp = context.getSharedPreferences("vip", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("vipDuration", day);
        edit.commit();
    }

    public static int getVipDuration() {
        SharedPreferences sp = context.getSharedPreferences("vip", Context.MODE_PRIVATE);
        int vipDuration = sp.getInt("vipDuration", 0);
        return vipDuration;
    }

    /**
     * Returns 2 when a request id is stored, -1 when no expiry is stored, 0 when the expiry has
     * passed or cannot be parsed, and 1 when it lies ahead.
     */
    public static int getVipState() {
        SharedPreferences sp = context.getSharedPreferences("vip", Context.MODE_PRIVATE);
        String requestId = sp.getString("requestId", "-1");
        if (!"-1".equals(requestId)) {
            return 2;
        }

        String expiryTime = sp.getString("expiryDate", "");
        long t = sp.getLong("expiryTime", 0);
        // A stored non-zero long under "expiryTime" is cleared and replaced with a new 30-day
        // expiry; the string read just above is not read again, so this call still uses the old
        // value.
        if (t != 0) {
            sp.edit().putLong("expiryTime", 0l).commit();
            setUserVip(2);
        }
        Log.d("test", "expiryTime==" + expiryTime);
        if ("".equals(expiryTime)) return -1;
        long currentTimeMillis = System.currentTimeMillis();
        long expirytimeMills = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH");
            Date date = null;
            date = formatter.parse(expiryTime);
            expirytimeMills = date.getTime();
        } catch (Exception e) {
        }

        // When parsing fails expirytimeMills stays 0, so any current time counts as expired and 0
        // is returned.
        if (currentTimeMillis >= expirytimeMills) {
            return 0;
        }
        return 1;
    }

    public static String getRequestId() {
        SharedPreferences sp = context.getSharedPreferences("vip", Context.MODE_PRIVATE);
        String requestId = sp.getString("requestId", "-1");
        return requestId;
    }

    public static void removeRequestId() {
        SharedPreferences sp = context.getSharedPreferences("vip", Context.MODE_PRIVATE);
        sp.edit().putString("requestId", "-1").commit();
    }

    public static void keepRequestId(String requestId) {
        SharedPreferences sp = context.getSharedPreferences("vip", Context.MODE_PRIVATE);
        sp.edit().putString("requestId", requestId).commit();
    }

    public static String getNdate(int intervalDay) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH");
        // 在Date类中已经不提供取得年月日的方法了,所以要取得年月日必须通过 Calendar类
        Date beginDate = new Date();
        // Calendar是一个抽象类，只能通过static方法获得实例
        Calendar date = Calendar.getInstance();
        // 里面需要接收java.util.Date的类对象
        date.setTime(beginDate);
        // Calendar is lenient by default, so adding past the end of a month rolls over; for
        // example day 25 plus 30 in a 31-day month lands on day 24 of the next.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + intervalDay);
        Date endDate = null;
        try {
            // Formatting and reparsing drops minutes and seconds, so the expiry always falls on
            // the start of an hour.
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("test", "7天==" + dft.format(endDate));
        return dft.format(endDate);
    }

    public static int getFreeTimes() {
        SharedPreferences sp = context.getSharedPreferences("vip", Context.MODE_PRIVATE);
        int freeTime = sp.getInt("freeTime", FreeTimes);
        return freeTime;
    }

    public static void refreshFreeTimes() {
        SharedPreferences sp = context.getSharedPreferences("vip", Context.MODE_PRIVATE);
        int freeTime = sp.getInt("freeTime", FreeTimes);
        // Lowers the count by one per call; the first call on empty preferences stores 2.
        freeTime--;
        sp.edit().putInt("freeTime", freeTime).commit();
    }

    public static void resetFreeTimes() {
        SharedPreferences sp = context.getSharedPreferences("vip", Context.MODE_PRIVATE);
        SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
        // The yyyyMMdd digits run from year down to day, so comparing them as numbers orders
        // calendar days correctly.
        long currentDateLong = Long.parseLong(dft.format(new Date()));
        // On the very first call the default equals today, so no reset happens; the date is still
        // stored below for later calls.
        long lastDate = sp.getLong("currentDate", currentDateLong);
        if (currentDateLong > lastDate) {
            sp.edit().putInt("freeTime", FreeTimes).commit();
        }
        sp.edit().putLong("currentDate", currentDateLong).commit();
    }

    /**
     * Returns 1 only when DATE1 is more than 86400 seconds after DATE2, 0 when either string fails
     * to parse, and -1 otherwise; for example 25 hours apart gives 1, exactly 24 hours gives -1.
     */
    public static int compare_date(String DATE1, String DATE2) {
        int i = -1;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            long t1 = dt1.getTime();
            long t2 = dt2.getTime();
            if (t1 >= t2) {
                if (t1 / 1000 - t2 / 1000 > 60 * 60 * 24) {
                    i = 1;
                }
            } else if (t1 >= t2) {
                i = 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            i = 0;
        }
        return i;
    }
}
