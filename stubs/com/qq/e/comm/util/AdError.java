// Stand-in for the Tencent ad SDK error type (not served here): the stand-in ads never fail, so nothing creates one with real values.
package com.qq.e.comm.util;

public class AdError {

    public int getErrorCode() {
        return 0;
    }

    public String getErrorMsg() {
        return "";
    }
}
