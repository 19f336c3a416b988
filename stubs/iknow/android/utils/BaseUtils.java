// Stand-in for iknow.android.utils (not served here): holds the context the other helpers read.
package iknow.android.utils;

import android.content.Context;

public class BaseUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
