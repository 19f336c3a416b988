/*
 * Mirrors the remote config's JSON tree. The classes have only getters and no setters or value
 * constructors, so their fields can be filled only reflectively, as a JSON parser does. Any field
 * missing from the input stays null, 0 or false. The tree runs from data, to one ad config per
 * flavor, to ads per ad type, to config entries, to platforms, each with its app id, ad id and two
 * show chances.
 */
package com.cysano.common.bean;

import java.util.List;

/**
 * The remote common config: the privacy-policy version, the ads of each market and the
 * third-party links.
 */
public class RemoteConfigBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private PrivacyPolicyConfigBean privacyPolicyConfig;
        private List<AllAdConfigBean> allAdConfig;
        private List<ThirdPartyLinkBean> thirdPartyLinkList;

        public PrivacyPolicyConfigBean getPrivacyPolicyConfig() {
            return privacyPolicyConfig;
        }

        public List<AllAdConfigBean> getAllAdConfig() {
            return allAdConfig;
        }

        public List<ThirdPartyLinkBean> getThirdPartyLinkList() {
            return thirdPartyLinkList;
        }

        public static class PrivacyPolicyConfigBean {

            private int policyCode;
            /**
             * False when the input omits it.
             */
            private boolean isExitWhenDisagreePrivacyPolicy;

            public int getPolicyCode() {
                return policyCode;
            }

            /**
             * The getter name repeats "Is"; it is used as it stands.
             */
            public boolean isIsExitWhenDisagreePrivacyPolicy() {
                return isExitWhenDisagreePrivacyPolicy;
            }
        }

        public static class AllAdConfigBean {

            /**
             * Names a market, the kind of value Constans.FLAVOR holds.
             */
            private String flavor;
            private List<AdsBean> ads;

            public String getFlavor() {
                return flavor;
            }

            public List<AdsBean> getAds() {
                return ads;
            }

            public static class AdsBean {

                /**
                 * A String here, unlike the int adType in AdBean and VideoCacheRecord, so matching
                 * the two needs a conversion.
                 */
                private String adType;
                /**
                 * A list of config entries for this ad type, each with its own platform list.
                 */
                private List<ThisAdConfigBean> thisAdConfig;

                public String getAdType() {
                    return adType;
                }

                public List<ThisAdConfigBean> getThisAdConfig() {
                    return thisAdConfig;
                }

                public static class ThisAdConfigBean {

                    private List<PlatformsBean> platforms;

                    public List<PlatformsBean> getPlatforms() {
                        return platforms;
                    }

                    public static class PlatformsBean {

                        private String platform;
                        /**
                         * The platform's own app id, kept apart from adId, which names the single
                         * ad slot.
                         */
                        private String platformAppId;
                        private String adId;
                        /**
                         * Both chances are plain ints and are 0 when the input omits them.
                         */
                        private int firstShowChance;
                        private int secondShowChance;

                        public String getPlatform() {
                            return platform;
                        }

                        public String getPlatformAppId() {
                            return platformAppId;
                        }

                        public String getAdId() {
                            return adId;
                        }

                        public int getFirstShowChance() {
                            return firstShowChance;
                        }

                        public int getSecondShowChance() {
                            return secondShowChance;
                        }
                    }
                }
            }
        }

        public static class ThirdPartyLinkBean {

            private String thirdPartyCode;
            private String thirdPartyLink;
            private String thirdPartyName;
            /**
             * Whether the link is shown. It is false when the input leaves it out.
             */
            private boolean thirdPartyShow;
            private String thirdPartyIcon;

            public String getThirdPartyCode() {
                return thirdPartyCode;
            }

            public String getThirdPartyLink() {
                return thirdPartyLink;
            }

            public String getThirdPartyName() {
                return thirdPartyName;
            }

            public boolean isThirdPartyShow() {
                return thirdPartyShow;
            }

            public String getThirdPartyIcon() {
                return thirdPartyIcon;
            }
        }
    }
}
