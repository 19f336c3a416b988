/*
 * Splash screen built on BaseSplashAdActivity that shows the launch image and names MainActivity
 * as the screen that follows.
 */
package com.eltavik.dailyscreen.activity;

import com.cysano.common.BaseSplashAdActivity;
import com.eltavik.dailyscreen.R;

public class SplashAdActivity extends BaseSplashAdActivity {

    @Override
    public Class getTargetActivity() {
        return MainActivity.class;
    }

    @Override
    public int getSplashImage() {
        return R.drawable.launch_image;
    }

}
