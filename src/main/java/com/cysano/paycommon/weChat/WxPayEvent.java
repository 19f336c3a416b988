package com.cysano.paycommon.weChat;

/**
 * A WeChat pay result on the EventBus: 0 paid, -1 error, -2 cancelled.
 */
public class WxPayEvent {

    private final int wxResultCode;

    public WxPayEvent(int wxResultCode) {
        this.wxResultCode = wxResultCode;
    }

    public int getWxResultCode() {
        return wxResultCode;
    }
}
