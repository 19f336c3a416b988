/*
 * Holds one ad request as a plain mutable bean. Every field starts as null or 0 and changes only
 * through its setter, with no checks. The listener events hand this same object back, so a
 * listener can tell which screen, type, platform and position an event belongs to.
 */
package com.cysano.adadapter;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One ad request: where it shows, which type, platform and ad id, and who hears its events.
 */
public class AdBean {

    /**
     * The screen that shows the ad. It stays referenced for as long as the bean is.
     */
    private Activity context;
    private Class targetClass;
    /**
     * Old ad type code, read the way AdType.changeOldAdTypeToZH reads it: 8 launch, 9 banner, 2 to
     * 4 native, 10 reward. Any other value counts as unknown there.
     */
    private int adType;
    private AdListener adListener;
    private int timeIndex;
    private String platform;
    private ViewGroup viewGroup;
    /**
     * The position the screen passes when it asks for the ad. For example, BaseActivity passes
     * getBannerPositionIndex() for its banner.
     */
    private int positionIndex;
    /**
     * One ad id is kept per ad type, so one bean can carry the id for whichever type it requests.
     * Ids never set stay null.
     */
    private String splashId;
    private String bannerId;
    private String nativeId;
    private String rewardId;

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public int getTimeIndex() {
        return timeIndex;
    }

    public void setTimeIndex(int timeIndex) {
        this.timeIndex = timeIndex;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public int getPositionIndex() {
        return positionIndex;
    }

    public void setPositionIndex(int positionIndex) {
        this.positionIndex = positionIndex;
    }

    public String getSplashId() {
        return splashId;
    }

    public void setSplashId(String splashId) {
        this.splashId = splashId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }
}
