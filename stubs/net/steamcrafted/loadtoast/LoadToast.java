// Stand-in for LoadToast (not served here): a small text pill over the activity's content that shows while work runs.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Adds a hidden text pill to the activity's content view; show reveals it, and success prefixes a
 * check mark and hides it a second later.
 */
public class LoadToast {

    private final TextView mView;
    private final GradientDrawable mBackground = new GradientDrawable();
    private String mText = "";
    private int mTranslationY;

    public LoadToast(Context context) {
        mView = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (16 * density);
        int padV = (int) (8 * density);
        mView.setPadding(padH, padV, padH, padV);
        mBackground.setColor(Color.WHITE);
        mBackground.setCornerRadius(20 * density);
        mView.setBackground(mBackground);
        mView.setTextColor(Color.BLACK);
        mView.setVisibility(View.GONE);
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        content.addView(mView, params);
    }

    public LoadToast setText(String message) {
        mText = message;
        mView.setText(message);
        return this;
    }

    public LoadToast setTextColor(int color) {
        mView.setTextColor(color);
        return this;
    }

    public LoadToast setBackgroundColor(int color) {
        mBackground.setColor(color);
        return this;
    }

    /**
     * The color is ignored: this stub draws no spinner, unlike LoadToast's colored progress
     * circle.
     */
    public LoadToast setProgressColor(int color) {
        return this;
    }

    public LoadToast setTranslationY(int pixels) {
        mTranslationY = pixels;
        return this;
    }

    public LoadToast show() {
        mView.setText(mText);
        mView.setTranslationY(mTranslationY);
        mView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Marks the work done and hides the pill a moment later.
     */
    public void success() {
        finish("✓ " + mText);
    }

    private void finish(String text) {
        mView.setText(text);
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mView.setVisibility(View.GONE);
            }
        }, 1000);
    }
}
