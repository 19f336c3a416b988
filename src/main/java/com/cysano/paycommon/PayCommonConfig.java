/*
 * Holds the pay library's settings as static fields and runs two payment paths. For Alipay, alipay
 * looks up the plan price and payOrder signs the order and runs the SDK on a new thread, then
 * posts the answer to the main thread as a PayCallBack call. For WeChat, weChatPay gets a signed
 * order from the pay server through HttpManager and hands it to the WeChat app. It posts
 * WxPayEvent(-1) on EventBus when no order comes back.
 */
package com.cysano.paycommon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cysano.httputil.BaseUtil;
import com.cysano.httputil.HttpManager;
import com.cysano.httputil.RxHelper;
import com.cysano.paycommon.aliPay.PayCallBack;
import com.cysano.paycommon.bean.WxOrderBean;
import com.cysano.paycommon.net.Api;
import com.cysano.paycommon.payUtils.alipayUtils.OrderInfoUtil2_0;
import com.cysano.paycommon.weChat.WxPayEvent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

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
 * The pay library's settings (app ids, keys, prices, which sign-in rows show) and its payments:
 * Alipay through the SDK, WeChat through an order from the pay server; and the plan bought on
 * this device ("deadtime" in "user_info").
 */
public class PayCommonConfig {

    /**
     * The shared instance: flavorName, getProductIsValid and the pay methods are reached through
     * it, while the settings are static.
     */
    public static final PayCommonConfig sharedCommonConfig = new PayCommonConfig();

    /** The key the account server checks request signs with. */
    public static String KEY = "dailyscreen-local-sign-key";
    public static String PID = "2088000000000000";
    public static String APPID = "2021000000000000";
    /**
     * An empty key makes payOrder choose RSA and makes getSign produce an empty sign.
     */
    public static String RSA2_PRIVATE = "";
    public static String QQ_APPID = "1100000000";
    public static String WEIBO_APP_KEY = "1000000000";
    public static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static String SCOPE = "email";
    public static String wxAppId = "wx0000000000000000";
    /** The plan of the last payment started. */
    public static String subPayType = "oneYear";
    public static String ONEMONTH_PRICE = "9.9";
    /** WeChat, Alipay, QQ, Weibo rows and the account-login link of the sign-in dialog. */
    public static boolean[] isShowOtherLogin = {true, true, true, true, false};
    public static Class targetClass;
    public static Class vipClass;

    public String flavorName = "other";

    /**
     * Maps a plan name to the Alipay total_amount string.
     */
    private static final Map<String, String> PRICES = new HashMap<>();

    static {
        PRICES.put("oneYear", "58");
        PRICES.put("threeMonth", "25");
        // Copies ONEMONTH_PRICE once, when the class initialises; assigning the field later leaves
        // this map unchanged.
        PRICES.put("oneMonth", ONEMONTH_PRICE);
    }

