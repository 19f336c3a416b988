package com.eltavik.dailyscreen.views.guideview;

import android.view.LayoutInflater;
import android.view.View;

import com.eltavik.dailyscreen.R;

/**
 * The help page's coach mark text: tap a question to open its answer.
 */
public class SimpleComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layer_help_guide, null);
    }
}
