/*
 * Splash screen that shows one of five bundled images and counts down six seconds before opening
 * MainActivity. Tapping the countdown button skips straight to MainActivity. Tapping the image
 * stops the timer and opens EventAdAvtivity with type 1 for a result, and any result that returns
 * with request code 1 leads on to MainActivity. Each exit path cancels the timer through
 * cencelCountDownTIme, so onFinish cannot open MainActivity a second time.
 */
package com.eltavik.dailyscreen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltavik.dailyscreen.R;

import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 开机广告界面
 */

public class FastActivity extends Activity implements View.OnClickListener {

    ImageView ivSplash;
    FancyButton fbtCountDownTime;

    private static FastActivity fastActivity;
    public static Activity getFastActivity() {
        return fastActivity;
    }

    private CountDownTimer mTimer;
    private int count;
    private String Image_url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast);

        ivSplash = (ImageView) findViewById(R.id.iv_splash);
        fbtCountDownTime = (FancyButton) findViewById(R.id.fbt_count_down_time);


        initSplashImage();
        initCountDownTimer();

        findViewById(R.id.iv_splash).setOnClickListener(this);
        findViewById(R.id.fbt_count_down_time).setOnClickListener(this);

    }

    /** 加载本地开机广告图片*/
    private void initSplashImage(){
        // nextInt(5) yields 0 to 4, one case per drawable, so every drawn value loads an image.
        count = new Random().nextInt(5);
        switch (count){
            case 0:
                Glide.with(this).load(R.drawable.splash_1).into(ivSplash);
                break;
            case 1:
                Glide.with(this).load(R.drawable.splash_2).into(ivSplash);
                break;
            case 2:
                Glide.with(this).load(R.drawable.splash_3).into(ivSplash);
                break;
            case 3:
                Glide.with(this).load(R.drawable.splash_4).into(ivSplash);
                break;
            case 4:
                Glide.with(this).load(R.drawable.splash_5).into(ivSplash);
                break;
        }
    }


    /** 倒计时 */
    private void initCountDownTimer(){
        // The timer runs for 6,000 ms in total and ticks every 1,000 ms.
        mTimer = new CountDownTimer(6 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks can still arrive while the activity is closing, so the label update is
                // skipped then.
                if (isFinishing()) {
                    return;
                }
                // Integer division truncates the remaining time, for example 4,987 ms left shows
                // "4 跳过".
                int i = (int) (millisUntilFinished / 1000);
                fbtCountDownTime.setText(i+" 跳过");
            }

            @Override
            public void onFinish() {
                // 倒计时完毕时被调用
                startActivity(new Intent(FastActivity.this,MainActivity.class));
                finish();
            }
        };
        mTimer.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored; coming back from the ad page with request code 1
        // is enough to move on.
        if(requestCode==1){
            jumpMianActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cencelCountDownTIme();
    }

    /** 跳转到首页*/
    public void jumpMianActivity(){
        cencelCountDownTIme();
        startActivity(new Intent(FastActivity.this,MainActivity.class));
        finish();
    }

    /** 取消定时器*/
    public void cencelCountDownTIme(){
        // The null check makes repeated calls harmless, as when jumpMianActivity runs and
        // onDestroy follows.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Disabling the tapped view stops a second tap from opening the next screen twice.
        v.setEnabled(false);
        switch (v.getId()){
            case R.id.iv_splash:
                cencelCountDownTIme();
                Intent intent = new Intent(this,EventAdAvtivity.class);
                intent.putExtra("type",1);
                startActivityForResult(intent,1);
                break;
            case R.id.fbt_count_down_time:
                jumpMianActivity();
                break;
        }
    }
}
