/*
 * Keeps the signed-in state in the "user_info" SharedPreferences store and talks to the account
 * server. takenBody builds a signed JSON request, toGetTakenImpl sends it asynchronously and
 * reports to a listener, and saveTaken writes the answer back. isCanUseVip reads those stored
 * fields together with the plan bought on the device. TokenSyncJob also calls takenBody and
 * saveTaken, so both paths write the same keys.
 */
package com.cysano.login.utils;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cysano.httputil.BaseUtil;
import com.cysano.httputil.HttpManager;
import com.cysano.httputil.RxHelper;
import com.cysano.login.Api;
import com.cysano.paycommon.OtherLoginManager;
import com.cysano.paycommon.PayCommonConfig;
import com.cysano.paycommon.bean.LoginBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The signed-in state, the VIP check and the status check against the account server.
 */
public class ViewUtils {

    /** A status check after a payment the app did not see confirmed. */
    public static final long TakenPostSignNoPayCallBack = 1;

    /**
     * onPrepare and the no-network onError run on the calling thread; the other callbacks arrive
     * on the main thread through RxHelper.
     */
    public interface GetTakenImplLisener {
        void onPrepare();

        void onSuccess(String msg);

        void onFaild(String msg);

        void onError();
    }

    /**
     * Reads only the stored flag; it does not look at the token or the expiry.
     */
    public static boolean isLogin() {
        return SPUtils.getInstance("user_info").getBoolean("isLogin", false);
    }

    /**
     * VIP when the plan bought on this device still runs, or the account server's answer stored
     * at sign-in or the last status check says VIP ("isR") until a "timeExpire" still to come.
     */
    public static boolean isCanUseVip(Context context) {
        // A running local plan wins over whatever the server said, so a purchase not yet confirmed
        // still unlocks VIP.
        if (PayCommonConfig.sharedCommonConfig.getProductIsValid(context)) {
            return true;
        }
        SPUtils userInfo = SPUtils.getInstance("user_info");
        if (!userInfo.getBoolean("isLogin", false) || !userInfo.getBoolean("isR", false)) {
            return false;
        }
        // An empty or unparseable timeExpire gives null and so no VIP. Example: "2030-01-01"
        // parses as local midnight and counts only while the clock is before it.
        Date expire = parseTime(userInfo.getString("timeExpire", ""));
        return expire != null && expire.getTime() > System.currentTimeMillis();
    }

    public static void toLogout() {
        OtherLoginManager.getInstance().toLogout();
    }

    /**
     * Asks the account server for the signed-in user's status; VIP answers onSuccess, others
     * onFaild, a failed request onError. The answer is stored in "user_info".
     */
    public static void toGetTakenImpl(Context context, final GetTakenImplLisener lisener, long postSignType) {
        // With no connection the listener gets onError at once, onPrepare is never called, and no
        // request is sent.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前无网络连接，请先连接网络");
            lisener.onError();
            return;
        }
        HttpManager.getInstance().getApiService(Api.class, BaseUtil.baseUrl)
                .toGetTaken(takenBody(postSignType))
                .compose(RxHelper.<LoginBean>rxSchedulerHelper())
                .subscribe(new Observer<LoginBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        lisener.onPrepare();
                    }

                    @Override
                    public void onNext(LoginBean bean) {
                        // A server refusal or missing data skips saving and falls through to
                        // onFaild. A saved non-VIP answer also ends in onFaild.
                        if (bean.isSucc() && bean.getData() != null) {
                            saveTaken(bean);
                            if (bean.getData().isIsR()) {
                                lisener.onSuccess(bean.getMsg());
                                return;
                            }
                        }
                        lisener.onFaild(bean.getMsg());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and parse errors both end here, and nothing is stored.
                        lisener.onError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The signed request of a status check.
     */
    public static RequestBody takenBody(long postSignType) {
        // The sign covers only the noncestr and timestamp entries, taken from a sorted TreeMap.
        // The same two values are also put into the body beside it.
        String nonceStr = BaseUtil.genNonceStr();
        String timestamp = String.valueOf(BaseUtil.genTimeStamp());
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
        parameters.put("noncestr", nonceStr);
        parameters.put("timestamp", timestamp);
        SPUtils userInfo = SPUtils.getInstance("user_info");
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("noncestr", nonceStr);
        hashMap.put("timestamp", timestamp);
        hashMap.put("sign", BaseUtil.createSign(PayCommonConfig.KEY, parameters));
        // userId is read from the "openId" key. Missing stored values are sent as empty strings.
        hashMap.put("userId", userInfo.getString("openId", ""));
        hashMap.put("accessToken", userInfo.getString("accessToken", ""));
        hashMap.put("packageName", AppUtils.getAppPackageName());
        hashMap.put("platformType", PayCommonConfig.sharedCommonConfig.flavorName);
        hashMap.put("postSignType", String.valueOf(postSignType));
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BaseUtil.mapToJson(hashMap));
    }

    /**
     * Stores a status answer of the account server in "user_info".
     */
    public static void saveTaken(LoginBean bean) {
        SPUtils userInfo = SPUtils.getInstance("user_info");
        // A null timeExpire is stored as "", which isCanUseVip reads as no VIP. overdue is written
        // only when an expiry is present; otherwise the old value stays.
        String timeExpire = bean.getData().getTimeExpire() == null ? "" : bean.getData().getTimeExpire();
        userInfo.put("timeExpire", timeExpire);
        if (!TextUtils.isEmpty(timeExpire)) {
            userInfo.put("overdue", bean.getData().isOverdue());
        }
        userInfo.put("isR", bean.getData().isIsR());
        // An empty or null token keeps the stored one rather than clearing it.
        if (!TextUtils.isEmpty(bean.getData().getAccessToken())) {
            userInfo.put("accessToken", bean.getData().getAccessToken());
        }
    }

    /**
     * Uses the device's default time zone and returns null for anything else. Example: "2030-05-01
     * 08:00:00.0" is cut to its first 19 characters and parsed with seconds, while "2030-05-01" is
     * parsed as a date alone.
     */
    private static Date parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            if (time.length() >= 19) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time.substring(0, 19));
            }
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(time);
        } catch (Exception e) {
            return null;
        }
    }
}
