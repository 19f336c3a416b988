package com.cysano.adadapter;

/**
 * An AdListener that also hears the idle, dislike and app-download events of an ad.
 */
public interface AdStatListener extends AdListener {

    void onIdle(AdBean adBean);

    void onDislike(int position, String value, AdBean adBean);

    void onDislikeCancel(AdBean adBean);

    void onDownloadStart(String tag, String appName, AdBean adBean);

    void onDownloadPause(String tag, String appName, AdBean adBean);

    void onDownloadFail(String tag, String appName, AdBean adBean);

    void onDownloadFinish(String tag, String appName, AdBean adBean);

    void onInstalled(String tag, String appName, AdBean adBean);
}
