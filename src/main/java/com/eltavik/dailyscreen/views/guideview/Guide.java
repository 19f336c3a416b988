/*
 * Shows a coach mark built from a GuideBuilder. show measures the target against the activity's
 * decor view, cuts a hole around it in a full-screen MaskView and places each component under the
 * hole. The mask reads the builder's alpha, shape, overlay and touch settings while drawing and
 * handling touches. Only one mask exists at a time, and dismiss removes it and clears the
 * reference, after which show can run again.
 */
package com.eltavik.dailyscreen.views.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A coach mark: a dark mask over the activity with a hole around the target view and the
 * builder's components under it. A touch closes it.
 */
public class Guide {

    private final GuideBuilder builder;
    private boolean shouldCheckLocInWindow = true;
    private MaskView maskView;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    /**
     * Whether the target's place is measured in the window (true) or on the screen (false).
     */
    public void setShouldCheckLocInWindow(boolean set) {
        shouldCheckLocInWindow = set;
    }

    public void show(Activity activity) {
        // Does nothing while a mask is already shown or when no target was set.
        if (maskView != null || builder.targetView == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        int[] target = new int[2];
        int[] origin = new int[2];
        // The target and the decor view are measured the same way, so their difference is the
        // target's place within the decor view in either mode.
        if (shouldCheckLocInWindow) {
            builder.targetView.getLocationInWindow(target);
            content.getLocationInWindow(origin);
        } else {
            builder.targetView.getLocationOnScreen(target);
            content.getLocationOnScreen(origin);
        }
        float pad = builder.padding * density;
        // Worked example: a target at (100, 300), decor at (0, 0), size 200 x 80 and padding 4 dp
        // at density 2 gives pad 8 and a hole of (92, 292, 308, 388).
        RectF hole = new RectF(target[0] - origin[0] - pad, target[1] - origin[1] - pad,
                target[0] - origin[0] + builder.targetView.getWidth() + pad,
                target[1] - origin[1] + builder.targetView.getHeight() + pad);
        maskView = new MaskView(activity, hole, builder.corner * density);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            View view = component.getView(inflater);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every component gets the same margins, so several components overlap at the hole's
            // left edge, 8 dp below it. The left margin stays at 0 or more when the padded hole
            // starts off the left edge.
            params.leftMargin = (int) Math.max(0, hole.left);
            params.topMargin = (int) hole.bottom + (int) (8 * density);
            maskView.addView(view, params);
        }
        content.addView(maskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (maskView != null && maskView.getParent() != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        maskView = null;
    }

    private class MaskView extends FrameLayout {

        private final RectF hole;
        private final float corner;
        private final Paint maskPaint = new Paint();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF hole, float corner) {
            super(context);
            this.hole = hole;
            this.corner = corner;
            // FrameLayout skips onDraw by default, and this turns it on so the mask is painted.
            setWillNotDraw(false);
            // The software layer gives the view its own bitmap, so the CLEAR paint erases the mask
            // to transparent and the activity shows through the hole.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            maskPaint.setColor(Color.argb(builder.alpha, 0, 0, 0));
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (!builder.overlayTarget) {
                if (builder.graphStyle == 1) {
                    canvas.drawCircle(hole.centerX(), hole.centerY(),
                            Math.max(hole.width(), hole.height()) / 2, clearPaint);
                } else {
                    canvas.drawRoundRect(hole, corner, corner, clearPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (builder.outsideTouchable && !hole.contains(event.getX(), event.getY())) {
                dismiss();
                // Outside the hole with outsideTouchable set, the mask closes and returns false,
                // so it does not consume the event.
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            // Otherwise every touch is consumed, including those inside the hole, and the mask
            // closes when the finger lifts.
            return true;
        }
    }
}
