/*
 * The QQ login answer as Gson fills it, read only: the access token, its expiry as a string, and
 * the openid.
 */
package com.cysano.paycommon.bean;

/**
 * The QQ login answer.
 */
public class QQLoginBean {

    private String access_token;
    private String expires_in;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getOpenid() {
        return openid;
    }
}
