package com.cysano.paycommon.bean;

/**
 * The QQ profile answer.
 */
public class QQLoginInfoBean {

    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
