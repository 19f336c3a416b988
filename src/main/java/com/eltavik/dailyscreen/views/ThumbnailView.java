package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltavik.dailyscreen.R;

/**
 * The clip frame over the thumbnail strip: a left and a right border (dp10 wide handles joined by
 * dp3 lines) that the finger drags. It reports the left border's start and the right border's far
 * edge while they move, and which border moved when the finger lifts.
 */
public class ThumbnailView extends View {

    public interface OnScrollBorderListener {
        void OnScrollBorder(float left, float right);

        void onScrollStateChange(boolean left, boolean right);
    }

    private final Paint handlePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final float handleWidth;
    private final float lineWidth;
    private float left;
    private float right = -1;
    private int minInterval;
    private int dragging; // 0 none, 1 left, 2 right
    private float lastX;
    private OnScrollBorderListener listener;

    public ThumbnailView(Context context) {
        this(context, null);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = getResources().getDimension(R.dimen.dp10);
        lineWidth = getResources().getDimension(R.dimen.dp3);
        handlePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (right < 0 || right > w) {
            right = w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        canvas.drawRect(0, 0, left, h, shadePaint);
        canvas.drawRect(right, 0, getWidth(), h, shadePaint);
        canvas.drawRect(left, 0, left + handleWidth, h, handlePaint);
        canvas.drawRect(right - handleWidth, 0, right, h, handlePaint);
        canvas.drawRect(left, 0, right, lineWidth, handlePaint);
        canvas.drawRect(left, h - lineWidth, right, h, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - (left + handleWidth / 2));
                float toRight = Math.abs(x - (right - handleWidth / 2));
                if (Math.min(toLeft, toRight) > handleWidth * 3) {
                    return false;
                }
                dragging = toLeft <= toRight ? 1 : 2;
                lastX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBorder(x - lastX);
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0 && listener != null) {
                    listener.onScrollStateChange(dragging == 1, dragging == 2);
                }
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The borders stay inside the view and at least the minimum interval apart (besides the two
     * handles and a line).
     */
    private void moveBorder(float dx) {
        float gap = handleWidth * 2 + lineWidth + minInterval;
        if (dragging == 1) {
            left = Math.max(0, Math.min(left + dx, right - gap));
        } else if (dragging == 2) {
            right = Math.min(getWidth(), Math.max(right + dx, left + gap));
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.OnScrollBorder(left, right);
        }
    }
}
