/*
 * Static screen that shows the activity_touch layout with a back image that closes it, while every
 * BaseActivity ad hook returns an empty value.
 */
package com.eltavik.dailyscreen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cysano.common.BaseActivity;
import com.eltavik.dailyscreen.R;

public class TouchActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is set before the layout is inflated.
        setScreenOrientation();
        setContentView(R.layout.activity_touch);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * This screen gives no banner or native container, no ad types and index 0 for every ad
     * position.
     */
    @Override
    public RelativeLayout getBannerView() {
        return null;
    }

    @Override
    public ViewGroup getNativeView() {
        return null;
    }

    @Override
    public String[] getAdType() {
        return new String[0];
    }

    @Override
    public int getNativePositionIndex() {
        return 0;
    }

    @Override
    public int getBannerPositionIndex() {
        return 0;
    }

    @Override
    public int getRewardVideoPositionIndex() {
        return 0;
    }

}
