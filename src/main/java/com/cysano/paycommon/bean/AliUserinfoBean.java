package com.cysano.paycommon.bean;

/**
 * The Alipay user-info answer (nothing of it is read).
 */
public class AliUserinfoBean {
}
