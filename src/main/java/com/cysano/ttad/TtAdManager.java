/*
 * Connects an app's generic ad layer (AdsAdapter, AdBean, AdListener) to the ad SDK for splash,
 * native, banner and reward video ads. initAdSdk configures the SDK and caches a static manager.
 * showAd sends each AdBean to a loader by its type. Each loader creates the shared native handle
 * if needed, builds an AdSlot, requests the ad and passes the SDK callbacks on to the bean's
 * AdListener. Splash and banner views go straight into the bean's ViewGroup, while loaded native
 * and reward ads wait in fields until showVideoAd uses them. Calls must come in this order:
 * initAdSdk, then showAd, then showVideoAd after onLoaded; destroyAd drops the manager, so
 * initAdSdk must run again before the next load.
 */
package com.cysano.ttad;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.cysano.adadapter.AdBean;
import com.cysano.adadapter.AdListener;
import com.cysano.adadapter.AdStatListener;
import com.cysano.adadapter.AdType;
import com.cysano.adadapter.AdsAdapter;
import com.cysano.adadapter.Constans;
import com.lixiangdong.baidumta.AttrMap;
import com.lixiangdong.baidumta.MtaUtils;

import java.util.List;

/**
 * One instance keeps one native handle, reused by all four ad kinds, and one field for the last
 * loaded ad of each held kind. A new load of the same kind replaces the held ad, even if it was
 * never shown.
 */
public class TtAdManager implements WeakHandler.IHandler, AdsAdapter {

    /**
     * Used as the log tag only where the reward loader finds no native handle; every other log
     * line in the class uses the fixed tag adLogger.
     */
    private static final String TAG = TtAdManager.class.getName();
    /**
     * Static, so all instances share it. initAdSdk sets it only while it is null, and any
     * instance's destroyAd clears it for all instances. Every loader needs it to create the native
     * handle.
     */
    private static TTAdManager ttAdManager;

    /**
     * 开屏广告加载超时时间(ms)
     */
    private static final int AD_TIME_OUT = 3000;

    /**
     * TT_Reward
     */
    private TTAdNative mTTAdNative;
    /**
     * Set when a reward ad finishes loading. showVideoAd with type 10 plays it and then clears it,
     * and destroyAd also clears it. A second reward load before a show replaces it.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * TT_Native
     */
    private TTNativeExpressAd mTTAd;
    /**
     * TT_Banner
     */
    private TTNativeExpressAd mTTBannerAd;
    /**
     * One flag shared by the reward download listeners. The first onDownloadActive from any of
     * them suppresses onDownloadStart in the others, until a reward listener's onIdle resets it.
     * Native and banner ads keep a flag of their own, as splash ads do.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * 标记开屏广告是否已返回加载结果
     */
    private boolean mHasLoaded;

    /**
     * Does no setup. Loads only work after initAdSdk has filled the static manager.
     */
    public TtAdManager() {
    }

    /**
     * Initializes the SDK on every call, but keeps the first manager it fetches unless destroyAd
     * cleared it in between. openLog turns on the SDK's debug output.
     */
    @Override
    public void initAdSdk(Application application, String appId, String appName, boolean openLog) {
        Log.i("adLogger","initSdk toutiao");
        int themeBar2Light = 1;
        int network = 4;

        // The flavor is compared without regard to case. For the flavor named here,
        // directDownloadNetworkType is called with no arguments; every other flavor passes network
        // and 3. Apart from that, both branches build the same configuration.
        if (Constans.FLAVOR.equalsIgnoreCase("huawei")){//华为渠道不指定直接下载的网络类型
            TTAdSdk.init(application, new TTAdConfig.Builder()
                    .appId(appId)
                    .useTextureView(false)
                    .appName(appName)
                    .titleBarTheme(themeBar2Light)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .debug(openLog)
                    .directDownloadNetworkType()
                    .supportMultiProcess(false)
                    .build());
        }else {
            TTAdSdk.init(application, new TTAdConfig.Builder()
                    .appId(appId)
                    .useTextureView(false)
                    .appName(appName)
                    .titleBarTheme(themeBar2Light)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .debug(openLog)
                    .directDownloadNetworkType(network,3)
                    .supportMultiProcess(false)
                    .build());
        }
        // After destroyAd sets the manager to null, the next initAdSdk fetches it again, which
        // lets loading work again.
        if(ttAdManager == null){
            ttAdManager = TTAdSdk.getAdManager();
        }
    }


