/*
 * Reports how an Alipay payment ended: success, or failure with the SDK's memo.
 */
package com.cysano.paycommon.aliPay;

public interface PayCallBack {

    void paySuccess();

    void payFailure(String msg);
}
