/*
 * Shows the camera bubble as an overlay window of 120 by 160 dp in the top-left corner. The
 * CamerWindow is added when the service is created and removed when it is destroyed. The service
 * is only ever started, never bound.
 */
package com.eltavik.dailyscreen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;

import com.eltavik.dailyscreen.views.CamerWindow;
import com.eltavik.dailyscreen.xuanfuchuang.MyWindowManager;

/**
 * The camera bubble: while started, a window over other apps shows the front camera's preview
 * (CamerWindow). It needs the overlay permission.
 */
public class CamerViewService extends Service {

    private WindowManager windowManager;
    private CamerWindow camerWindow;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = MyWindowManager.overlayType();
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside the bubble reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // At density 2 this gives 240 by 320 px; the float result is truncated by the cast.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        camerWindow = new CamerWindow(getApplicationContext());
        windowManager.addView(camerWindow, params);
    }

    @Override
    public void onDestroy() {
        // The view is removed only if it was added, and it is cleared so the removal happens once.
        if (camerWindow != null) {
            windowManager.removeView(camerWindow);
            camerWindow = null;
        }
        super.onDestroy();
    }
}
