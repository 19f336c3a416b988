package com.cysano.adadapter;

public class AdType {

    /**
     * Set when the user closes a banner, cleared when a banner event arrives again.
     */
    public static boolean BANNERCLOSE = false;

    /**
     * The Chinese name of an old ad type: 8 launch, 9 banner, 2/3/4 native, 10 reward.
     */
    public static String changeOldAdTypeToZH(int oldAdType) {
        switch (oldAdType) {
            case 8:
                return "开屏";
            case 9:
                return "横幅";
            case 2:
            case 3:
            case 4:
                return "原生";
            case 10:
                return "激励视频";
            default:
                return "未知";
        }
    }
}
