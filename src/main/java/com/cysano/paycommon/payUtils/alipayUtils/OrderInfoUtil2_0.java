/*
 * Builds the strings the Alipay SDK takes. It makes a parameter map for a login authorisation or
 * an app payment and writes that map as URL-encoded "k=v&..." pairs. It also makes a "sign=" pair,
 * signed with an RSA private key over the sorted, unencoded pairs. payOrder joins the last two
 * with "&".
 */
package com.cysano.paycommon.payUtils.alipayUtils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Builds the Alipay request strings: the parameters, their URL-encoded form and the RSA sign.
 */
public class OrderInfoUtil2_0 {

    /**
     * Parameters for authorising an Alipay account for the given partner, app and target id;
     * sign_type follows rsa2 as in the order map.
     */
    public static Map<String, String> buildAuthInfoMap(String pid, String app_id, String target_id, boolean rsa2) {
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("app_id", app_id);
        keyValues.put("pid", pid);
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("methodname", "alipay.open.auth.sdk.code.get");
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", target_id);
        keyValues.put("auth_type", "AUTHACCOUNT");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return keyValues;
    }

    /**
     * The parameters of an app payment of the amount for the subject.
     */
    public static Map<String, String> buildOrderParamMap(String app_id, String totalAmount, String subject, boolean rsa2) {
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("app_id", app_id);
        // out_trade_no is a fresh random UUID with its dashes removed (32 hex characters), so each
        // call makes a new trade, and timeout_express sets 30 minutes.
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                + totalAmount + "\",\"subject\":\"" + subject + "\",\"out_trade_no\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // The timestamp comes from the device clock in the default time zone.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * Values are URL-encoded and joined in the map's own iteration order, which for the HashMap
     * from buildOrderParamMap is unsorted; only getSign sorts.
     */
    public static String buildOrderParam(Map<String, String> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(buildKeyValue(keys.get(i), map.get(keys.get(i)), true));
        }
        return sb.toString();
    }

    /**
     * "sign=" and the URL-encoded RSA sign over the sorted parameters; an empty sign with no key.
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        // Keys are sorted and values left unencoded, because the plain string is what gets signed;
        // only the resulting Base64 sign is URL-encoded.
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder authInfo = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                authInfo.append('&');
            }
            authInfo.append(buildKeyValue(keys.get(i), map.get(keys.get(i)), false));
        }
        String sign = "";
        if (rsaKey != null && !rsaKey.isEmpty()) {
            try {
                // The key is read as Base64 PKCS#8. A bad key or a signing error is printed, the
                // sign stays empty, and the result is "sign=".
                PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
                // rsa2 picks SHA-256 with RSA; otherwise SHA-1 with RSA is used.
                Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
                signature.initSign(key);
                signature.update(authInfo.toString().getBytes("UTF-8"));
                // NO_WRAP keeps the Base64 on one line, and URL-encoding turns its '+', '/' and
                // '=' into %2B, %2F and %3D.
                sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "sign=" + sign;
    }

    /**
     * A null value becomes "". Example: ("subject", "a b", true) gives subject=a+b, while with
     * false it gives subject=a b.
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        if (value == null) {
            value = "";
        }
        if (isEncode) {
            try {
                return key + "=" + URLEncoder.encode(value, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                return key + "=" + value;
            }
        }
        return key + "=" + value;
    }
}
