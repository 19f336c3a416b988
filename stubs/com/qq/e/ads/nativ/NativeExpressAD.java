// Stand-in for the Tencent ad SDK native express loader (not served here): loadAD answers at once with plain "AD" views.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {

    public interface NativeExpressADListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final NativeExpressADListener listener;

    /**
     * The size, app id and placement id are ignored here, unlike the SDK, which uses them to
     * request ads for that placement.
     */
    public NativeExpressAD(Activity activity, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Ignored: the stand-in ads play no video. */
    public void setVideoOption(VideoOption option) {
    }

    /**
     * Always answers with exactly count views and never calls onNoAD, unlike the SDK, which loads
     * over the network and may report that no ad is available.
     */
    public void loadAD(final int count) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<NativeExpressADView> views = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    views.add(new NativeExpressADView(activity, listener));
                }
                listener.onADLoaded(views);
            }
        });
    }
}
