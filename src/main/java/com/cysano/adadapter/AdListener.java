package com.cysano.adadapter;

/**
 * Events of one ad request. Every event but a failed load carries the request's bean. A listener
 * overrides the events it needs.
 */
public interface AdListener {

    default void onLoaded(AdBean adBean) {
    }

    default void onLoadFailed(int code, String message, AdBean adBean) {
    }

    default void onVideoCached(AdBean adBean) {
    }

    default void onAdExposure(AdBean adBean) {
    }

    default void onReward(AdBean adBean) {
    }

    default void onComplete(AdBean adBean) {
    }

    default void onDismiss(AdBean adBean) {
    }

    default void onAdClick(AdBean adBean) {
    }

    default void onTimeOut(AdBean adBean) {
    }

    default void onCloseClick(AdBean adBean) {
    }
}
