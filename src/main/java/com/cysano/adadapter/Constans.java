package com.cysano.adadapter;

public class Constans {

    /**
     * The market (channel) the ads are requested for; AdManager sets it from CommonConfig.
     */
    public static String FLAVOR = "";
}
