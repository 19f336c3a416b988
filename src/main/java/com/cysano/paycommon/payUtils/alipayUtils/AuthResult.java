/*
 * Reads an Alipay SDK result map. The three top-level entries are copied as given, and the result
 * string is split on "&" to pick out four known keys. A null map leaves every field null, and an
 * empty result leaves the four parsed fields null.
 */
package com.cysano.paycommon.payUtils.alipayUtils;

import android.text.TextUtils;

import java.util.Map;

/**
 * An Alipay authorisation result: resultStatus, memo and the "k=v&..." result string.
 */
public class AuthResult {

    private String resultStatus;
    private String memo;
    private String result;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;
    private String user_id;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
        result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Pairs without "=" are skipped, and only the first "=" splits, so a value may itself
        // contain "=". Example: auth_code="ab=c" with removeBrackets gives ab=c.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // The length check leaves a value made of a single quote character as it is.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            // Unknown keys are ignored, and a repeated key keeps its last value.
            switch (key) {
                case "result_code":
                    resultCode = value;
                    break;
                case "auth_code":
                    authCode = value;
                    break;
                case "alipay_open_id":
                    alipayOpenId = value;
                    break;
                case "user_id":
                    user_id = value;
                    break;
                default:
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public String getUser_id() {
        return user_id;
    }
}
