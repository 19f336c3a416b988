/*
 * Gson fills these from the pay server's order answer, and weChatPay copies the data fields one by
 * one into a WeChat PayReq.
 */
package com.cysano.paycommon.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The pay server's WeChat order: what the WeChat pay request carries.
 */
public class WxOrderBean {

    private boolean isSucc;
    private String msg;
    private DataBean data;

    public boolean isSucc() {
        return isSucc;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * "package" is a Java keyword, so this annotation maps the JSON key onto packageValue.
         */
        @SerializedName("package")
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
