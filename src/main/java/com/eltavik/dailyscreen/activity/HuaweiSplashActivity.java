/*
 * Shows a fixed layout for 1.5 seconds, then opens MainActivity and finishes, posting the delayed
 * jump through a static Handler.
 */
package com.eltavik.dailyscreen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.eltavik.dailyscreen.R;

public class HuaweiSplashActivity extends Activity {

    /**
     * The Handler is static and shared by every instance, so each instance removes its own
     * runnable in onDestroy.
     */
    private static Handler jumpHandler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huawei);
        jumpHandler.postDelayed(jumpRunnable, 1500);


    }

    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(HuaweiSplashActivity.this,MainActivity.class));
            finish();
        }
    };

    /**
     * 结束时移除尚未执行的跳转 runnable
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        jumpHandler.removeCallbacks(jumpRunnable);
    }
}
