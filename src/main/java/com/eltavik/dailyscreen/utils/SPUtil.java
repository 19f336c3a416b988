package com.eltavik.dailyscreen.utils;

import com.blankj.utilcode.util.SPUtils;

/**
 * The app's stored flags.
 */
public class SPUtil {

    /**
     * Whether the once-price offer has been shown.
     */
    public static void putOncePrice(boolean shown) {
        SPUtils.getInstance().put("oncePrice", shown);
    }
}
