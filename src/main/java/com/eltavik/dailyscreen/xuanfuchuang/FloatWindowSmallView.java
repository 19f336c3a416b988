/*
 * Inflates the small floating window, records its size for the window manager and turns touches
 * into either a drag of the overlay window or a click that opens the panel. Dragging writes into
 * the WindowManager.LayoutParams handed over by setParams, which MyWindowManager shares and
 * applies through updateSmallWindow. setParams must come before the first touch.
 */
package com.eltavik.dailyscreen.xuanfuchuang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;

/**
 * The small floating window: shows the recorded time, follows the finger when dragged and opens
 * the panel when tapped.
 */
public class FloatWindowSmallView extends LinearLayout {

    public static int viewWidth;

    public static int viewHeight;

    public TextView tv_time;

    private WindowManager.LayoutParams mParams;

    private float downRawX, downRawY;
    private int downX, downY;
    private boolean dragged;

    public FloatWindowSmallView(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        View view = findViewById(R.id.small_window_layout);
        // The inner layout's width and height go into statics that MyWindowManager uses as the
        // window size.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        tv_time = (TextView) findViewById(R.id.tv_time);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWindowManager.createBigWindow(context);
            }
        });
    }

    void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the window itself moves under the
                // finger, which would shift view-local ones.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = mParams.x;
                downY = mParams.y;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once past the touch slop, the gesture stays a drag. Worked example: a down at
                // raw x 500 with window x 900, then a move to 460, gives dx -40, so x becomes 860.
                if (dragged || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragged = true;
                    mParams.x = downX + (int) dx;
                    mParams.y = downY + (int) dy;
                    MyWindowManager.updateSmallWindow(getContext());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A gesture that never passed the slop counts as a tap and fires the click
                    // listener.
                    performClick();
                }
                break;
        }
        return true;
    }
}
