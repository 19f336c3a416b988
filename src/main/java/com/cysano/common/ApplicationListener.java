package com.cysano.common;

/**
 * The application's hook that RemoteCommonConfigUtil calls once the first config is stored.
 */
public interface ApplicationListener {

    void initAdSdk();
}
