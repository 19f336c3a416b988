/*
 * Started service that shows a small overlay window while it lives. onCreate inflates the layout
 * and adds it to the window manager, and onDestroy removes that same view.
 */
package com.eltavik.dailyscreen.WaterMask;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.eltavik.dailyscreen.R;

public class WaterMaskService extends Service {

    WindowManager wm;
    FrameLayout water_mask_layout;  //水印layout
    WindowManager.LayoutParams params;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service works only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initWaterMask();
    }

    private void initWaterMask() {
        params = new WindowManager.LayoutParams();
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // This system alert window type needs overlay permission, or addView fails.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        // The overlay never takes focus, and touches outside its bounds go to the windows behind
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With right-top gravity, x and y are offsets from the right and top edges.
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.x = 100;
        params.y = 100;
        // Converts 50 dp to pixels. At density 2.0 this gives 100 px.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        water_mask_layout = (FrameLayout) LayoutInflater.from(getApplication()).inflate(R.layout.water_mask_layout, null);

        wm.addView(water_mask_layout, params);
    }

    @Override
    public void onDestroy() {
        // Skips removal when the view was never created.
        if(water_mask_layout != null)
            wm.removeView(water_mask_layout);
        super.onDestroy();
    }
}
