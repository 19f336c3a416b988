/*
 * Opens the video at the "fileUrl" intent extra in a PLVideoTextureView and starts playback as
 * soon as the view is set up; onDestroy stops playback and drops the view.
 */
package com.eltavik.dailyscreen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.R;

import iknow.android.utils.BaseUtils;

public class VideoCutActivity extends AppCompatActivity{
    PLVideoTextureView mVideoView;
    String filePath;
    int videoid=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With pan mode, the window shifts instead of resizing when a soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        BaseUtils.init(this);
        setContentView(R.layout.activity_cut_video);

        initUI();

    }

    private void initUI(){

        filePath=getIntent().getStringExtra("fileUrl");
        // Defaults to 0 when the launching intent carries no "videoid" extra.
        videoid=getIntent().getIntExtra("videoid",0);
        mVideoView = (PLVideoTextureView) findViewById(R.id.video_loader);
        mVideoView.setVideoPath(filePath);
        mVideoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                onVideoPrepared();
            }
        });
        // start is called right after the path is set, without waiting for the prepared callback.
        mVideoView.start();
    }

    private void onVideoPrepared() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped after super.onDestroy, and the field is then set to null.
        mVideoView.stopPlayback();
        mVideoView.destroyDrawingCache();
        mVideoView = null;
    }
}
