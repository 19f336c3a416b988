package com.cysano.adadapter;

/**
 * Events of one ad request. Every event but a failed load carries the request's bean.
 */
public interface AdListener {

    void onLoaded(AdBean adBean);

    void onLoadFailed(int code, String message, AdBean adBean);

    void onVideoCached(AdBean adBean);

    void onAdExposure(AdBean adBean);

    void onReward(AdBean adBean);

    void onComplete(AdBean adBean);

    void onDismiss(AdBean adBean);

    void onAdClick(AdBean adBean);

    void onTimeOut(AdBean adBean);

    void onCloseClick(AdBean adBean);
}
