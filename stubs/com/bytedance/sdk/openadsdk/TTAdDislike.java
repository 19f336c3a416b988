// Stand-in for the Pangle SDK dislike type (not served here): only the callback interface TtAdManager implements.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
