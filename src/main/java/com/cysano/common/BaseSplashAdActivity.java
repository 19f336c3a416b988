package com.cysano.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.cysano.adadapter.AdBean;
import com.cysano.adadapter.AdListener;
import com.cysano.common.util.RemoteCommonConfigUtil;

/**
 * The launch screen: its image, the privacy-policy dialog, then the launch ad (type 8), then the
 * target screen. The subclass names the target and the image.
 */
public abstract class BaseSplashAdActivity extends Activity implements AdListener {

    /**
     * How long the screen waits for the first config before it goes on without one.
     */
    private static final int CONFIG_WAIT_MS = 3000;
    private static final int CONFIG_POLL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup adContainer;
    private int waited;
    private boolean jumped;

    public abstract Class getTargetActivity();

    public abstract int getSplashImage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_splash);
        ((ImageView) findViewById(R.id.iv_splash_image)).setImageResource(getSplashImage());
        adContainer = findViewById(R.id.splash_container);
        waitForConfig();
    }

    /**
     * The privacy dialog depends on the stored config, which the application fetches at start.
     */
    private void waitForConfig() {
        if (TextUtils.isEmpty(SPStaticUtils.getString(RemoteCommonConfigUtil.REMOTE_CONFIG)) && waited < CONFIG_WAIT_MS) {
            waited += CONFIG_POLL_MS;
            handler.postDelayed(this::waitForConfig, CONFIG_POLL_MS);
            return;
        }
        RemoteCommonConfigUtil.getInstance().showPrivacyPolicyDialog(this, false, new RemoteCommonConfigUtil.RemoteCommonConfigCallback() {
            @Override
            public void onSure() {
                AdManager.getInstance().showAd(BaseSplashAdActivity.this, adContainer, 8, 0, 1, BaseSplashAdActivity.this);
            }

            @Override
            public void onCancel() {
                // Where refusing is allowed the dialog is gone and the app opens without the ad;
                // otherwise the dialog stays until the user agrees.
                if (!SPStaticUtils.getBoolean(RemoteCommonConfigUtil.IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY, true)) {
                    jumpToTarget();
                }
            }
        });
    }

    private void jumpToTarget() {
        if (jumped || isFinishing()) {
            return;
        }
        jumped = true;
        startActivity(new Intent(this, getTargetActivity()));
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onLoadFailed(int code, String message, AdBean adBean) {
        jumpToTarget();
    }

    @Override
    public void onComplete(AdBean adBean) {
        jumpToTarget();
    }

    @Override
    public void onDismiss(AdBean adBean) {
        jumpToTarget();
    }

    @Override
    public void onTimeOut(AdBean adBean) {
        jumpToTarget();
    }

    @Override
    public void onCloseClick(AdBean adBean) {
        jumpToTarget();
    }
}
