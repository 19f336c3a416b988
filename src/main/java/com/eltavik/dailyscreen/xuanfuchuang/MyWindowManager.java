/*
 * Keeps at most one small window and one panel as static instances, and adds, moves, shows and
 * removes them through the application's WindowManager. The small window's LayoutParams are kept
 * here and shared with the view, so its drags change them and updateSmallWindow applies them.
 * Opening the panel hides the small window, but removing the panel does not show it again; that
 * takes smallWindowVisible. WindowUtils.isShow follows whether the small window is meant to show.
 */
package com.eltavik.dailyscreen.xuanfuchuang;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.eltavik.dailyscreen.utils.WindowUtils;

/**
 * Adds and removes the floating windows over other apps: the small window with the recorded time
 * and the big panel its tap opens. While the panel shows, the small window is hidden.
 */
public class MyWindowManager {

    public static FloatWindowSmallView smallWindow;

    private static WindowManager.LayoutParams smallWindowParams;

    private static FloatWindowBigView bigWindow;

    /**
     * The window type for an overlay over other apps on this API level.
     */
    public static int overlayType() {
        // From Android O on, windows over other apps must use TYPE_APPLICATION_OVERLAY, while
        // TYPE_PHONE serves older levels.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    public static void createSmallWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        if (smallWindow == null) {
            // The application context lets the window outlive the activity that asked for it. The
            // view's constructor also fills viewWidth and viewHeight, which must happen before
            // they are read below.
            smallWindow = new FloatWindowSmallView(context.getApplicationContext());
            smallWindowParams = new WindowManager.LayoutParams();
            smallWindowParams.type = overlayType();
            smallWindowParams.format = PixelFormat.RGBA_8888;
            // NOT_TOUCH_MODAL lets touches outside the small window reach the apps behind it, and
            // NOT_FOCUSABLE keeps key input away from it.
            smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // With left-top gravity, x and y are plain offsets from the screen's top-left corner.
            smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
            smallWindowParams.width = FloatWindowSmallView.viewWidth;
            smallWindowParams.height = FloatWindowSmallView.viewHeight;
            // The window starts at the right edge, halfway down. On a 1080 x 1920 screen with a
            // 200 px wide view, x = 880 and y = 960.
            smallWindowParams.x = context.getResources().getDisplayMetrics().widthPixels - FloatWindowSmallView.viewWidth;
            smallWindowParams.y = context.getResources().getDisplayMetrics().heightPixels / 2;
            // The same params object goes to the view, so its drags move this window.
            smallWindow.setParams(smallWindowParams);
            windowManager.addView(smallWindow, smallWindowParams);
        }
        // Set even when the window already existed, so repeated calls are harmless.
        WindowUtils.isShow = true;
    }

    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            getWindowManager(context).removeView(smallWindow);
            smallWindow = null;
        }
        WindowUtils.isShow = false;
    }

    /**
     * Opens the panel in the middle of the screen and hides the small window.
     */
    public static void createBigWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        if (bigWindow == null) {
            bigWindow = new FloatWindowBigView(context.getApplicationContext());
            WindowManager.LayoutParams bigWindowParams = new WindowManager.LayoutParams();
            bigWindowParams.type = overlayType();
            bigWindowParams.format = PixelFormat.RGBA_8888;
            bigWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
            bigWindowParams.width = FloatWindowBigView.viewWidth;
            bigWindowParams.height = FloatWindowBigView.viewHeight;
            // The panel is centered: with a 1080 px screen and an 800 px panel, x = 140.
            bigWindowParams.x = (context.getResources().getDisplayMetrics().widthPixels - FloatWindowBigView.viewWidth) / 2;
            bigWindowParams.y = (context.getResources().getDisplayMetrics().heightPixels - FloatWindowBigView.viewHeight) / 2;
            windowManager.addView(bigWindow, bigWindowParams);
        }
        if (smallWindow != null) {
            smallWindow.setVisibility(View.GONE);
        }
    }

    public static void removeBigWindow(Context context) {
        if (bigWindow != null) {
            // Removes only the panel, and the small window stays hidden until smallWindowVisible
            // is called.
            getWindowManager(context).removeView(bigWindow);
            bigWindow = null;
        }
    }

    /**
     * Shows the small window again after the panel closed.
     */
    public static void smallWindowVisible() {
        if (smallWindow != null) {
            smallWindow.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isBigWindowShowing() {
        return bigWindow != null;
    }

    static void updateSmallWindow(Context context) {
        if (smallWindow != null) {
            // Reapplies smallWindowParams, which the view's drag has just changed.
            getWindowManager(context).updateViewLayout(smallWindow, smallWindowParams);
        }
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
