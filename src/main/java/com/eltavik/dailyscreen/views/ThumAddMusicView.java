/*
 * Draws a trim bar with two draggable handles, rectF on the left and rectF2 on the right. Each is
 * rectWidth wide and full height and is drawn with one bitmap, with a translucent fill and orange
 * top and bottom lines between them. Each move, whether from touch, updateLeft, updateRigth,
 * updateEndScrollX or offsets queued by setInitView, is clamped so the left handle stays at or
 * after 0, the right one stays at or before mWidth, and rectF2.right stays at least minPx past
 * rectF.left. Drags report to an OnScrollBorderListener on down, on each move and on release.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltavik.dailyscreen.R;

/**
 * 插入音乐
 */
public class ThumAddMusicView extends View {

    private Paint mPaint;
    /**
     * Right limit for the right handle. It stays 0 until the first onLayout sets it to maxWidth
     * minus dp20, and that zero check makes the setup run only once.
     */
    private float mWidth;

    private int mHeight;
    private float downX;
    private int scrollX;
    private boolean initView = false;
    /**
     * Queued by setInitView: how far the next onLayout moves the right handle left. A value of -1
     * or 0 leaves the handle at the right edge.
     */
    private int endScrollX = -1;
    private boolean isScrollLeft;

    private boolean isScrollRight;
    private boolean isScrollChange;
    private RectF rectF;
    private RectF rectF2;
    private int rectWidth;
    /**
     * Smallest allowed distance from rectF.left to rectF2.right, covering both handle widths plus
     * any interval from setMinInterval.
     */
    private int minPx;

    private OnScrollBorderListener onScrollBorderListener;
    /**
     * When true, drags only report to the listener, and the handles move through updateLeft and
     * updateRigth instead.
     */
    private boolean update = false;

    /**
     * Only stores the offsets; they take effect at the next onLayout, which then clears the flag.
     */
    public void setInitView(boolean initView, int scrollX, int endScrollX) {
        this.initView = initView;
        this.scrollX = scrollX;
        this.endScrollX = endScrollX;
    }

    private Bitmap bitmap;

    private int maxWidth;

    public int getMaxWidth() {
        return maxWidth;
    }

    public ThumAddMusicView(Context context, int maxWidth) {
        super(context);
        this.maxWidth = maxWidth;
        init();
    }

