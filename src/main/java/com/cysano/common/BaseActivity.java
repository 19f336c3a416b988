package com.cysano.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cysano.adadapter.AdListener;

/**
 * The base of the app's screens: the banner, native and reward ads each screen places, and the
 * screen orientation.
 */
public abstract class BaseActivity extends AppCompatActivity implements AdListener {

    /**
     * Set by a screen that plays reward videos.
     */
    protected boolean hasVideoAd;

    public abstract RelativeLayout getBannerView();

    public abstract ViewGroup getNativeView();

    public abstract int getBannerPositionIndex();

    public abstract int getNativePositionIndex();

    public abstract int getRewardVideoPositionIndex();

    public abstract String[] getAdType();

    /**
     * Requests the banner (type 9) into the screen's banner view.
     */
    public void showBannerAd() {
        if (getBannerView() != null) {
            AdManager.getInstance().showAd(this, getBannerView(), 9, getBannerPositionIndex(), 1, this);
        }
    }

    /**
     * Loads and plays a reward video (type 10); its reward arrives in onReward.
     */
    public void showRewardVideoAd() {
        AdManager.getInstance().showVideoAd(this, null, 10, getRewardVideoPositionIndex(), 1, this);
    }

    /**
     * Phones stay in portrait; tablets follow the sensor.
     */
    public void setScreenOrientation() {
        setRequestedOrientation(isPad(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
