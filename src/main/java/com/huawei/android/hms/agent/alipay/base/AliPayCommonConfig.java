package com.huawei.android.hms.agent.alipay.base;

import android.app.Activity;
import android.text.TextUtils;

import com.cysano.paycommon.PayCommonConfig;

import java.util.Locale;
import java.util.Map;

/**
 * Alipay payments of the old local-VIP screens: an order of the amount for the plan code, paid
 * through the Alipay SDK; the answer comes on the main thread.
 */
public class AliPayCommonConfig {

    public static final AliPayCommonConfig sharedCommonConfig = new AliPayCommonConfig();

    public void pay(String code, double amount, final Activity activity, final PayCallBack callBack) {
        PayCommonConfig.payOrder(activity, String.format(Locale.US, "%.2f", amount), "vip" + code, new PayCommonConfig.OrderResult() {
            @Override
            public void onResult(Map<String, String> result) {
                String status = result.get("resultStatus");
                if (TextUtils.equals(status, "9000")) {
                    callBack.paySuccess();
                } else {
                    callBack.payFailure(status);
                }
            }
        });
    }
}
