package com.eltavik.dailyscreen.views.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view a coach mark shows next to its target.
 */
public interface Component {

    /**
     * The view, placed under the highlighted target.
     */
    View getView(LayoutInflater inflater);
}
