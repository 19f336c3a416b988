package com.cysano.httputil;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.SortedMap;

/**
 * The account server's address and the request signing: a nonce, a timestamp and an MD5 sign
 * over the sorted parameters and the key.
 */
public class BaseUtil {

    /** The account server; the app sets it from its settings at start. */
    public static String baseUrl = "http://localhost:18081/";

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String genNonceStr() {
        return getRandomString(32);
    }

    /**
     * Seconds since the epoch.
     */
    public static long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * "k1=v1&k2=v2&...&key=KEY" over the non-empty values in key order, MD5 in upper-case hex.
     */
    public static String createSign(String key, SortedMap<Object, Object> parameters) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
            Object v = entry.getValue();
            if (v != null && !"".equals(v) && !"sign".equals(entry.getKey()) && !"key".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(v).append('&');
            }
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String mapToJson(Map<String, String> map) {
        return new Gson().toJson(map);
    }
}
