// Stand-in for the TalkingData analytics SDK (not served here): logs the events and pages.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    public static void onEvent(Context context, String eventId) {
        Log.d("TCAgent", "event " + eventId);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d("TCAgent", "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d("TCAgent", "page end " + pageName);
    }
}
