// Stand-in for the Pangle SDK ad request (not served here): keeps only what the local stand-in ads report back.
package com.bytedance.sdk.openadsdk;

/**
 * Keeps only the express size and reward; unlike Pangle's AdSlot, the code id, ad count, image
 * size, deep-link, user id and orientation setters discard their values.
 */
public class AdSlot {

    final int expressWidth;
    final int expressHeight;
    final String rewardName;
    final int rewardAmount;

    private AdSlot(Builder b) {
        expressWidth = b.expressWidth;
        expressHeight = b.expressHeight;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
    }

    public static class Builder {
        private int expressWidth;
        private int expressHeight;
        private String rewardName = "";
        private int rewardAmount;

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(int width, int height) {
            expressWidth = width;
            expressHeight = height;
            return this;
        }

        public Builder setRewardName(String name) {
            rewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            rewardAmount = amount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