    /**
     * Only starts loading. Types 2, 3 and 4 go to the native loader, 8 to splash, 9 to banner and
     * 10 to reward video. Any other type is dropped with no listener callback. Native and reward
     * ads still need showVideoAd; splash and banner ads put their views into the bean's container
     * themselves.
     */
    @Override
    public void showAd(final AdBean adBean) {
        int adType = adBean.getAdType();
        switch (adType) {
            case 9:
                toLoadExpressBannerAd(adBean);
                break;
            case 2:
            case 3:
            case 4:
                toLoadNativeAd(adBean);
                break;
            case 8:
                toLoadSplashAd(adBean);
                break;
            case 10:
                toLoadRewardVideoAd(adBean);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the ad held for the given type. time is used only as a field of the failure event.
     * Example: showVideoAd(10, activity, 5) with no reward held logs the error, records
     * "ad_require_fail" with time 5 and reason 其他, and shows nothing.
     */
    @Override
    public void showVideoAd(final int adType, final Activity activity, final int time) {
        Log.i("adLogger","toutiao showAd adType:"+adType);
        switch (adType) {
            case 2:
            case 3:
            case 4:
                // mTTAd holds something only after a native load succeeded and nothing has used it
                // yet.
                if (mTTAd != null) {
                    mTTAd.render();
                    // Clearing the field means a second call without a new load takes the failure
                    // branch below.
                    mTTAd = null;
                } else {
                    // The event carries the flavor, the type's name from
                    // AdType.changeOldAdTypeToZH, the platform string and a fixed reason, so a
                    // missing ad is counted apart from SDK load errors.
                    Log.d("adLogger", "埋点：广告请求失败-" + Constans.FLAVOR + "-"+ AdType.changeOldAdTypeToZH(adType)+"-toutiao-其他");
                    MtaUtils.toTrackDateHasParam(activity, "ad_require_fail", "广告请求失败",
                            AttrMap.getInstance().put("flavor", Constans.FLAVOR)
                                    .put("adType", AdType.changeOldAdTypeToZH(adType))
                                    .put("platform", "toutiao")
                                    .put("reason", "其他")
                                    .put("time", time));
                    Log.e("adLogger", "native mTTAd is null!");
                }
                break;
            case 10:
                if (mttRewardVideoAd != null) {
                    // Playback uses the activity passed here, not the bean's context used at load
                    // time.
                    mttRewardVideoAd.showRewardVideoAd(activity);
                    // Cleared at once, so one loaded reward ad is played by at most one call.
                    mttRewardVideoAd = null;
                } else {
                    Log.d("adLogger", "埋点：广告请求失败-" + Constans.FLAVOR + "-"+ AdType.changeOldAdTypeToZH(adType)+"-toutiao-其他");
                    MtaUtils.toTrackDateHasParam(activity, "ad_require_fail", "广告请求失败",
                            AttrMap.getInstance().put("flavor", Constans.FLAVOR)
                                    .put("adType", AdType.changeOldAdTypeToZH(adType))
                                    .put("platform", "toutiao")
                                    .put("reason", "其他")
                                    .put("time", time));
                    Log.e("adLogger", "reward mttRewardVideoAd is null!");
                }
                break;
            default:
                // Types 8 and 9 also land here: splash and banner ads are shown by their own
                // loaders.
                Log.e("adLogger", "无此类视频广告");
                break;
        }
    }


    /**
     * 加载TT的开屏广告
     */
    private void toLoadSplashAd(final AdBean adBean) {
        // The native handle is created once, from the context of the first AdBean that needs it,
        // and is reused by every later load until destroyAd clears it. Without a manager the
        // splash load is reported as failed, with code 0 and an empty message.
        if (mTTAdNative == null) {
            if (ttAdManager != null) {
                // The handle comes from the context of whichever bean first needs it and is reused
                // for every later load.
                mTTAdNative = ttAdManager.createAdNative(adBean.getContext());
            } else {
                Log.e("adLogger", "toutiao splash ttAdManager is null");
            }
        }
        if (mTTAdNative == null) {
            // The listener gets code 0 and an empty message, the same as for a null ad below, so
            // it cannot tell the two cases apart.
            adBean.getAdListener().onLoadFailed(0, "", adBean);
            return;
        }
        //step4:创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adBean.getSplashId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //step5:请求广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // Passes the SDK code and message on unchanged. mHasLoaded is set on all three
            // outcomes: error, timeout and load (including a null ad).
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.e("adLogger", "toutiao splash load onError : " + code + ", " + message);
                adBean.getAdListener().onLoadFailed(code, message, adBean);
                mHasLoaded = true;
            }

            @Override
            @MainThread
            public void onTimeout() {
                Log.e("adLogger", "toutiao splash load onTimeout");
                mHasLoaded = true;
                // Reported as onTimeOut, not as onLoadFailed, so the listener can tell the
                // AD_TIME_OUT limit of 3000 ms apart from an SDK error.
                adBean.getAdListener().onTimeOut(adBean);
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.i("adLogger", "toutiao splash load onSplashAdLoad");
                mHasLoaded = true;
                // A null ad counts as a failure with code 0 and an empty message.
                if (ad == null) {
                    Log.e("adLogger", "toutiao splash load onSplashAdLoad ad is null");
                    adBean.getAdListener().onLoadFailed(0, "", adBean);
                    return;
                }
                //获取SplashView
                final View splashView = ad.getSplashView();
                //把SplashView 添加到ViewGroup中
                adBean.getViewGroup().removeAllViews();
                // The container is emptied first, so it holds only the splash view afterwards. The
                // bean must have a ViewGroup here, because this loader does not check for null.
                adBean.getViewGroup().addView(splashView);
                Log.i("adLogger", "toutiao splash load onLoaded");
                // onLoaded fires after the view is in place but before the interaction and
                // download listeners are attached.
                adBean.getAdListener().onLoaded(adBean);
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i("adLogger", "toutiao splash Interaction onAdClicked type:" + type);
                        // Clicks become onAdClick; the SDK's click type is only logged.
                        adBean.getAdListener().onAdClick(adBean);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i("adLogger", "toutiao splash Interaction onAdShow type:" + type);
                        adBean.getAdListener().onAdExposure(adBean);
                    }

                    @Override
                    public void onAdSkip() {
                        Log.i("adLogger", "toutiao splash Interaction onAdSkip ");
                        // A user skip is reported as onDismiss, while the countdown running out
                        // (onAdTimeOver) is reported as onComplete.
                        adBean.getAdListener().onDismiss(adBean);
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.i("adLogger", "toutiao splash Interaction onAdTimeOver");
                        adBean.getAdListener().onComplete(adBean);
                    }
                });
                // 4: 下载类广告
                if (ad.getInteractionType() == 4) {
                    // Only ads with interaction type 4 (download ads) get a download listener. Its
                    // callbacks cast the bean's listener to AdStatListener, so that listener must
                    // implement it or the cast throws ClassCastException.
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Each splash ad has its own flag and no onIdle resets it, so
                        // onDownloadStart fires at most once per splash ad.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                            Log.i("adLogger", "toutiao splash download onIdle ");
                            ((AdStatListener) adBean.getAdListener()).onIdle(adBean);
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                Log.i("adLogger", "toutiao splash download onDownloadActive totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                                hasShow = true;
                                ((AdStatListener) adBean.getAdListener()).onDownloadStart(fileName, appName, adBean);
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("adLogger", "toutiao splash download onDownloadPaused totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                            ((AdStatListener) adBean.getAdListener()).onDownloadPause(fileName, appName, adBean);
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.e("adLogger", "toutiao splash download onDownloadFailed totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                            ((AdStatListener) adBean.getAdListener()).onDownloadFail(fileName, appName, adBean);
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i("adLogger", "toutiao splash download onDownloadFinished totalBytes:" + totalBytes + ",fileName:" + fileName + ",appName:" + appName);
                            ((AdStatListener) adBean.getAdListener()).onDownloadFinish(fileName, appName, adBean);
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i("adLogger", "toutiao splash download onDownloadFinished ,fileName:" + fileName + ",appName:" + appName);
                            ((AdStatListener) adBean.getAdListener()).onInstalled(fileName, appName, adBean);
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }


    /**
     * The whole load runs inside a try block: any exception while building the slot or sending the
     * request is printed and swallowed, and the listener is not called.
     */
    private void toLoadRewardVideoAd(final AdBean adBean) {
        try {
            if (mTTAdNative == null) {
                if (ttAdManager == null) {
                    Log.e("adLogger", "toutiao reward ttAdManager is null! ");
                    // Unlike the splash loader, a missing manager returns here without calling the
                    // listener.
                    return;
                } else {
                    mTTAdNative = ttAdManager.createAdNative(adBean.getContext());
                }
            }
            //step4:创建激励视频参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adBean.getRewardId())
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(500, 500)
                    .setRewardName("金币" + adBean.getRewardId()) // 奖励的名称
                    .setRewardAmount(10) // 奖励的数量
                    .setUserID("wm" + adBean.getRewardId())// 用户id
                    .setOrientation(1) // 设置期望视频播放的方向
                    .build();
            //step5:请求广告
            if (mTTAdNative != null) {
                // The slot values come from the reward id. Example: id "123" gives reward name
                // "金币123", user id "wm123", amount 10 and orientation 1, with a 500×500 express
                // size.
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.e("adLogger", "toutiao reward load onError code: " + code + ",msg:" + message);
                        // Passes the SDK code and message on unchanged.
                        adBean.getAdListener().onLoadFailed(code, message, adBean);
                    }

                    @Override
                    public void onRewardVideoCached() {
                        Log.i("adLogger", "toutiao reward load onRewardVideoCached");
                        // Reported through its own onVideoCached callback, separate from onLoaded.
                        adBean.getAdListener().onVideoCached(adBean);
                    }

                    @Override
                    public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                        Log.i("adLogger", "toutiao reward load onRewardVideoAdLoad");
                        //获取广告实例后，播放前设置交互回调监听。
                        mttRewardVideoAd = ad;
                        // The ad is stored first so that showVideoAd(10, …) can play it. All
                        // listeners are attached before onLoaded at the end, so a show started
                        // from onLoaded already has them.
                        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                Log.i("adLogger", "toutiao reward load Interaction onAdShow");
                                adBean.getAdListener().onAdExposure(adBean);
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                // A click on the video bar is only logged; the listener is not
                                // told.
                                Log.i("adLogger", "toutiao reward load Interaction onAdVideoBarClick");
                            }

                            @Override
                            public void onAdClose() {
                                Log.i("adLogger", "toutiao reward load Interaction onAdClose");
                                // Closing is reported as onCloseClick, not onDismiss; onDismiss is
                                // used for a skipped video.
                                adBean.getAdListener().onCloseClick(adBean);
                            }

                            @Override
                            public void onVideoComplete() {
                                Log.i("adLogger", "toutiao reward load Interaction onVideoComplete");
                                adBean.getAdListener().onComplete(adBean);
                            }

                            @Override
                            public void onVideoError() {
                                Log.e("adLogger", "toutiao reward load Interaction onVideoError");
                                // A playback error after a successful load is still reported as
                                // onLoadFailed, with code 0 and an empty message.
                                adBean.getAdListener().onLoadFailed(0, "", adBean);
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                Log.i("adLogger", "toutiao reward load Interaction onRewardVerify verify:" + rewardVerify
                                        + " amount:" + rewardAmount
                                        + " name:" + rewardName);
                                // Only a verified reward reaches onReward; a false result is only
                                // logged. rewardAmount and rewardName are not forwarded.
                                if (rewardVerify) {
                                    adBean.getAdListener().onReward(adBean);
                                }
                            }

                            @Override
                            public void onSkippedVideo() {
                                Log.i("adLogger", "toutiao reward load Interaction onSkippedVideo");
                                // A skipped video becomes onDismiss, so the listener gets no
                                // onComplete and usually no onReward.
                                adBean.getAdListener().onDismiss(adBean);
                            }
                        });

                        // Unlike splash, native and banner ads, every reward ad gets this listener
                        // whatever its interaction type, so the bean's listener must be an
                        // AdStatListener for any reward download event.
                        mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                Log.i("adLogger", "toutiao reward load download onIdle");
                                // Resets the flag shared by all reward ads, so the next
                                // onDownloadActive from any reward ad fires onDownloadStart again.
                                mHasShowDownloadActive = false;
                                ((AdStatListener) adBean.getAdListener()).onIdle(adBean);
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!mHasShowDownloadActive) {
                                    Log.i("adLogger", "toutiao reward download onDownloadActive totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                                    mHasShowDownloadActive = true;
                                    ((AdStatListener) adBean.getAdListener()).onDownloadStart(fileName, appName, adBean);
                                }

                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.i("adLogger", "toutiao reward download onDownloadPaused totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                                ((AdStatListener) adBean.getAdListener()).onDownloadPause(fileName, appName, adBean);
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.e("adLogger", "toutiao reward download onDownloadFailed totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                                ((AdStatListener) adBean.getAdListener()).onDownloadFail(fileName, appName, adBean);
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                Log.i("adLogger", "toutiao reward download onDownloadFinished totalBytes:" + totalBytes + ",fileName:" + fileName + ",appName:" + appName);
                                ((AdStatListener) adBean.getAdListener()).onDownloadFinish(fileName, appName, adBean);
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                Log.i("adLogger", "toutiao reward download onDownloadFinished fileName:" + fileName + ",appName:" + appName);
                                ((AdStatListener) adBean.getAdListener()).onInstalled(fileName, appName, adBean);
                            }
                        });
                        // Fires last, once the ad is stored and its listeners are attached.
                        adBean.getAdListener().onLoaded(adBean);
                    }
                });
            } else {
                // Reached only if createAdNative gave back null. The listener is not called.
                Log.e(TAG, "mTTAdNative is null!");
            }
        } catch (Exception e) {
            // The exception is only printed; the listener hears nothing.
            e.printStackTrace();
        }
    }


    /**
     * 加载模板渲染的原生广告，渲染成功后放入AdBean的容器中
     */
    private void toLoadNativeAd(final AdBean adBean) {

        // The bean's activity is used to create the native handle only if none exists yet.
        final Activity activity = adBean.getContext();
        if (mTTAdNative == null) {
            if (ttAdManager != null) {
                mTTAdNative = ttAdManager.createAdNative(activity);
            } else {
                Log.e("adLogger", "toutiao native ttAdManager is null ");
                // Returns with no listener callback, unlike the splash loader.
                return;
            }
        }
        //step1:初始化广告参数
        final String nativeId = adBean.getNativeId();
        // Checked after the handle is created, so a null container still leaves a handle behind
        // for later loads.
        final ViewGroup container = adBean.getViewGroup();
        AdSlot adSlot;//广告位参数
        if (container == null) {
            Log.e("adLogger", "toutiao native container is null ");
            // A null container ends the load with no listener callback.
            return;
        }
        // Two ads are requested, but only the first is used. The express size is the container's
        // current pixel size, read at request time; a container that has not been laid out yet
        // reports 0 for both.
        adSlot = new AdSlot.Builder()
                .setCodeId(nativeId)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setExpressViewAcceptedSize(container.getWidth(), container.getHeight())
                .setImageAcceptedSize(640, 320)
                .build();
        //step2:请求广告
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("adLogger", "toutiao native load onError code:" + code + ",msg:" + message);
                adBean.getAdListener().onLoadFailed(code, message, adBean);
                // The container is cleared after the listener is told, which also removes any
                // earlier ad shown in it.
                container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.i("adLogger", "toutiao native load onNativeExpressAdLoad ads:" + (ads == null ? "null" : ads.size()));
                // A null or empty list ends the load silently: neither onLoaded nor onLoadFailed
                // fires.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is kept; it replaces any native ad still waiting for
                // showVideoAd.
                mTTAd = ads.get(0);
                //渲染前绑定交互监听
                bindNativeAdListener(adBean);
                // Listeners are bound before render, so the render result reaches onRenderSuccess
                // or onRenderFail.
                mTTAd.render();
                // Called last: a showVideoAd from onLoaded renders mTTAd and then clears it.
                adBean.getAdListener().onLoaded(adBean);
            }
        });

    }

    /**
     * Works on the mTTAd field rather than on a parameter, so it must be called right after mTTAd
     * is set and before the field changes.
     */
    private void bindNativeAdListener(final AdBean adBean) {
        // The container and listener are captured when binding, while the dislike callback reads
        // the bean's ViewGroup again when the user picks an option.
        final ViewGroup container = adBean.getViewGroup();
        final AdListener adListener = adBean.getAdListener();
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                Log.i("adLogger", "toutiao native Interaction onAdClicked type:" + type);
                adListener.onAdClick(adBean);
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("adLogger", "toutiao native Interaction onAdShow type:" + type);
                adListener.onAdExposure(adBean);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("adLogger", "toutiao native Interaction onRenderFail code:" + code + ",msg:" + msg);
                // A render failure becomes onLoadFailed with the SDK's code and message, and the
                // container is left as it was.
                adListener.onLoadFailed(code, msg, adBean);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("adLogger", "toutiao native Interaction onRenderSuccess width:" + width + ",height:" + height);
                // 渲染成功，展示广告view
                container.removeAllViews();
                container.addView(view);
            }
        });
        //dislike设置
        mTTAd.setDislikeCallback(adBean.getContext(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // The choice is passed on to an AdStatListener cast and the ad is taken out of the
                // container; position and value come from the SDK as they are.
                Log.i("adLogger", "toutiao native dislike onSelected position:" + position + ",value:" + value);
                ((AdStatListener) adBean.getAdListener()).onDislike(position, value, adBean);
                adBean.getViewGroup().removeAllViews();

            }

            @Override
            public void onCancel() {
                // Cancelling only tells the listener; the ad stays visible.
                Log.i("adLogger", "toutiao native dislike onCancel");
                ((AdStatListener) adBean.getAdListener()).onDislikeCancel(adBean);
            }
        });
        // 4: 下载类广告
        if (mTTAd.getInteractionType() != 4) {
            // Ads that are not download ads keep the interaction and dislike callbacks but get no
            // download listener.
            return;
        }
        mTTAd.setDownloadListener(new TTAppDownloadListener() {
            // Flag for this one ad: onDownloadStart fires at most once per native ad, and onIdle
            // does not reset it.
            boolean hasShow = false;

            @Override
            public void onIdle() {
                Log.i("adLogger", "toutiao native download onIdle");
                ((AdStatListener) adBean.getAdListener()).onIdle(adBean);
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!hasShow) {
                    Log.i("adLogger", "toutiao native download onDownloadActive totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                    hasShow = true;
                    ((AdStatListener) adBean.getAdListener()).onDownloadStart(fileName, appName, adBean);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("adLogger", "toutiao native download onDownloadPaused totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                ((AdStatListener) adBean.getAdListener()).onDownloadPause(fileName, appName, adBean);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e("adLogger", "toutiao native download onDownloadFailed totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                ((AdStatListener) adBean.getAdListener()).onDownloadFail(fileName, appName, adBean);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i("adLogger", "toutiao native download onInstalled fileName:" + fileName + ",appName:" + appName);
                ((AdStatListener) adBean.getAdListener()).onInstalled(fileName, appName, adBean);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i("adLogger", "toutiao native download onDownloadFinished totalBytes:" + totalBytes + ",fileName:" + fileName + ",appName:" + appName);
                ((AdStatListener) adBean.getAdListener()).onDownloadFinish(fileName, appName, adBean);
            }
        });
    }


    /**
     * A missing manager and a null handle both end here with a log line and no listener callback.
     */
    private void toLoadExpressBannerAd(final AdBean adBean) {
        if (mTTAdNative == null) {
            if (ttAdManager != null) {
                mTTAdNative = ttAdManager.createAdNative(adBean.getContext());
            }
        }
        if (mTTAdNative == null) {
            Log.e("adLogger", "toutiao banner mTTAdNative is null");
            return;
        }
        // One ad is requested, sized to the full screen width in pixels and 60 high. Example: a
        // 1080-pixel-wide screen asks for 1080×60.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adBean.getBannerId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(adBean.getContext().getResources().getDisplayMetrics().widthPixels, 60)
                .setImageAcceptedSize(600, 320)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("adLogger", "toutiao banner onError : " + code + ", " + message);
                // Passes the SDK code and message on unchanged; the container is not touched,
                // unlike the native error path.
                adBean.getAdListener().onLoadFailed(code, message, adBean);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.i("adLogger", "toutiao banner onNativeExpressAdLoad ads:" + (ads == null ? "null" : ads.size()));
                // A null or empty list ends the load with no listener callback.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Replaces any earlier banner; showVideoAd never uses this field.
                mTTBannerAd = ads.get(0);
                // onLoaded fires before the listeners are bound and before render, so the banner
                // view is not in the container yet when the listener is called.
                adBean.getAdListener().onLoaded(adBean);
                // 30 * 1000 = 30000 ms between carousel slides.
                mTTBannerAd.setSlideIntervalTime(30 * 1000);
                // Bound before render so that onRenderSuccess puts the view into the container.
                bindAdListener(adBean, mTTBannerAd);
                mTTBannerAd.render();
            }
        });
    }

    /**
     * Unlike bindNativeAdListener, this takes the ad as a parameter and does not read a field.
     */
    private void bindAdListener(final AdBean adBean, final TTNativeExpressAd ad) {
        final AdListener adListener = adBean.getAdListener();
        // The container is captured once, so later render and close events always use the bean's
        // ViewGroup as it was at bind time.
        final ViewGroup mBannerContainer = adBean.getViewGroup();
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("adLogger", "toutiao banner Interaction onAdClicked type: " + type);
                adListener.onAdClick(adBean);
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("adLogger", "toutiao banner Interaction onAdShow type: " + type);
                adListener.onAdExposure(adBean);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("adLogger", "toutiao banner Interaction onRenderFail code: " + code + ",msg:" + msg);
                // Reported as onLoadFailed even though onLoaded has already fired for this banner.
                adListener.onLoadFailed(code, msg, adBean);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("adLogger", "toutiao banner Interaction onRenderSuccess width: " + width + ",height:" + height);
                // Emptied first, so the container ends with exactly the banner view and the close
                // area.
                mBannerContainer.removeAllViews();
                // 右上角透明的关闭区域
                RelativeLayout relativeLayout = new RelativeLayout(adBean.getContext());
                relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                // The close area is 80×40 pixels; the two alignment rules put it in the top-right
                // corner when the container is a RelativeLayout.
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(80, 40);
                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The banner is added before the close area, so the close area is drawn on top of
                // it and gets the touches in that corner.
                mBannerContainer.addView(view);
                mBannerContainer.addView(relativeLayout, layoutParam);
                // A tap on the transparent close area removes the banner and sets the container to
                // GONE. Nothing in this class makes it visible again, so a later banner render
                // fills a hidden container.
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBannerContainer.removeAllViews();
                        mBannerContainer.setVisibility(View.GONE);
                    }

                });
            }
        });
        // 4: 下载类广告
        if (ad.getInteractionType() != 4) {
            // Ads that are not download ads keep only the interaction callbacks.
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            // Flag for this one banner: onDownloadStart fires at most once, and onIdle does not
            // reset it.
            boolean hasShow = false;

            @Override
            public void onIdle() {
                Log.i("adLogger", "toutiao banner download onIdle");
                ((AdStatListener) adBean.getAdListener()).onIdle(adBean);
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!hasShow) {
                    Log.i("adLogger", "toutiao banner download onDownloadActive totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                    hasShow = true;
                    ((AdStatListener) adBean.getAdListener()).onDownloadStart(fileName, appName, adBean);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("adLogger", "toutiao banner download onDownloadPaused totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                ((AdStatListener) adBean.getAdListener()).onDownloadPause(fileName, appName, adBean);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e("adLogger", "toutiao banner download onDownloadFailed totalBytes:" + totalBytes + ", currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                ((AdStatListener) adBean.getAdListener()).onDownloadFail(fileName, appName, adBean);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i("adLogger", "toutiao banner download onDownloadFailed fileName:" + fileName + ",appName:" + appName);
                ((AdStatListener) adBean.getAdListener()).onInstalled(fileName, appName, adBean);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i("adLogger", "toutiao banner download onDownloadFinished fileName:" + fileName + ",appName:" + appName);
                ((AdStatListener) adBean.getAdListener()).onDownloadFinish(fileName, appName, adBean);
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Drops the native handle, the held reward ad and the static manager. mTTAd and mTTBannerAd
     * are kept, and no views are removed. Because the manager is static, every instance fails to
     * load until initAdSdk runs again.
     */
    @Override
    public void destroyAd() {
        Log.i("adLogger","toutiao destroyAd");
        if (mTTAdNative != null){
            // The next loader creates a new handle, from the context of whichever bean comes next.
            mTTAdNative = null;
        }

        if (mttRewardVideoAd != null){
            mttRewardVideoAd = null;
        }

        if (ttAdManager != null){
            // Clearing the static field affects all instances, not just this one.
            ttAdManager = null;
        }
    }
}
