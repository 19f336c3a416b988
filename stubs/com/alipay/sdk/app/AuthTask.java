// Stand-in for the Alipay SDK (not served here): authorisation signs in the account of this
// device and answers in the SDK's result format.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.DeviceAccount;

public class AuthTask {

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        if (authInfo == null || !authInfo.contains("app_id=")) {
            result.put("resultStatus", "4001");
            result.put("memo", "参数错误");
            result.put("result", "");
            return result;
        }
        String account = DeviceAccount.id(activity, "alipay");
        String userId = "2088" + new java.math.BigInteger(account, 16).toString().substring(0, 12);
        result.put("resultStatus", "9000");
        result.put("memo", "处理成功");
        result.put("result", "success=true&result_code=200&auth_code=" + UUID.randomUUID().toString().replace("-", "")
                + "&alipay_open_id=" + account + "&user_id=" + userId);
        return result;
    }
}