    /**
     * Whether the plan bought on this device still runs.
     */
    public boolean getProductIsValid(Context context) {
        // The "永久" marker counts as a plan with no end, and empty or the cleared "0" as none.
        // Other values must parse as "yyyy-MM-dd HH:mm:ss" in the default time zone, and a parse
        // failure means no plan. Example: a deadtime that TempPayHandleUtil set one year ahead
        // stays valid until that second passes.
        String deadTime = getDeadTime(context);
        if (TextUtils.equals(deadTime, "永久")) {
            return true;
        }
        if (TextUtils.isEmpty(deadTime) || TextUtils.equals(deadTime, "0")) {
            return false;
        }
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(deadTime);
            return end.getTime() > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    public String getDeadTime(Context context) {
        return SPUtils.getInstance("user_info").getString("deadtime", "");
    }

    public void alipay(String subType, final Activity activity, final PayCallBack payCallBack) {
        // Stored in the static field before ordering, so it holds the plan of the last attempt
        // even when that payment fails.
        subPayType = subType;
        // The amount comes from PRICES by plan name; for example, "threeMonth" orders 25.
        payOrder(activity, PRICES.get(subType), subType, new OrderResult() {
            @Override
            public void onResult(Map<String, String> result) {
                // Only resultStatus "9000" reports paySuccess. Any other status, or a missing one,
                // goes to payFailure with the SDK's memo.
                if (TextUtils.equals(result.get("resultStatus"), "9000")) {
                    payCallBack.paySuccess();
                } else {
                    payCallBack.payFailure(result.get("memo"));
                }
            }
        });
    }

    /**
     * The Alipay SDK's answer to an order.
     */
    public interface OrderResult {
        void onResult(Map<String, String> result);
    }

    /**
     * Builds and signs an Alipay order of the amount for the plan, pays it through the Alipay SDK
     * off the main thread and gives the answer on the main thread.
     */
    public static void payOrder(final Activity activity, String amount, String subject, final OrderResult orderResult) {
        // A non-empty private key selects RSA2, and the same flag sets sign_type in the
        // parameters, so the declared and actual algorithms agree.
        boolean rsa2 = RSA2_PRIVATE.length() > 0;
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APPID, amount, subject, rsa2);
        // The order string is the URL-encoded parameters, then "&", then the "sign=..." pair from
        // getSign.
        final String orderInfo = OrderInfoUtil2_0.buildOrderParam(params) + "&" + OrderInfoUtil2_0.getSign(params, RSA2_PRIVATE, rsa2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user leaves the Alipay flow, so it runs on this worker
                // thread and not the main thread.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // Posted to the main looper so the result handler can touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        orderResult.onResult(result);
                    }
                });
            }
        }).start();
    }

    public void weChatPay(String subType, final Activity activity) {
        subPayType = subType;
        // Without the WeChat app installed the method only shows a toast and returns; it posts no
        // WxPayEvent.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId, false);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShort("您还没有安装微信客户端，无法进行支付！");
            return;
        }
        api.registerApp(wxAppId);
        String nonceStr = BaseUtil.genNonceStr();
        String timestamp = String.valueOf(BaseUtil.genTimeStamp());
        // As in the status check, the sign covers only noncestr and timestamp from the sorted map,
        // signed with KEY.
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
        parameters.put("noncestr", nonceStr);
        parameters.put("timestamp", timestamp);
        Map<String, String> body = new HashMap<>();
        body.put("noncestr", nonceStr);
        body.put("timestamp", timestamp);
        body.put("sign", BaseUtil.createSign(KEY, parameters));
        body.put("subType", subType);
        body.put("packageName", AppUtils.getAppPackageName());
        body.put("platformType", flavorName);
        // The user id comes from the "userId" key here, while the status check sends the "openId"
        // key.
        body.put("userId", SPUtils.getInstance("user_info").getString("userId", ""));
        HttpManager.getInstance().getApiService(Api.class, BaseUtil.baseUrl)
                .toWxOrder(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BaseUtil.mapToJson(body)))
                .compose(RxHelper.<WxOrderBean>rxSchedulerHelper())
                .subscribe(new Observer<WxOrderBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(WxOrderBean order) {
                        // A refused order shows the server's message and posts WxPayEvent(-1). A
                        // network error below posts the same event without the toast.
                        if (order.isSucc() && order.getData() != null) {
                            PayReq req = new PayReq();
                            req.appId = order.getData().appid;
                            req.partnerId = order.getData().partnerid;
                            req.prepayId = order.getData().prepayid;
                            req.packageValue = order.getData().packageValue;
                            req.nonceStr = order.getData().noncestr;
                            req.timeStamp = order.getData().timestamp;
                            req.sign = order.getData().sign;
                            api.sendReq(req);
                        } else {
                            ToastUtils.showShort(order.getMsg());
                            EventBus.getDefault().post(new WxPayEvent(-1));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new WxPayEvent(-1));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
