/*
 * Wraps AdManager's banner request for one screen slot and turns its callbacks into a two-event
 * listener. loadAd clears ready before each request, so isReady answers false until that request's
 * banner loads, and stays false after a failure.
 */
package com.cysano.common.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.cysano.adadapter.AdBean;
import com.cysano.adadapter.AdListener;
import com.cysano.common.AdManager;

/**
 * A screen's banner slot: loadAd asks AdManager for a banner (type 9) into the screen's
 * container and tells the listener whether one loaded; isReady tells if one is showing.
 */
public class BannerViewAdapter {

    public interface Listener {
        void onAdLoaded(BannerViewAdapter adapter);

        void onAdFailedToLoad(BannerViewAdapter adapter, int errorCode);
    }

    private final Activity activity;
    private final ViewGroup container;
    private final int positionIndex;
    private final Listener listener;
    private boolean ready;

    public BannerViewAdapter(Activity activity, ViewGroup container, int positionIndex, Listener listener) {
        this.activity = activity;
        this.container = container;
        this.positionIndex = positionIndex;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        // Cleared first so that a reload which fails does not keep reporting the earlier banner as
        // ready.
        ready = false;
        // Type 9 is the banner. Only load and failure are overridden; the other events fall to
        // AdListener's empty defaults.
        AdManager.getInstance().showAd(activity, container, 9, positionIndex, 1, new AdListener() {
            @Override
            public void onLoaded(AdBean adBean) {
                ready = true;
                listener.onAdLoaded(BannerViewAdapter.this);
            }

            @Override
            public void onLoadFailed(int code, String message, AdBean adBean) {
                // Only the code reaches the listener; the message is dropped.
                listener.onAdFailedToLoad(BannerViewAdapter.this, code);
            }
        });
    }
}
