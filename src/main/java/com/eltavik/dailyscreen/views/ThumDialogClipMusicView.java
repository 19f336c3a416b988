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
 * The music trim strip: a left and a right border (dp10 handles joined by lines) that the finger
 * drags. The track is the width less both handles and dp3: the left border's offset on it is
 * leftXView, and rightXView is the right border's far edge, dp20 + dp3 past the track's start.
 */
public class ThumDialogClipMusicView extends View {

    public interface OnScrollBorderListener {
        void OnScrollBorder(boolean leftStatus, boolean rightStatus, float leftXView, float rightXView);

        void onScrollStateChange(boolean leftStatus, boolean rightStatus);
    }

    private final Paint handlePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final float handleWidth;
    private final float lineWidth;
    private float left;
    private float right = -1;
    private float endOffset;
    private int minInterval;
    private int dragging; // 0 none, 1 left, 2 right
    private float lastX;
    private OnScrollBorderListener listener;

    public ThumDialogClipMusicView(Context context) {
        this(context, null);
    }

    public ThumDialogClipMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = getResources().getDimension(R.dimen.dp10);
        lineWidth = getResources().getDimension(R.dimen.dp3);
        handlePaint.setColor(Color.parseColor("#ef9051"));
        shadePaint.setColor(0x99000000);
    }

    public float getmWidth() {
        return getWidth();
    }

    public void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        this.listener = listener;
    }

    /**
     * Places the left border leftXView from the start and the right one rightOffset from the end.
     */
    public void setInitView(float leftXView, float rightOffset) {
        left = leftXView;
        endOffset = rightOffset;
        right = getWidth() - rightOffset;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        right = w - endOffset;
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
     * The borders stay inside the view, at least the minimum interval apart besides the two
     * handles and dp3.
     */
    private void moveBorder(float dx) {
        float gap = handleWidth * 2 + lineWidth + minInterval;
        if (dragging == 1) {
            left = Math.max(0, Math.min(left + dx, right - gap));
        } else if (dragging == 2) {
            right = Math.min(getWidth(), Math.max(right + dx, left + gap));
            endOffset = getWidth() - right;
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.OnScrollBorder(dragging == 1, dragging == 2, left, right);
        }
    }
}