    public ThumAddMusicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThumAddMusicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        int px = (int) getResources().getDimension(R.dimen.dp5);
        mPaint.setStrokeWidth(px);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_thumbnail);

        rectWidth = (int) getResources().getDimension(R.dimen.dp10);
        int leftWidht = rectWidth;
        int rightWidth = rectWidth + (int) getResources().getDimension(R.dimen.dp3);
        // The default minimum is just the two handle widths, with the right one dp3 wider, so the
        // handles can touch but not overlap; for example, 30 and 39 px give 69.
        minPx = leftWidht + rightWidth;
    }

    /**
     * Adds minInterval to the handle widths; for example, 69 px of handles and an interval of 200
     * give 269. An interval over mWidth is replaced by mWidth, but that cap is skipped before
     * layout while mWidth is still 0.
     */
    public void setMinInterval(int minInterval) {
        int leftWidht = rectWidth;
        int rightWidth = rectWidth + (int) getResources().getDimension(R.dimen.dp3);
        if (mWidth > 0 && minInterval > mWidth) {//最小限制设置的值 大于了 本身最大值
            minPx = (int) mWidth + leftWidht + rightWidth;
        } else {
            minPx = leftWidht + rightWidth + minInterval;
        }
    }

    public void setOnScrollBorderListener(OnScrollBorderListener onScrollBorderListener) {
        this.onScrollBorderListener = onScrollBorderListener;
    }

    /**
     * rectF and rectF2 exist only after the first onLayout, so this getter and the update methods
     * need layout to have run.
     */
    public float getLeftInterval() {
        return rectF.left;
    }

    public float getRightInterval() {
        return rectF2.right;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mWidth == 0) {
            mWidth = maxWidth - getResources().getDimension(R.dimen.dp20);
            mHeight = getHeight();
            rectF = new RectF();
            rectF.left = 0;
            rectF.top = 0;
            rectF.right = rectWidth;
            rectF.bottom = mHeight;

            rectF2 = new RectF();
            rectF2.left = mWidth - rectWidth;
            rectF2.top = 0;
            rectF2.right = mWidth;
            rectF2.bottom = mHeight;
        }

        if (initView) {
            initView = false;
            // Same clamps as a drag: with mWidth 600 and minPx 69, a scrollX of 580 puts the left
            // handle at 600 - 69 = 531.
            rectF.left += scrollX;
            rectF.right += scrollX;

            if (rectF.left < 0) {
                rectF.left = 0;
                rectF.right = rectWidth;
            }

            //重叠
            if (rectF.left > rectF2.right - minPx) {
                rectF.left = rectF2.right - minPx;
                rectF.right = rectF.left + rectWidth;
            }

            if (endScrollX > 0) {
                rectF2.left -= endScrollX;
                rectF2.right -= endScrollX;
                if (rectF2.right > mWidth) {
                    rectF2.right = mWidth;
                    rectF2.left = rectF2.right - rectWidth;
                }

                if (rectF2.right < rectF.left + minPx) {
                    rectF2.right = rectF.left + minPx;
                    rectF2.left = rectF2.right - rectWidth;
                }

            }

            invalidate();
        }
    }
    /**
     * A positive value moves the right handle left from where it is now, so repeated calls add up;
     * zero or less puts the handle back at the right edge.
     */
    public void updateEndScrollX(int endScrollX) {
        if (endScrollX > 0) {
            rectF2.left -= endScrollX;
            rectF2.right -= endScrollX;
            if (rectF2.right > mWidth) {
                rectF2.right = mWidth;
                rectF2.left = rectF2.right - rectWidth;
            }

            if (rectF2.right < rectF.left + minPx) {
                rectF2.right = rectF.left + minPx;
                rectF2.left = rectF2.right - rectWidth;
            }

        }else{
            rectF2.right = mWidth;
            rectF2.left = rectF2.right - rectWidth;
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        move(event);
        // The gesture is claimed only when a handle was hit on ACTION_DOWN. A touch elsewhere
        // returns false, and Android then sends the view no more events from that gesture.
        return isScrollLeft || isScrollRight;
    }

    private boolean move(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // The left handle's hit zone reaches half a handle width beyond each side, and the
                // right handle's zone, below, reaches a full width. Both can match when the
                // handles are close, and the left one then wins in ACTION_MOVE.
                if (downX > rectF.left - (rectWidth / 2) && downX < rectF.right + (rectWidth / 2)) {
                    isScrollLeft = true;
                    if (onScrollBorderListener != null) {
                        onScrollBorderListener.OnScrollDown(true, false);
                    }
                }

                if (downX > rectF2.left - rectWidth && downX < rectF2.right + rectWidth) {
                    isScrollRight = true;

                    if (onScrollBorderListener != null) {
                        onScrollBorderListener.OnScrollDown(false, true);
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                // movePx is the step since the previous event because downX is advanced at the
                // end: a down at 100 followed by moves to 112 and 115 gives 12, then 3.
                float movePx = moveX - downX;

                // In update mode the drag only reports, with -1 as movePx, and returns before
                // downX, the handles or isScrollChange change.
                if (update) {
                    if (onScrollBorderListener != null) {
                        onScrollBorderListener.OnScrollBorder(isScrollLeft, isScrollRight, rectF.left, rectF2.right, -1);
                    }
                    return true;
                }

                if (isScrollLeft) {
                    rectF.left += movePx;
                    rectF.right += movePx;

                    // Clamps to the left edge first, then keeps minPx from the right handle; if
                    // both apply, the second check wins.
                    if (rectF.left < 0) {
                        rectF.left = 0;
                        rectF.right = rectWidth;
                    }

                    //重叠
                    if (rectF.left > rectF2.right - minPx) {
                        rectF.left = rectF2.right - minPx;
                        rectF.right = rectF.left + rectWidth;
                    }
                    isScrollChange = true;
                    invalidate();
                } else if (isScrollRight) {
                    rectF2.left += movePx;
                    rectF2.right += movePx;
                    if (rectF2.right > mWidth) {
                        rectF2.right = mWidth;
                        rectF2.left = rectF2.right - rectWidth;
                    }

                    if (rectF2.right < rectF.left + minPx) {
                        rectF2.right = rectF.left + minPx;
                        rectF2.left = rectF2.right - rectWidth;
                    }
                    isScrollChange = true;
                    invalidate();

                }

                if (onScrollBorderListener != null) {
                    onScrollBorderListener.OnScrollBorder(isScrollLeft, isScrollRight, rectF.left, rectF2.right, movePx);
                }
                downX = moveX;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;

                // The final positions are reported only if a handle actually moved during the
                // gesture; the flags are then reset for the next one.
                if (isScrollChange) {
                    if (onScrollBorderListener != null)
                        onScrollBorderListener.onScrollStateChange(isScrollLeft, isScrollRight, rectF.left, rectF2.right);
                }
                isScrollLeft = false;
                isScrollRight = false;
                isScrollChange = false;
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill starts 10 px inside the left handle's left edge and stops at the right handle's
        // left edge.
        int margin = 10;//遮罩左侧偏移
        mPaint.setColor(Color.parseColor("#99000000"));
        RectF rF = new RectF();
        rF.left = (int) rectF.left + margin;
        rF.top = 0;
        rF.right = (int) rectF2.left;
        rF.bottom = mHeight;

        canvas.drawRect(rF, mPaint);


        mPaint.setColor(Color.parseColor("#ef9051"));

        Rect mRect = new Rect();
        mRect.left = (int) rectF.left;
        mRect.top = (int) rectF.top;
        mRect.right = (int) rectF.right;
        mRect.bottom = (int) rectF.bottom;


        Rect mRect2 = new Rect();
        mRect2.left = (int) rectF2.left;
        mRect2.top = (int) rectF2.top;
        mRect2.right = (int) rectF2.right;
        mRect2.bottom = (int) rectF2.bottom;

        // Top and bottom lines span from the left handle's outer edge to the right handle's outer
        // edge, using the dp5 stroke width.
        canvas.drawLine(rectF.left, 0f, rectF2.right, 0f, mPaint);
        canvas.drawLine(rectF.left, mHeight, rectF2.right, mHeight, mPaint);


        canvas.drawBitmap(bitmap, null, rectF, mPaint);
        canvas.drawBitmap(bitmap, null, rectF2, mPaint);

    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public float getRectF_Left() {
        return rectF.left;
    }

    public float getRectF2_Right() {
        return rectF2.right;
    }

    public interface OnScrollBorderListener {

        void OnScrollBorder(boolean isScrollLeft, boolean isScrollRight, float left, float right, float movePx);

        void onScrollStateChange(boolean isScrollLeft, boolean isScrollRight, float left, float right);

        void OnScrollDown(boolean isScrollLeft, boolean isScrollRight);
    }

    //动态改变左边的偏移位置
    public void updateLeft(int movePx) {
        // Ignored unless update is set; applies the same clamps as a left-handle drag.
        if (update) {
            rectF.left += movePx;
            rectF.right += movePx;
            if (rectF.left < 0) {
                rectF.left = 0;
                rectF.right = rectWidth;
            }
            //重叠
            if (rectF.left > rectF2.right - minPx) {
                rectF.left = rectF2.right - minPx;
                rectF.right = rectF.left + rectWidth;
            }
            invalidate();
        }

    }

    //动态改变右边的偏移位置
    public void updateRigth(int movePx) {
        // Ignored unless update is set; applies the same clamps as a right-handle drag.
        if (update) {
            rectF2.left += movePx;
            rectF2.right += movePx;
            if (rectF2.right > mWidth) {
                rectF2.right = mWidth;
                rectF2.left = rectF2.right - rectWidth;
            }
            if (rectF2.right < rectF.left + minPx) {
                rectF2.right = rectF.left + minPx;
                rectF2.left = rectF2.right - rectWidth;
            }

            invalidate();
        }

    }

}
