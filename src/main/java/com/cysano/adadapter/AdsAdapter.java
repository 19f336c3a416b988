package com.cysano.adadapter;

import android.app.Activity;
import android.app.Application;

/**
 * One ad platform behind AdManager.
 */
public interface AdsAdapter {

    void initAdSdk(Application application, String appId, String appName, boolean isDebug);

    void showAd(AdBean adBean);

    /**
     * Plays the ad of this type that the platform has cached.
     */
    void showVideoAd(int adType, Activity activity, int positionIndex);

    void destroyAd();
}
