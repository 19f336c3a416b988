package com.huawei.android.hms.agent.bean;

/**
 * The plan prices of one platform, as the price server gives them.
 */
public class PriceBean {

    private double month;
    private double season;
    private double year;

    public double getMonth() {
        return month;
    }

    public double getSeason() {
        return season;
    }

    public double getYear() {
        return year;
    }
}
