/*
 * Gson fills idstr and name from the Weibo users/show answer.
 */
package com.cysano.paycommon.bean;

/**
 * The Weibo user answer.
 */
public class WbLoginInfoBean {

    private String idstr;
    private String name;

    public String getIdstr() {
        return idstr;
    }

    public String getName() {
        return name;
    }
}
