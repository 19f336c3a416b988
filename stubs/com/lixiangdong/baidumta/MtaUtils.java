// Stand-in for the analytics wrapper (not served here): events are only logged, nothing is sent.
package com.lixiangdong.baidumta;

import android.content.Context;
import android.util.Log;

public class MtaUtils {

    private static final String TAG = "MtaUtils";

    private MtaUtils() {
    }

    public static void toTrackDateHasParam(Context context, String eventId, String label, AttrMap attrs) {
        Log.d(TAG, "event " + eventId + " (" + label + ")");
    }

    public static void toTrackData(Context context, String eventId, String label, AttrMap attrs) {
        Log.d(TAG, "event " + eventId + " (" + label + ")");
    }
}
