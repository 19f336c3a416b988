// Stand-in for the Tencent ad SDK ad size (not served here): accepted and ignored; the stand-in view sizes itself.
package com.qq.e.ads.nativ;

public class ADSize {

    public ADSize(int width, int height) {
    }
}
