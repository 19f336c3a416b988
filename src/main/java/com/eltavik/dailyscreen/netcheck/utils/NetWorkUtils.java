/*
 * Reports whether the device has an active, connected network, read from the system connectivity
 * service through the application context.
 */
package com.eltavik.dailyscreen.netcheck.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltavik.dailyscreen.DemoApplication;

public class NetWorkUtils {

    /**
     * Whether the device has a connected network.
     */
    public static boolean isNetWorkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) DemoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
