/*
 * String keys and integer positions shared across the app. The key constants pair with the times,
 * try and try-enable variants of the two recording sharpness levels, and the tab positions run
 * from 0 to 4 with no gaps.
 */
package com.eltavik.dailyscreen;

public class Constants {

    public static final String SEE_TAB_CLICKED = "see_tab_clicked";

    /**
     * The key's string differs from its constant's name, so look it up by this value and not by
     * the name.
     */
    public static final String RECORD_SHARPNESS_SP = "definition";
    //高清录制次数
    public static final String RECORD_SHARPNESS_HD_TIMES = "record_sharpness_HD_times";
    //超清录制次数
    public static final String RECORD_SHARPNESS_ULTRA_HD_TIMES = "record_sharpness_ultra_HD_times";

    //高清每次都试用
    public static final String RECORD_SHARPNESS_HD_TRY = "record_sharpness_HD_try";
    //超清每次都试用
    public static final String RECORD_SHARPNESS_ULTRA_HD_TRY = "record_sharpness_ultra_HD_try";

    //高清是否开启试用
    public static final String RECORD_SHARPNESS_HD_TRY_ENABLE = "record_sharpness_HD_try_enable";
    //超清是否开启试用
    public static final String RECORD_SHARPNESS_ULTRA_HD_TRY_ENABLE = "record_sharpness_ultra_HD_try_enable";
    /**
     * These two values are the plain sharpness identifiers, kept apart from the times, try and
     * try-enable keys above.
     */
    public static final String RECORD_SHARPNESS_HD = "record_sharpness_HD";
    public static final String RECORD_SHARPNESS_ULTRA_HD = "record_sharpness_ultra_HD";


    public static final int TAB_HOME_POS = 0;  //主页tab

    public static final int TAB_VIDEO_POS = 1; //视频tab

    public static final int TAB_VIP_POS = 2; //VIPtab

    /**
     * Sits between the VIP tab and the settings tab.
     */
    public static final int TAB_SEE_POS = 3;

    public static final int TAB_SETTING_POS = 4; //设置tab

}
