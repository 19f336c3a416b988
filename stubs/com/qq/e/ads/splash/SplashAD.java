// Stand-in for the Tencent ad SDK splash ad (not served here): shows a plain "AD" view in the container, then reports dismissed so the splash ends.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {

    /** How long the stand-in splash stays up before it reports dismissed. */
    private static final long SHOW_MILLIS = 1500;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final SplashADListener listener;

    /** The fetch delay is never reached: the ad is shown straight away. */
    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        main.post(new Runnable() {
            @Override
            public void run() {
                TextView view = new TextView(activity);
                view.setText("AD");
                view.setTextColor(Color.WHITE);
                view.setBackgroundColor(0xFF607D8B);
                view.setGravity(Gravity.CENTER);
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADLoaded(0L);
                listener.onADPresent();
                listener.onADExposure();
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADDismissed();
            }
        }, SHOW_MILLIS);
    }
}
