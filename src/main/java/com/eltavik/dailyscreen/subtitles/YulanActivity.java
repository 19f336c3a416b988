/*
 * An activity that, after the BaseActivity setup, only shows the yulanactivity layout as its
 * content.
 */
package com.eltavik.dailyscreen.subtitles;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cysano.common.base.BaseActivity;
import com.eltavik.dailyscreen.R;

public class YulanActivity  extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yulanactivity);
    }
}
