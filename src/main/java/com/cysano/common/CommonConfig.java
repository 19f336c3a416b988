package com.cysano.common;

/**
 * The app's values that the common library reads: ad switches, market, name and the policy
 * pages. The application fills them at start.
 */
public class CommonConfig {

    public static CommonConfig sharedCommonConfig = new CommonConfig();

    public boolean isShowSplash = true;
    public boolean isShowOtherAd = true;
    public boolean isDebug = false;
    public String market = "other";
    public String appName = "";
    public String mPolicyUrl_cn = "";
    public String mPolicyUrl_en = "";
    public String mProtocol_cn = "";
    public String mProtocol_en = "";
}
