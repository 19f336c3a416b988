package com.eltavik.dailyscreen.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Services of this app: whether one runs, and the recording the recording service finished last
 * (path, name, duration in ms), kept until My videos takes it.
 */
public class ServiceUtils {

    public static boolean isFinish = false;

    public static String[] fileStrs;

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
