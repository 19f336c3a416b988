package com.huawei.android.hms.agent.constant;

public class Constant {

    /** The platform whose prices the price server's answer is read for. */
    public static final String FLATFORM = "other";
}
