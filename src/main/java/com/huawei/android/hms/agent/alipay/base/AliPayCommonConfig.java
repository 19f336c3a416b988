package com.huawei.android.hms.agent.alipay.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cysano.paycommon.PayCommonConfig;
import com.cysano.paycommon.payUtils.alipayUtils.OrderInfoUtil2_0;

import java.util.Locale;
import java.util.Map;

/**
 * Alipay payments of the old local-VIP screens: an order of the amount for the plan code, paid
 * through the Alipay SDK; the answer comes on the main thread.
 */
public class AliPayCommonConfig {

    public static final AliPayCommonConfig sharedCommonConfig = new AliPayCommonConfig();

    public void pay(String code, double amount, final Activity activity, final PayCallBack callBack) {
        boolean rsa2 = PayCommonConfig.RSA2_PRIVATE.length() > 0;
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(PayCommonConfig.APPID,
                String.format(Locale.US, "%.2f", amount), "vip" + code, rsa2);
        final String orderInfo = OrderInfoUtil2_0.buildOrderParam(params) + "&"
                + OrderInfoUtil2_0.getSign(params, PayCommonConfig.RSA2_PRIVATE, rsa2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.get("resultStatus");
                        if (TextUtils.equals(status, "9000")) {
                            callBack.paySuccess();
                        } else {
                            callBack.payFailure(status);
                        }
                    }
                });
            }
        }).start();
    }
}
