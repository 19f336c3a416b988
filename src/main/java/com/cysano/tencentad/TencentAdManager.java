/*
 * Adapts the com.qq.e ad SDK to the AdsAdapter interface, so callers can request banner, splash,
 * reward-video and native-express ads through one AdBean-driven entry point. initAdSdk stores the
 * app id that every later SDK constructor receives, so it has to run before showAd. showAd reads
 * the bean's type code and takes one of two paths. For banner and splash it attaches the view and
 * starts loading at once; for native express and reward video it only loads the ad into a field.
 * showVideoAd later displays whatever that field holds, and destroyAd releases the banner and
 * native views. Every SDK callback is logged under "adLogger" and forwarded to the AdListener
 * carried by the same AdBean.
 */
package com.cysano.tencentad;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cysano.adadapter.AdBean;
import com.cysano.adadapter.AdListener;
import com.cysano.adadapter.AdType;
import com.cysano.adadapter.AdsAdapter;
import com.cysano.adadapter.Constans;
import com.cysano.adadapter.utils.ViewUtil;
import com.lixiangdong.baidumta.AttrMap;
import com.lixiangdong.baidumta.MtaUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class TencentAdManager implements AdsAdapter {

    /**
     * Fully qualified class name, used only for the error logs in showVideoAd; the SDK callbacks
     * log under the fixed "adLogger" tag instead.
     */
    private static final String TAG = TencentAdManager.class.getName();
    /**
     * App id handed to every SDK constructor below; it stays null until initAdSdk runs.
     */
    private String appId;

    /**
     * Native view held between loading in onADLoaded and display in showVideoAd. Each non-empty
     * load destroys the previous view before replacing it, and destroyAd destroys it and resets it
     * to null.
     */
    private NativeExpressADView nativeExpressADView;
    /**
     * Container captured when the native ad finished loading, so showVideoAd attaches the view
     * where that request asked for it, not wherever a later showAd call pointed mContainer.
     */
    private ViewGroup nativeContainer;
    private Object interstitialAD;
    /**
     * Container of the most recent request; every showAd call overwrites it, including through
     * getNativeExpressAD.
     */
    private ViewGroup mContainer;
    private UnifiedBannerView bannerAD;
    private SplashAD splashAD;
    /**
     * Reward ad loaded by the type-10 branch and consumed by showVideoAd, which clears it right
     * after showAD.
     */
    private RewardVideoAD rewardVideoAD;
    private NativeExpressAD nativeExpressAD;


    /**
     * Only records id; no SDK call is made here, so showAd before this passes a null app id to
     * every constructor.
     */
    @Override
    public void initAdSdk(Application application, String id, String appName, boolean isDebug) {
        Log.i("adLogger", "initSdk tencent");
        appId = id;
    }

    /**
     * A null bean is ignored. Codes other than 2, 3, 4, 8, 9 and 10 fall through the switch and do
     * nothing.
     */
    @Override
    public void showAd(final AdBean adBean) {
        if (adBean == null) {
            return;
        }
        try {
            final Activity context = adBean.getContext();
            int adType = adBean.getAdType();
            final AdListener adListener = adBean.getAdListener();
            mContainer = adBean.getViewGroup();
            // Codes 2, 3 and 4 share the native-express path. The code is passed along so that
            // failure callbacks report the code that was requested.
            switch (adType) {
                case 2:
                case 3:
                    getNativeExpressAD(adBean, adType);
                    break;
                case 4:
                    getNativeExpressAD(adBean, adType);
                    break;
                case 9:
                    mContainer = adBean.getViewGroup();
                    String bannerId = adBean.getBannerId();
                    // The banner is built, added to the container and only then loaded, so the
                    // view is already attached when onADReceive arrives.
                    bannerAD = new UnifiedBannerView(context, appId, bannerId, new UnifiedBannerADListener() {
                        @Override
                        public void onNoAD(AdError adError) {
                            Log.e("adLogger", "tencent banner onNoAD code:" + adError.getErrorCode() + ",msg:" + adError.getErrorMsg());
                            // Failure is reported with the fixed type code 9 rather than the SDK
                            // error code, unlike the splash branch, which passes
                            // adError.getErrorCode().
                            adListener.onLoadFailed(9, adError.getErrorMsg(), adBean);
                        }

                        @Override
                        public void onADReceive() {
                            Log.i("adLogger", "tencent banner onADReceive");
                            adListener.onLoaded(adBean);
                            // Both receiving and exposure clear the static AdType.BANNERCLOSE
                            // flag, which is shared with any other code that reads it.
                            AdType.BANNERCLOSE = false;
                        }

                        @Override
                        public void onADExposure() {
                            Log.i("adLogger", "tencent banner onADExposure");
                            adListener.onAdExposure(adBean);
                            AdType.BANNERCLOSE = false;
                        }

                        @Override
                        public void onADClosed() {
                            Log.i("adLogger", "tencent banner onADClosed");
                            adListener.onCloseClick(adBean);
                        }

                        @Override
                        public void onADClicked() {
                            Log.i("adLogger", "tencent banner onADClicked");
                            adListener.onAdClick(adBean);
                        }

                        @Override
                        public void onADLeftApplication() {
                            Log.i("adLogger", "tencent banner onADLeftApplication");
                            adListener.onDismiss(adBean);
                        }

                        @Override
                        public void onADOpenOverlay() {
                            Log.i("adLogger", "tencent banner onADOpenOverlay");
                        }

                        @Override
                        public void onADCloseOverlay() {
                            Log.i("adLogger", "tencent banner onADCloseOverlay");
                        }
                    });
                    // The SDK refresh setting is applied before the view is attached and loadAD is
                    // called.
                    bannerAD.setRefresh(120);
                    mContainer.addView(bannerAD);
                    bannerAD.loadAD();
                    break;
                case 8:
                    mContainer = adBean.getViewGroup();
                    String splashId = adBean.getSplashId();
                    // Splash failures forward the SDK's own error code. fetchAndShowIn both loads
                    // and displays into the container, which is why showVideoAd has no splash
                    // case.
                    splashAD = new SplashAD(context, appId, splashId, new SplashADListener() {
                        @Override
                        public void onADDismissed() {
                            Log.i("adLogger", "tencent splash onADDismissed");
                            adListener.onDismiss(adBean);
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            Log.e("adLogger", "tencent splash onNoAD code:" + adError.getErrorCode() + ",msg:" + adError.getErrorMsg());
                            adListener.onLoadFailed(adError.getErrorCode(), adError.getErrorMsg(), adBean);
                            // 数据上报
                            if (adError.getErrorCode() == 6000) {
                                // Only for error code 6000 is the message also tracked through
                                // MtaUtils, with full-width commas and colons removed first; for
                                // example, "a，b：c" becomes "abc".
                                MtaUtils.toTrackData(context, "tcsplashad_onNoAD", adError.getErrorMsg().replace("，", "").replace("：", ""), null);
                            }
                        }

                        @Override
                        public void onADPresent() {
                            Log.i("adLogger", "tencent splash onADPresent");
                        }

                        @Override
                        public void onADClicked() {
                            Log.i("adLogger", "tencent splash onADClicked");
                            adListener.onAdClick(adBean);
                        }

                        @Override
                        public void onADTick(long millisUntilFinished) {
                            Log.i("adLogger", "tencent splash onADTick : " + millisUntilFinished);
                        }

                        @Override
                        public void onADExposure() {
                            Log.i("adLogger", "tencent splash onADExposure");
                            adListener.onAdExposure(adBean);
                        }

                        @Override
                        public void onADLoaded(long expireTimestamp) {
                            Log.i("adLogger", "tencent splash onADLoaded");
                            // Load success is reported here. onADPresent and onADTick only log, so
                            // the listener hears nothing until exposure, click or dismissal.
                            adListener.onLoaded(adBean);
                        }
                    }, 3500);
                    splashAD.fetchAndShowIn(mContainer);
                    break;
                case 10:
                    // This branch only loads the ad. It is displayed later by showVideoAd with
                    // code 10, which reads the rewardVideoAD field set here.
                    String rewardId = adBean.getRewardId();
                    rewardVideoAD = new RewardVideoAD(context, appId, rewardId, new RewardVideoADListener() {
                        @Override
                        public void onADLoad() {
                            Log.i("adLogger", "tencent reward onADLoad");
                            adListener.onLoaded(adBean);
                        }

                        @Override
                        public void onVideoCached() {
                            Log.i("adLogger", "tencent reward onVideoCached");
                            adListener.onVideoCached(adBean);
                        }

                        @Override
                        public void onADShow() {
                            Log.i("adLogger", "tencent reward onADShow");
                        }

                        @Override
                        public void onADExpose() {
                            Log.i("adLogger", "tencent reward onADExpose");
                            adListener.onAdExposure(adBean);
                        }

                        @Override
                        public void onReward() {
                            Log.i("adLogger", "tencent reward onReward");
                            adListener.onReward(adBean);
                        }

                        @Override
                        public void onADClick() {
                            Log.i("adLogger", "tencent reward onADClick");
                            adListener.onAdClick(adBean);
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.i("adLogger", "tencent reward onVideoComplete");
                            adListener.onComplete(adBean);
                        }

                        @Override
                        public void onADClose() {
                            Log.i("adLogger", "tencent reward onADClose");
                            adListener.onCloseClick(adBean);
                        }

                        @Override
                        public void onError(AdError adError) {
                            Log.e("adLogger", "tencent reward onError code:" + adError.getErrorCode() + ",msg:" + adError.getErrorMsg());
                            // As with the banner, failure reports the fixed code 10 instead of the
                            // SDK error code.
                            adListener.onLoadFailed(10, adError.getErrorMsg(), adBean);
                        }
                    });
                    rewardVideoAD.loadAD();
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown while building or loading an ad is printed and swallowed, so in
            // that case the listener gets no failure callback.
            e.printStackTrace();
        }
    }

    /**
     * Builds a loader sized full width by wrap-content height and requests one ad. On load it
     * keeps the first returned view without attaching or rendering it; showVideoAd does both
     * later. adType is captured so every callback reports the requested code (2, 3 or 4).
     */
    private void getNativeExpressAD(final AdBean adBean, final int adType) {
        final Activity context = adBean.getContext();
        mContainer = adBean.getViewGroup();
        String nativeId = adBean.getNativeId();
        final AdListener adListener = adBean.getAdListener();
        ADSize adSize = new ADSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        nativeExpressAD = new NativeExpressAD(context, adSize, appId, nativeId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.e("adLogger", "tencent native onNoAD code:" + adError.getErrorCode() + ",msg:" + adError.getErrorMsg());
                adListener.onLoadFailed(adType, adError.getErrorMsg(), adBean);
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                Log.i("adLogger", "tencent native onADLoaded list:" + (list == null ? "null" : list.size()));
                if (list != null && list.size() > 0) {
                    // The old view is destroyed before it is replaced, so at most one loaded
                    // native view is held. A null or empty list leaves the previous view and
                    // container untouched.
                    if (nativeExpressADView != null) {
                        nativeExpressADView.destroy();
                    }
                    nativeExpressADView = list.get(0);
                    // The container is recorded together with the view so the pair stays matched
                    // even if later showAd calls change mContainer.
                    nativeContainer = adBean.getViewGroup();
                }
                adListener.onLoaded(adBean);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                Log.e("adLogger", "tencent native onRenderFail nativeExpressADView:" + nativeExpressADView);
                // Render failure is reported with an empty message, because this callback only
                // supplies the view. It comes after showVideoAd has called render().
                adListener.onLoadFailed(adType, "", adBean);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Log.i("adLogger", "tencent native onRenderSuccess nativeExpressADView:" + nativeExpressADView);
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.i("adLogger", "tencent native onADExposure nativeExpressADView:" + nativeExpressADView);
                adListener.onAdExposure(adBean);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Log.i("adLogger", "tencent native onADClicked nativeExpressADView:" + nativeExpressADView);
                adListener.onAdClick(adBean);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Log.i("adLogger", "tencent native onADClosed nativeExpressADView:" + nativeExpressADView);
                adListener.onCloseClick(adBean);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                Log.i("adLogger", "tencent native onADLeftApplication nativeExpressADView:" + nativeExpressADView);
                adListener.onDismiss(adBean);
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                Log.i("adLogger", "tencent native onADOpenOverlay nativeExpressADView:" + nativeExpressADView);
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                Log.i("adLogger", "tencent native onADCloseOverlay nativeExpressADView:" + nativeExpressADView);
            }
        });
        // The video option is set on the loader before loadAD, so it applies to the ad fetched by
        // this request.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)// 自动播放策略
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build()); // 本次拉回的视频广告，从用户角度看到的视频播放策略
        // Asks for a single ad; onADLoaded uses only element 0 of the returned list.
        nativeExpressAD.loadAD(1);
    }

    /**
     * Displays an ad that showAd loaded earlier. When the needed field is empty, it logs and sends
     * an "ad_require_fail" tracking event carrying flavor, the Chinese type name, platform, reason
     * and the caller's time. No listener callback fires in that case, and time is used only in
     * that event.
     */
    @Override
    public void showVideoAd(int adType, Activity activity, int time) {
        Log.i("adLogger", "tencent showVideoAd adType:" + adType);
        switch (adType) {
            case 2:
            case 3:
            case 4:
                if (nativeExpressADView != null) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Wrap-content, centred params, so the native view sits in the middle of the
                    // container instead of stretching across it.
                    layoutParams.gravity = Gravity.CENTER;
                    // Placed centred in the container of the request that loaded it. render()
                    // comes after attaching, and its outcome arrives through onRenderSuccess or
                    // onRenderFail.
                    ViewUtil.addView(nativeContainer, nativeExpressADView, layoutParams);
                    nativeExpressADView.render();
                } else {
                    // The same tracking call appears in the reward branch below; only the adType
                    // value differs between the two.
                    Log.d("adLogger", "埋点：广告请求失败-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adType) + "-tencent-其他");
                    MtaUtils.toTrackDateHasParam(activity, "ad_require_fail", "广告请求失败", AttrMap.getInstance().put("flavor", Constans.FLAVOR)
                            .put("adType", AdType.changeOldAdTypeToZH(adType))
                            .put("platform", "tencent")
                            .put("reason", "其他").put("time", time));
                    Log.e(TAG, "nativeExpressADView is null!");
                }
                break;
            case 10:
                if (rewardVideoAD != null) {
                    rewardVideoAD.showAD();
                    // Cleared after showAD, so a second showVideoAd(10, …) takes the
                    // failure-tracking branch until showAd loads a new reward ad.
                    rewardVideoAD = null;
                } else {
                    Log.d("adLogger", "埋点：广告请求失败-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adType) + "-tencent-其他");
                    MtaUtils.toTrackDateHasParam(activity, "ad_require_fail", "广告请求失败", AttrMap.getInstance().put("flavor", Constans.FLAVOR)
                            .put("adType", AdType.changeOldAdTypeToZH(adType))
                            .put("platform", "tencent")
                            .put("reason", "其他").put("time", time));
                    Log.e(TAG, "rewardVideoAD is null!");
                }
                break;
            default:
                // Any code other than 2, 3, 4 or 10 only logs an error; nothing is tracked or
                // reported to a listener.
                Log.e(TAG, "无此类视频广告");
                break;
        }
    }

    /**
     * Destroys the banner and the native view and resets the native field, so a later showVideoAd
     * for codes 2 to 4 reports a failure until showAd loads again. rewardVideoAD and splashAD are
     * left as they are.
     */
    @Override
    public void destroyAd() {
        if (bannerAD != null) {
            bannerAD.destroy();
        }
        if (interstitialAD != null) {
            interstitialAD = null;
        }
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
            nativeExpressADView = null;
        }
    }
}
