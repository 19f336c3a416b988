/*
 * Draws and drags a trimming range over a strip. The two thumb offsets in thumbValues drive both
 * onDraw and onTouchEvent, and each change is reported to the registered listeners.
 * initThumbForRangeSeekBar must run before the first drag, because it sets the right limit and the
 * widest span that the move clamps read. With both still 0, a dragged start thumb is pinned to the
 * end thumb. setThumbValue places a thumb from code, initMaxWidth can then narrow the allowed
 * span, and setStartEndTime only changes the two labels.
 */
package com.eltavik.dailyscreen.views.caijianview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.eltavik.dailyscreen.caijianview.OnRangeSeekBarListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Two thumbs over the thumbnail strip: thumb 0 marks the start, thumb 1 the end. A thumb's value
 * is its pixel offset from the strip start, from 0 to the range set by initThumbForRangeSeekBar.
 * The start and end times are written above the thumbs.
 */
public class RangeSeekBarView extends View {

    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final float[] thumbValues = new float[2];
    private final Paint thumbPaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private long pixelRangeMax;
    private float maxWidth;
    private long startTime, endTime;
    /**
     * Index of the thumb being dragged, or -1 between gestures, so a move with no down before it
     * is ignored.
     */
    private int current = -1;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        thumbPaint.setColor(0xFFFFC107);
        shadePaint.setColor(0x99000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void initThumbForRangeSeekBar(long duration, long pixelRangeMax) {
        this.pixelRangeMax = pixelRangeMax;
        maxWidth = pixelRangeMax;
    }

    public void setThumbValue(int index, float value) {
        thumbValues[index] = value;
        for (OnRangeSeekBarListener listener : listeners) {
            // Placement from code is reported through onCreate, not onSeek, so listeners can tell
            // it apart from a drag.
            listener.onCreate(this, index, value);
        }
        invalidate();
    }

    /**
     * The current span of the thumbs becomes the widest they may be apart.
     */
    public void initMaxWidth() {
        maxWidth = thumbValues[1] - thumbValues[0];
    }

    public void setStartEndTime(long start, long end) {
        startTime = start;
        endTime = end;
        invalidate();
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        // The band above top holds the time labels, whose baseline sits at the text size, so the
        // thumbs and shade start 4 px under it.
        float top = textPaint.getTextSize() + 4;
        canvas.drawRect(0, top, thumbValues[0], h, shadePaint);
        canvas.drawRect(thumbValues[1], top, getWidth(), h, shadePaint);
        // Thumb 0 is drawn to the right of its offset and thumb 1 to the left of its offset, so
        // both bars stay inside the chosen range.
        canvas.drawRect(thumbValues[0], top, thumbValues[0] + thumbWidth, h, thumbPaint);
        canvas.drawRect(thumbValues[1] - thumbWidth, top, thumbValues[1], h, thumbPaint);
        canvas.drawText(format(startTime), thumbValues[0], textPaint.getTextSize(), textPaint);
        String end = format(endTime);
        // The end label ends at the end thumb but is never drawn left of x 0.
        canvas.drawText(end, Math.max(0, thumbValues[1] - textPaint.measureText(end)), textPaint.getTextSize(), textPaint);
    }

    private static String format(long ms) {
        // Minutes are not wrapped at 60, so 3723000 ms gives "62:03".
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken, and at equal distance thumb 0 wins.
                current = Math.abs(x - thumbValues[0]) <= Math.abs(x - thumbValues[1]) ? 0 : 1;
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStart(this, current, thumbValues[current]);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current < 0) {
                    return true;
                }
                float value;
                if (current == 0) {
                    // The start stays at least two thumb widths before the end and no more than
                    // maxWidth before it. With 8 dp at density 2 (16 px), end 500 and maxWidth
                    // 300, a finger at 100 gives min(100, 468) = 100, then max(100, 200) = 200.
                    value = Math.max(0, Math.min(x, thumbValues[1] - thumbWidth * 2));
                    value = Math.max(value, thumbValues[1] - maxWidth);
                } else {
                    // This mirrors the start case: the end stays at least two thumb widths after
                    // the start, at most pixelRangeMax, and no more than maxWidth past the start.
                    value = Math.min(pixelRangeMax, Math.max(x, thumbValues[0] + thumbWidth * 2));
                    value = Math.min(value, thumbValues[0] + maxWidth);
                }
                thumbValues[current] = value;
                invalidate();
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeek(this, current, value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current >= 0) {
                    for (OnRangeSeekBarListener listener : listeners) {
                        listener.onSeekStop(this, current, thumbValues[current]);
                    }
                }
                // Reset so that stray moves after the gesture do nothing.
                current = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
