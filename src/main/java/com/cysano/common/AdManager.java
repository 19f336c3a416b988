/*
 * Routes each ad request in the app to one of several per-platform adapters and records analytics
 * for each step of an ad's lifecycle. initAdSdk must run first. It reads the platforms listed in
 * remote config, builds one AdsAdapter per platform by reflection and keeps them in adsAdapters.
 * showAd and showVideoAd then fetch the remote config for the ad type and position, draw a
 * platform by weighted random choice, build an AdBean and hand it to that adapter through
 * setAdWay. The adapter reports back through a wrapping listener that tracks each event, forwards
 * it to the caller, retries a failed scene request once with second-round weights, and auto-plays
 * or caches loaded videos. Video state is shared through the static cache list, the played-on-load
 * set and a three-second window flag timed on the main looper.
 */
package com.cysano.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.cysano.adadapter.AdBean;
import com.cysano.adadapter.AdListener;
import com.cysano.adadapter.AdStatListener;
import com.cysano.adadapter.AdType;
import com.cysano.adadapter.AdsAdapter;
import com.cysano.adadapter.Constans;
import com.cysano.common.bean.RemoteConfigBean;
import com.cysano.common.bean.VideoCacheRecord;
import com.cysano.common.util.RemoteCommonConfigUtil;
import com.cysano.ttad.TtSplashAdListener;
import com.lixiangdong.baidumta.AttrMap;
import com.lixiangdong.baidumta.MtaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdManager {
    private TtSplashAdListener ttSplashAdListener;
    public static Application sharedApplication;

    /**
     * These are the keys of adClassManagerNames. They must match the platform keys in the remote
     * config and in AdBean.getPlatform, which the listener also compares against literal strings.
     */
    public static final String AD_PLATFORM_TOUTIAO = "toutiao";
    public static final String AD_PLATFORM_TENCENT = "tencent";
    public static final String AD_PLATFORM_XIAOMI = "xiaomi";
    public static final String AD_PLATFORM_TUIA = "tuia";
    public static final String AD_PLATFORM_ADMOB = "admob";
    public static final String AD_PLATFORM_OPPO = "oppo";
    public static final String AD_PLATFORM_FACEBOOK = "facebook";
    String[] adClassManagerName = {
            "com.cysano.xiaomiad.XiaoMiManager",
            "com.cysano.tuiaadscommon.TuiAAdsManager",
            "com.cysano.admobadscommon.AdmobAdsManager",
            "com.cysano.oppoadscommon.OppoAdsManager",
            "com.cysano.tencentad.TencentAdManager",
            "com.cysano.facebookadscommon.FacebookAdsManager"};

    /**
     * Videos that finished caching but have not been played yet, one entry per onVideoCached
     * event. showVideoAd plays from this list before making a new request. Within this class,
     * entries are added only in onVideoCached and removed only on showVideoAd's cache path. The
     * list is static, so every caller shares it.
     */
    public static List<VideoCacheRecord> hasVideoAdCached = new ArrayList<>();
    /**
     * Holds beans that onLoaded played at once. onVideoCached removes a bean from here instead of
     * adding a cache record for it. Membership depends on AdBean's equals and hashCode.
     */
    private final Set<AdBean> playedOnLoad = new HashSet<>();

    private Class targetClass;

    /**
     * Fills the platform-to-class-name map used by initAdSdk. adClassManagerNames is declared
     * further down, but Java runs instance field initializers before the constructor body, so the
     * map already exists here.
     */
    private AdManager() {
        adClassManagerNames.put(AD_PLATFORM_TOUTIAO, "com.cysano.ttad.TtAdManager");
        adClassManagerNames.put(AD_PLATFORM_TENCENT, "com.cysano.tencentad.TencentAdManager");
        adClassManagerNames.put(AD_PLATFORM_XIAOMI, "com.cysano.xiaomiad.XiaoMiManager");
        adClassManagerNames.put(AD_PLATFORM_TUIA, "com.cysano.tuiaadscommon.TuiAAdsManager");
        adClassManagerNames.put(AD_PLATFORM_ADMOB, "com.cysano.admobadscommon.AdmobAdsManager");
        adClassManagerNames.put(AD_PLATFORM_OPPO, "com.cysano.oppoadscommon.OppoAdsManager");
        adClassManagerNames.put(AD_PLATFORM_FACEBOOK, "com.cysano.facebookadscommon.FacebookAdsManager");
    }

    /**
     * Returns the one shared instance. The holder class is loaded, and the instance built, on the
     * first call. JVM class initialization makes that happen once even with concurrent callers.
     */
    public static AdManager getInstance() {
        return AdManagerHolder.INSTANCE;
    }

    private static class AdManagerHolder {
        private static AdManager INSTANCE = new AdManager();
    }


    protected Class getTargetClass() {
        return targetClass;
    }

    /**
     * 目标activity,用于广告跳转
     */
    protected void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * Routes sign 2 to setAdWay, whose case for it does nothing; only the adapter lookup and its
     * log line happen. Any exception is printed and swallowed.
     */
    void disPlayInterstitial(String platform) {
        try {
            setAdWay(null, platform, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the platform's adapter to release its ads through sign 3 of setAdWay. No bean is passed
     * because destroyAd takes none. Any exception is printed and swallowed.
     */
    void destoryAd(String platform) {
        try {
            setAdWay(null, platform, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the caller's listener so that each adapter callback is logged and tracked first, then
     * forwarded. The dislike and download callbacks are tracked only and never reach the caller,
     * and onIdle does nothing. A fresh wrapper is made per request, so it captures that request's
     * listener for the retry in onLoadFailed.
     */
    private AdStatListener createAdManagerListener(final AdListener adListener) {
        return new AdStatListener() {
            @Override
            public void onIdle(AdBean adBean) {

            }

            @Override
            public void onAdClick(AdBean adBean) {
                // Each tracked callback has the same shape. A debug log line is written, then an
                // MtaUtils event with a fixed key and Chinese label, carrying flavor, the Chinese
                // type name, platform and time index, and finally the call is forwarded to the
                // caller.
                Log.d("adLogger", "埋点：广告点击-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_click", "广告点击", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("time", adBean.getTimeIndex()));
                adListener.onAdClick(adBean);
            }

            @Override
            public void onAdExposure(AdBean adBean) {
                // A type-10 bean exposed at index 0 is relabeled to index 1 before tracking, so
                // both the event and the caller's bean carry 1. The change stays on the bean for
                // later callbacks.
                if (10 == adBean.getAdType() && adBean.getTimeIndex() == 0) {
                    adBean.setTimeIndex(1);
                }
                Log.d("adLogger", "埋点：广告请求成功-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_require_success", "广告请求成功", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("time", adBean.getTimeIndex()));

                adListener.onAdExposure(adBean);
            }

            @Override
            public void onReward(AdBean adBean) {
                Log.d("adLogger", "埋点：激励视频观看成功-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_reward", "激励视频观看成功", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("time", adBean.getTimeIndex()));

                adListener.onReward(adBean);
            }

            @Override
            public void onComplete(AdBean adBean) {
                Log.d("adLogger", "埋点：广告播放完成-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_complete", "广告播放完成", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("time", adBean.getTimeIndex()));

                adListener.onComplete(adBean);
            }

            @Override
            public void onVideoCached(AdBean adBean) {
                // Only preloads (index 0) log an extra request-success event here before the cache
                // event. Other indices log the cache event alone.
                if (adBean.getTimeIndex() == 0) {
                    Log.d("adLogger", "埋点：广告请求成功-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                    MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_require_success", "广告请求成功", AttrMap.getInstance()
                            .put("flavor", Constans.FLAVOR)
                            .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                            .put("platform", adBean.getPlatform())
                            .put("time", adBean.getTimeIndex()));
                }

                Log.d("adLogger", "埋点：广告缓存完成-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_video_cached", "广告缓存完成", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("time", adBean.getTimeIndex()));

                // One record is added per cache event, so the same platform and type can appear
                // more than once. showVideoAd consumes them one at a time. An ad already played
                // on its load is not kept: the adapter holds it no more.
                if (!playedOnLoad.remove(adBean)) {
                    hasVideoAdCached.add(new VideoCacheRecord(adBean.getPlatform(), adBean.getAdType()));
                }
                Log.d("adLogger", "hasVideoAdCached :" + hasVideoAdCached.size());

                // The caller is told after the cache record is added, so a showVideoAd call made
                // from inside this callback can already find the record.
                adListener.onVideoCached(adBean);
            }

            @Override
            public void onTimeOut(AdBean adBean) {
                // A timeout is tracked under the same key as a load failure, with a fixed reason.
                // It is forwarded as onTimeOut, though, so it never triggers the retry in
                // onLoadFailed.
                Log.d("adLogger", "埋点：广告请求失败-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-请求超时-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_require_fail", "广告请求失败", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("reason", "请求超时")
                        .put("time", adBean.getTimeIndex()));
                adListener.onTimeOut(adBean);
            }

            @Override
            public void onDislike(int position, String value, AdBean adBean) {
                // Dislike events are tracked only. The position goes into the log line but not
                // into the tracking map.
                Log.d("adLogger", "埋点：标记不喜欢广告-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + position + "-" + value + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_dislike", "标记不喜欢广告", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("value", value)
                        .put("time", adBean.getTimeIndex()));
            }

            @Override
            public void onDislikeCancel(AdBean adBean) {
                Log.d("adLogger", "埋点：取消选择不喜欢-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_dislike_cancel", "取消选择不喜欢", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("time", adBean.getTimeIndex()));
            }

            @Override
            public void onLoadFailed(int code, String message, AdBean adBean) {
                Log.d("adLogger", "埋点：广告请求失败-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-code:" + code + ",msg:" + message + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_require_fail", "广告请求失败", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("reason", "code:" + code + ",msg:" + message)
                        .put("time", adBean.getTimeIndex()));
                // Only a scene request (index 1) may be retried. Preloads (0) and retries (2) just
                // forward the failure, so each failing scene request leads to at most one retry.
                if (adBean.getTimeIndex() != 1) {
                    adListener.onLoadFailed(code, message, adBean);
                } else {
                    // For this platform, these three codes are forwarded with no retry.
                    if ("toutiao".equalsIgnoreCase(adBean.getPlatform()) && (code == 5004 || code == -8 || code == 40018)) {
                        Log.e("adLogger", adBean.getPlatform() + "onLoadFailed code:" + code + "不重试，以免影响变现效果");
                        adListener.onLoadFailed(code, message, adBean);
                        return;
                    } else if ("tencent".equalsIgnoreCase(adBean.getPlatform()) && code == 6000) {
                        // Only the last colon-separated part of the message is compared, and a
                        // message with no colon is compared whole. A message ending in ":102006"
                        // stops the retry, while code 6000 with any other last part falls through
                        // to the retry.
                        String[] data = message.split(":");
                        String error = data[data.length - 1];
                        if (error.equals("102006")) {
                            adListener.onLoadFailed(code, message, adBean);
                            return;
                        }
                    }
                    int type = adBean.getAdType();
                    // The caller hears about the failure before the retry starts. It may therefore
                    // see onLoadFailed followed by callbacks for the retry's new bean.
                    adListener.onLoadFailed(code, message, adBean);
                    if (adBean.getTimeIndex() == 1) {
                        // The retry uses index 2, which makes getChances read each platform's
                        // second-show weights. Type 10 goes back through showVideoAd with no view
                        // group; other types go through showAd with the original view group and
                        // position. Example: a request at index 1 fails with an unlisted code, the
                        // caller gets onLoadFailed, and a second draw at index 2 is made for the
                        // same position.
                        if (type == 10) {
                            AdManager.getInstance().showVideoAd(adBean.getContext(), null, 10, adBean.getPositionIndex(), 2, adListener);
                        } else {
                            AdManager.getInstance().showAd(adBean.getContext(), adBean.getViewGroup(), type, adBean.getPositionIndex(), 2, adListener);
                        }
                    }
                }

            }

            @Override
            public void onCloseClick(AdBean adBean) {
                Log.d("adLogger", "埋点：广告关闭-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_close_click", "广告关闭", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("time", adBean.getTimeIndex()));
                adListener.onCloseClick(adBean);
            }

            @Override
            public void onDismiss(AdBean adBean) {
                Log.d("adLogger", "埋点：广告跳过/结束-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_dismiss", "广告跳过/结束", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("time", adBean.getTimeIndex()));
                adListener.onDismiss(adBean);
            }

            @Override
            public void onLoaded(AdBean adBean) {
                // A null bean ends here, with no tracking and no forwarding.
                if (adBean == null) {
                    return;
                }
                Log.d("adLogger", "埋点：广告加载完成-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_load", "广告加载完成", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("time", adBean.getTimeIndex()));

                adListener.onLoaded(adBean);

                // For types 10, 4, 3 and 2 on a scene or retry request, the 3-second timer is
                // cancelled. The ad is played straight away only if it loaded before the timer
                // cleared canVideoLoaded, and the load closes the window. Preloads (index 0) are
                // never auto-played here.
                if ((10 == adBean.getAdType() || 4 == adBean.getAdType() || 3 == adBean.getAdType() || 2 == adBean.getAdType()) && adBean.getTimeIndex() != 0) {
                    videoHandler.removeCallbacks(videoRunnable);
                    mContext = null;
                    // showAd never sets this flag. A bean loaded from showAd is therefore
                    // auto-played only while a window opened by showVideoAd is still open.
                    if (canVideoLoaded) {
                        canVideoLoaded = false;
                        // The bean is recorded before playing so that any onVideoCached that
                        // follows for it skips the cache list. The play passes the bean's own time
                        // index, unlike the cache path in showVideoAd, which passes 0. The adapter
                        // lookup needs no null check, because setAdWay only handed this bean to a
                        // registered adapter.
                        playedOnLoad.add(adBean);
                        adsAdapters.get(adBean.getPlatform()).showVideoAd(adBean.getAdType(), adBean.getContext(), adBean.getTimeIndex());
                    }
                }
            }

            @Override
            public void onDownloadStart(String tag, String appName, AdBean adBean) {
                // Download and install events are tracked with the app name and are not forwarded
                // to the caller.
                Log.d("adLogger", "埋点：广告开始下载-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + appName + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_download_start", "广告开始下载", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("appName", appName)
                        .put("time", adBean.getTimeIndex()));
            }

            @Override
            public void onInstalled(String tag, String appName, AdBean adBean) {
                Log.d("adLogger", "埋点：广告安装完成-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + appName + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_installed", "广告安装完成", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("appName", appName)
                        .put("time", adBean.getTimeIndex()));
            }

            @Override
            public void onDownloadFinish(String tag, String appName, AdBean adBean) {
                Log.d("adLogger", "埋点：广告下载完成-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + appName + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_download_finish", "广告下载完成", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("appName", appName)
                        .put("time", adBean.getTimeIndex()));
            }

            @Override
            public void onDownloadFail(String tag, String appName, AdBean adBean) {
                Log.d("adLogger", "埋点：广告下载失败-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + appName + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_download_fail", "广告下载失败", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("appName", appName)
                        .put("time", adBean.getTimeIndex()));
            }

            @Override
            public void onDownloadPause(String tag, String appName, AdBean adBean) {
                Log.d("adLogger", "埋点：广告下载暂停-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + appName + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_download_pause", "广告下载暂停", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", adBean.getPlatform())
                        .put("appName", appName)
                        .put("time", adBean.getTimeIndex()));
            }
        };
    }

    /**
     * Length of the window after a showVideoAd request during which a load is auto-played: 3 *
     * 1000 = 3000 ms.
     */
    private static final int VIDEO_AD_WAIT_TIME = 3 * 1000;// 视频等待的时间
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext = null;
    private Handler videoHandler = new Handler(Looper.getMainLooper());
    /**
     * Closes the auto-play window when the wait time passes. mContext serves only as a marker
     * here: the log line fires only while mContext is still set, and onLoaded clears it.
     */
    private Runnable videoRunnable = new Runnable() {
        @Override
        public void run() {
            canVideoLoaded = false;
            if (mContext != null) {
                Log.d("adLogger", "runnable canVideoLoaded :false");
            }
            mContext = null;
        }
    };
    /**
     * Set to true by a showVideoAd request, and cleared by the first eligible onLoaded or by the
     * timer. There is one static flag, so an open window covers whichever eligible bean loads
     * first.
     */
    private static boolean canVideoLoaded = false;
    /**
     * 存放当前渠道的所有适配器的集合
     */
    private Map<String, AdsAdapter> adsAdapters = new HashMap<>();
    /**
     * Maps a platform key to an adapter class name and is filled once in the constructor. A key
     * from the remote config that is missing here yields null in initAdSdk.
     */
    private Map<String, String> adClassManagerNames = new HashMap<>();


    /**
     * For each platform in the remote config's platform-to-app-id map, loads the adapter class
     * named in adClassManagerNames, builds it with its no-argument constructor, registers it in
     * adsAdapters and initializes its SDK. This must run before any show call, because setAdWay
     * reports a load failure for a platform with no adapter. Each platform sits in its own try, so
     * a failing platform is skipped and the rest still load.
     */
    public void initAdSdk(Application application) {
        Map<String, String> ads = RemoteCommonConfigUtil.getInstance().getAllAdPlatforms();
        for (String platform : ads.keySet()) {
            try {
                // An unknown platform key gives null here, and Class.forName(null) throws, so the
                // catch skips that platform.
                String manager = adClassManagerNames.get(platform);
                String appId = ads.get(platform);
                Log.d("adLogger", "platform:" + platform + "  appId:" + appId);
                // FLAVOR is set inside the loop, so an empty platform map leaves it with whatever
                // value it had.
                Constans.FLAVOR = CommonConfig.sharedCommonConfig.market;
                Class managerClass = Class.forName(manager);
                AdsAdapter adsAdapter = (AdsAdapter) managerClass.newInstance();
                // The adapter is registered before initAdSdk is called on it, so an adapter whose
                // init throws still stays in the map.
                adsAdapters.put(platform, adsAdapter);
                adsAdapter.initAdSdk(application, appId, CommonConfig.sharedCommonConfig.appName, CommonConfig.sharedCommonConfig.isDebug);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 展示视频广告
     *
     * @param timeIndex     是 0 :预加载， 1：进入场景加载
     */
    public void showVideoAd(Activity context, ViewGroup viewGroup, int oldAdType, int positionIndex, int timeIndex, AdListener adListener) {
        Log.i("adLogger", "showVideoAd:" + viewGroup + ",adType:" + oldAdType);
        // Only native and reward types get a config here, and only when isShowOtherAd is set.
        // Launch, banner or any other type leaves adConfig null, which is only logged and never
        // reported to the listener.
        String newAdType = RemoteCommonConfigUtil.getInstance().oldAdType2NewAdType(oldAdType);
        RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean adConfig = null;
        switch (newAdType) {
            case "native":
                if (CommonConfig.sharedCommonConfig.isShowOtherAd) {
                    adConfig = RemoteCommonConfigUtil.getInstance().getNativeAd(positionIndex);
                } else {
                    Log.e("adLogger", "isShowOtherAd : false");
                }
                break;
            case "reward":
                if (CommonConfig.sharedCommonConfig.isShowOtherAd) {
                    adConfig = RemoteCommonConfigUtil.getInstance().getRewardAd(positionIndex);
                } else {
                    Log.e("adLogger", "isShowOtherAd : false");
                }
                break;
            default:
                break;
        }

        if (adConfig != null) {
            // The cache is used only for scene requests (index 1); preloads and retries always
            // make a new request. The oldest cached record of this type wins, whatever its
            // platform, and the remote weights are not consulted.
            VideoCacheRecord record = hasPlatformVideoCached(oldAdType);
            //先播本地缓存
            if (record != null && timeIndex == 1) {
                Log.i("adLogger", "has cache, play local");
                Log.i("adLogger", "platform:" + record.getPlatform());
                Log.d("adLogger", "埋点：发起广告请求-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(oldAdType) + "-" + record.getPlatform() + "-1");
                MtaUtils.toTrackDateHasParam(context, "ad_require", "发起广告请求", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(oldAdType))
                        .put("platform", record.getPlatform())
                        .put("time", 1));

                // The caller's adListener is not passed on this path. The adapter receives index 0
                // even though the request is tracked as index 1.
                adsAdapters.get(record.getPlatform()).showVideoAd(oldAdType, context, 0);
                // List.remove(Object) drops the first record that equals a new one with the same
                // platform and type, so each cached play uses up one record. With two cache events
                // for the same pair, one record is left for the next call.
                hasVideoAdCached.remove(new VideoCacheRecord(record.getPlatform(), oldAdType));
                Log.d("adLogger", "hasVideoAdCached :" + hasVideoAdCached.size());
            } else {//无缓存，直接请求并播放
                List<RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean> platforms = adConfig.getPlatforms();
                RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean randomPlatform = getRandomPlatform(platforms, timeIndex);
                // An empty weight list or all-zero weights end the call silently; the listener
                // hears nothing.
                if (randomPlatform == null) {
                    Log.e("adLogger", "platforms size 0");
                    return;
                }
                AdBean adBean = new AdBean();
                adBean.setContext(context);
                adBean.setTargetClass(targetClass);
                adBean.setAdType(oldAdType);
                // A new wrapper is made for this bean around adListener. Every callback for this
                // request is tracked, and the index-1 retry can call back into showVideoAd with
                // the same listener.
                adBean.setAdListener(createAdManagerListener(adListener));
                adBean.setTimeIndex(timeIndex);
                adBean.setPlatform(randomPlatform.getPlatform());
                adBean.setViewGroup(viewGroup);
                adBean.setPositionIndex(positionIndex);
                setAdId(newAdType, randomPlatform, adBean);

                Log.d("adLogger", "no cache, play directly");

                Log.d("adLogger", "ad_platform:" + randomPlatform.getPlatform());
                Log.d("adLogger", "ad_platformAppId:" + randomPlatform.getPlatformAppId());
                Log.d("adLogger", "ad_platformAdId:" + randomPlatform.getAdId());
                Log.d("adLogger", "埋点：发起广告请求-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
                MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_require", "发起广告请求", AttrMap.getInstance()
                        .put("flavor", Constans.FLAVOR)
                        .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                        .put("platform", randomPlatform.getPlatform())
                        .put("time", adBean.getTimeIndex()));

                Log.d("adLogger", "before canVideoLoaded :" + canVideoLoaded);
                // Opens the auto-play window before the request is sent. Example: a load after 1.2
                // s is played at once and marked in playedOnLoad. A load after 4 s finds the flag
                // already cleared, so its onVideoCached adds a cache record for the next index-1
                // call.
                canVideoLoaded = true;
                mContext = context;
                videoHandler.postDelayed(videoRunnable, VIDEO_AD_WAIT_TIME);
                // Sign 1 hands the bean to the adapter's showAd. If no adapter is registered, the
                // failure goes through the wrapper at once, while the window flag stays set until
                // the timer runs.
                setAdWay(adBean, randomPlatform.getPlatform(), 1);
            }
        } else {
            Log.e("adLogger", "adConfig is null!");
        }

    }

    private boolean isPlatformVideoCached(String platform, int oldAdType) {
        VideoCacheRecord record = new VideoCacheRecord(platform, oldAdType);
        return hasVideoAdCached.contains(record);
    }

    /**
     * Scans in insertion order and returns the oldest record whose type matches. Returns null for
     * an empty list or when nothing matches.
     */
    private VideoCacheRecord hasPlatformVideoCached(int oldAdType) {
        for (VideoCacheRecord record : hasVideoAdCached) {
            Log.d("adLogger", "hasVideoAdCached record:" + record.toString());
            if (oldAdType == record.getAdType()) {
                return record;
            }
        }
        return null;
    }


    /**
     * Dispatches a request to the platform's adapter: sign 1 shows the bean, sign 3 destroys, and
     * sign 2 or any other value does nothing. With no adapter for the platform, failure code 0 is
     * sent through the bean's listener. For a bean built by showAd or showVideoAd that listener is
     * the wrapper, so the failure is tracked and an index-1 request is retried at index 2.
     */
    private void setAdWay(AdBean adBean, String platform, int requestSign) {
        Log.i("adLogger", "setAdWay platform:" + platform + ",sign:" + requestSign);
        AdsAdapter adsAdapter = adsAdapters.get(platform);
        if (adsAdapter != null) {
            switch (requestSign) {
                case 1://show
                    adsAdapter.showAd(adBean);
                    break;
                case 2:
                    //disPlayInterstitial
                    break;
                case 3:
                    adsAdapter.destroyAd();
                    break;
                default:
                    break;
            }
        } else {
            Log.e("adLogger", "setAdWay adsAdapter is null");
            adBean.getAdListener().onLoadFailed(0, "其他", adBean);
        }
    }


    public void showAd(final Activity activity, final ViewGroup viewGroup, int oldAdType, int positionIndex, int timeIndex, AdListener listener) {
        Log.i("adLogger", "showAd oldAdType:" + oldAdType + ",positionIndex:" + positionIndex + ",timeIndex:" + timeIndex);
        // A null activity returns with no callback, before any config lookup.
        if (activity == null) {
            return;
        }
        // Every type except 10 needs a container, and a missing one returns silently. When a
        // container is given, its old views are removed on the UI thread. runOnUiThread runs at
        // once on that thread and posts otherwise, so the clear may happen after the request below
        // starts.
        if (oldAdType != 10 && viewGroup == null) {
            return;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewGroup != null)
                        viewGroup.removeAllViews();
                }
            });
        }

        RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean adConfig = null;
        String newAdType = RemoteCommonConfigUtil.getInstance().oldAdType2NewAdType(oldAdType);
        // The launch type is gated by isShowSplash and the other three by isShowOtherAd. An
        // unknown new type leaves adConfig null.
        switch (newAdType) {
            case "launch":
                if (CommonConfig.sharedCommonConfig.isShowSplash) {
                    adConfig = RemoteCommonConfigUtil.getInstance().getLaunchAd(positionIndex);
                } else {
                    Log.e("adLogger", "isShowSplash : false");
                }
                break;
            case "banner":
                if (CommonConfig.sharedCommonConfig.isShowOtherAd) {
                    adConfig = RemoteCommonConfigUtil.getInstance().getBannerAd(positionIndex);
                } else {
                    Log.e("adLogger", "isShowOtherAd : false");
                }
                break;
            case "native":
                if (CommonConfig.sharedCommonConfig.isShowOtherAd) {
                    adConfig = RemoteCommonConfigUtil.getInstance().getNativeAd(positionIndex);
                } else {
                    Log.e("adLogger", "isShowOtherAd : false");
                }
                break;
            case "reward":
                if (CommonConfig.sharedCommonConfig.isShowOtherAd) {
                    adConfig = RemoteCommonConfigUtil.getInstance().getRewardAd(positionIndex);
                } else {
                    Log.e("adLogger", "isShowOtherAd : false");
                }
                break;
            default:
                break;
        }
        if (adConfig != null) {
            List<RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean> platforms = adConfig.getPlatforms();
            // timeIndex picks the weight column: 0 and 1 use the first-show weights, and 2 uses
            // the second-show weights.
            RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean platformsBean = getRandomPlatform(platforms, timeIndex);
            if (platformsBean == null) {
                Log.e("adLogger", "platformsBean is null!");
                return;
            }
            AdBean adBean = new AdBean();
            adBean.setContext(activity);
            adBean.setTargetClass(targetClass);
            adBean.setViewGroup(viewGroup);
            adBean.setAdType(oldAdType);
            adBean.setAdListener(createAdManagerListener(listener));
            adBean.setTimeIndex(timeIndex);
            adBean.setPlatform(platformsBean.getPlatform());
            adBean.setPositionIndex(positionIndex);
            setAdId(newAdType, platformsBean, adBean);
            Log.d("adLogger", "ad_timeIndex:" + adBean.getTimeIndex());
            Log.d("adLogger", "ad_platform:" + platformsBean.getPlatform());
            Log.d("adLogger", "ad_platformAppId:" + platformsBean.getPlatformAppId());
            Log.d("adLogger", "ad_platformAdId:" + platformsBean.getAdId());

            Log.d("adLogger", "埋点：发起广告请求-" + Constans.FLAVOR + "-" + AdType.changeOldAdTypeToZH(adBean.getAdType()) + "-" + adBean.getPlatform() + "-" + adBean.getTimeIndex());
            MtaUtils.toTrackDateHasParam(adBean.getContext(), "ad_require", "发起广告请求", AttrMap.getInstance()
                    .put("flavor", Constans.FLAVOR)
                    .put("adType", AdType.changeOldAdTypeToZH(adBean.getAdType()))
                    .put("platform", platformsBean.getPlatform())
                    .put("time", adBean.getTimeIndex()));
            setAdWay(adBean, platformsBean.getPlatform(), 1);
        } else {
            Log.e("adLogger", "adConfig is null!");
            // Unlike showVideoAd, this method reports a missing config. The report goes straight
            // to the raw listener with a null bean, so it is neither tracked nor retried, and
            // listeners must accept a null bean here.
            listener.onLoadFailed(0, "adConfig is null", null);
        }
    }

    /**
     * Copies the platform's ad id into the bean field that matches the new type. A null id becomes
     * the literal "test", and an unrecognised type sets no id at all.
     */
    private void setAdId(String newAdType, RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean platformsBean, AdBean adBean) {
        String adId = platformsBean.getAdId();
        if (adId == null) {
            adId = "test";
        }
        //设置广告id
        switch (newAdType) {
            case "launch":
                adBean.setSplashId(adId);
                break;
            case "banner":
                adBean.setBannerId(adId);
                break;
            case "native":
                adBean.setNativeId(adId);
                break;
            case "reward":
                adBean.setRewardId(adId);
                break;
            default:
                break;
        }
    }

    /**
     * Returns one platform, drawn with probability proportional to its weight for timeIndex, or
     * null when the weights sum to 0.
     */
    private RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean getRandomPlatform(List<RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean> platforms, int timeIndex) {
        int[] chances = getChances(platforms, timeIndex);
        int sum = 0;
        int upperBound = 0;
        int select = 0;
        for (int chance : chances) {
            Log.d("adLogger", "change :" + chance);
            sum += chance;
        }

        // All-zero weights, an empty list, or a timeIndex that getChances does not handle end here.
        // Callers treat null as "nothing to show" and return without a callback.
        if (sum == 0) {
            Log.e("adLogger", "getRandomPlatform totalChance is 0!");
            return null;
        }

        // Weights are rescaled to total about 100. Example: 30 and 20 sum to 50, the rate is 2.0,
        // and they become 60 and 40. The int cast truncates, so 1, 1 and 1 become 33 each,
        // totalling 99. A draw between 99 and 100 then lands in no segment, and select stays 0,
        // the first platform.
        if (sum != 100) {
            double rate = 100.0f / sum;
            for (int i = 0; i < chances.length; i++) {
                chances[i] = (int) (chances[i] * rate);
            }
        }
        //随机生成一个随机数，其范围在0~100;
        double random = Math.random() * 100;
        // upperBound is the end of the segments seen so far. With weights 60 and 40,
        // a draw of 72.5 skips segment 0 (0..60) and stops in segment 1 (60..100).
        for (int i = 0; i < chances.length; i++) {
            // 判断随机数的范围;
            // 原理：将一个数字轴分成了无数条线段，每段线段长度等于随机
            // 项的随机因子数，每次抛出一颗石头（其实就是一个数字）在这条
            // 数字轴上，看落在哪一条线段上就将对应的平台返回;
            // 没有落在任何线段上时返回第一个平台
            if (random > upperBound) {
                upperBound += chances[i];
                if (random < upperBound) {
                    select = i;
                    break;
                }
            }
        }

        Log.i("adLogger", "getRandomPlatform : " + platforms.get(select).getPlatform());
        return platforms.get(select);
    }

    /**
     * Builds one weight per platform in list order. Index 0 (preload) and index 1 share the
     * first-show weight, index 2 uses the second-show weight, and any other index leaves every
     * weight at 0.
     */
    private int[] getChances(List<RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean> platforms, int timeIndex) {
        int[] chances = new int[platforms.size()];
        for (int i = 0; i < platforms.size(); i++) {
            RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean platformsBean = platforms.get(i);
            if (timeIndex == 1) {
                chances[i] = platformsBean.getFirstShowChance();
            } else if (timeIndex == 2) {
                chances[i] = platformsBean.getSecondShowChance();
            } else if (timeIndex == 0) {//预
                chances[i] = platformsBean.getFirstShowChance();
            }
        }

        return chances;
    }


}
