/*
 * Sets up the app once per process: it records itself as the shared context, starts the utility,
 * messaging, VIP and pay libraries, points the account client at the server URL, copies strings
 * into the shared common config and the screen size holders, then asks for the remote config. The
 * ad SDK starts at once only when an earlier run stored a config. The application passes itself to
 * the remote config fetch, and its initAdSdk is the ApplicationListener hook that starts the ads.
 */
package com.eltavik.dailyscreen;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;
import com.cysano.common.AdManager;
import com.cysano.common.ApplicationListener;
import com.cysano.common.CommonConfig;
import com.cysano.common.util.RemoteCommonConfigUtil;
import com.cysano.httputil.BaseUtil;
import com.cysano.paycommon.PayCommonConfig;
import com.eltavik.dailyscreen.activity.ThisVipActivity;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;

import cn.jpush.im.android.api.JMessageClient;

/**
 * The application: fills the common config and the screen size, fetches the remote config (the
 * shipped asset stands in when the server cannot be reached) and starts the ad platforms.
 */
public class DemoApplication extends Application implements ApplicationListener {

    public static final String REMOTE_CONFIG_ASSET = "remote_config.json";

    public static DemoApplication sharedApplication;

    public static Context getContext() {
        return sharedApplication;
    }

    public static DemoApplication getSharedApplication() {
        return sharedApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that library init and any getContext call made during startup already find
        // the instance; before onCreate both getters return null.
        sharedApplication = this;
        Utils.init(this);
        JMessageClient.init(this);
        VipUtilsNew.init(this);
        BaseUtil.baseUrl = getString(R.string.account_server_url);
        PayCommonConfig.vipClass = ThisVipActivity.class;

        CommonConfig config = CommonConfig.sharedCommonConfig;
        config.appName = getString(R.string.app_name);
        config.market = getString(R.string.market);
        config.mPolicyUrl_cn = getString(R.string.policy_url_cn);
        config.mPolicyUrl_en = getString(R.string.policy_url_en);
        config.mProtocol_cn = getString(R.string.protocol_url_cn);
        config.mProtocol_en = getString(R.string.protocol_url_en);

        // Read once at startup, so the sizes are in the orientation the app launched in; nothing
        // here updates them on rotation.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ScreenSizeUtils.screenWidth = metrics.widthPixels;
        ScreenSizeUtils.screenHeight = metrics.heightPixels;
        ScreenSizeUtils.width = metrics.widthPixels;

        // The ads start now when a config is stored already; otherwise once the first one arrives.
        if (!TextUtils.isEmpty(SPStaticUtils.getString(RemoteCommonConfigUtil.REMOTE_CONFIG))) {
            initAdSdk();
        }
        // Runs after the check above, so that check sees only a config saved by an earlier launch.
        RemoteCommonConfigUtil.getInstance().getRemoteCommonConfig(this, getString(R.string.remote_config_url), getAssets(), REMOTE_CONFIG_ASSET);
    }

    @Override
    public void initAdSdk() {
        AdManager.getInstance().initAdSdk(this);
    }
}
