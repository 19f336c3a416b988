// Stand-in for the Tencent ad SDK banner view (not served here): a plain "AD" view; loadAD() reports received and exposed.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class UnifiedBannerView extends TextView {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        setText("AD");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF607D8B);
        setGravity(Gravity.CENTER);
    }

    /** Ignored: the stand-in banner never refreshes. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    /** Nothing to release. */
    public void destroy() {
    }
}
