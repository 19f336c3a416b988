package com.cysano.adadapter.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /**
     * Adds the view to the container, first taking it from any parent it still has.
     */
    public static void addView(ViewGroup container, View view, ViewGroup.LayoutParams params) {
        if (container == null || view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, params);
    }
}
