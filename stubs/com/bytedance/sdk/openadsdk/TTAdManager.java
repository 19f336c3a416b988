// Stand-in for the Pangle SDK ad manager (not served here): hands out TTAdNative loaders that answer locally.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
