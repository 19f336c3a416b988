/*
 * Reports the answer of a payment: success, or failure with its status.
 */
package com.huawei.android.hms.agent.alipay.base;

public interface PayCallBack {

    void paySuccess();

    void payFailure(String errorCode);
}
