// Stand-in for a Pangle SDK splash ad (not served here): a plain "AD" view that reports shown, then time over, so the splash ends.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    /** How long the stand-in splash stays up before it reports time over. */
    private static final long SHOW_MILLIS = 1500;
    /** Any value but 4, which TtAdManager treats as a download ad. */
    private static final int INTERACTION_TYPE = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final View splashView;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        splashView = TTAdNative.plainAdView(context);
        splashView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    /** Never called back: the stand-in ad downloads nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Called by TTAdNative after onSplashAdLoad, so the listener set there is in place. */
    void play() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(splashView, INTERACTION_TYPE);
                }
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        }, SHOW_MILLIS);
    }
}
