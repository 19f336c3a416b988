// Stand-in for the Baidu statistics SDK (not served here): logs events and names the device.
package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class StatService {

    public static void onEvent(Context context, String eventId, String label, int acc) {
        Log.d("StatService", "event " + eventId + " " + label + " " + acc);
    }

    /**
     * The device's id as the statistics service knows it.
     */
    public static String getTestDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
