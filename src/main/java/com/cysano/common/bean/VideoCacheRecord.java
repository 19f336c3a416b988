/*
 * Immutable key for a cached video ad. equals and hashCode both use platform and adType, so two
 * records with the same pair match as one entry in a hash set or map.
 */
package com.cysano.common.bean;

import java.util.Objects;

/**
 * A video ad that a platform has cached: which platform, and which old ad type.
 */
public class VideoCacheRecord {

    private final String platform;
    private final int adType;

    public VideoCacheRecord(String platform, int adType) {
        this.platform = platform;
        this.adType = adType;
    }

    public String getPlatform() {
        return platform;
    }

    public int getAdType() {
        return adType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoCacheRecord)) {
            return false;
        }
        VideoCacheRecord that = (VideoCacheRecord) o;
        // Objects.equals lets a null platform compare without throwing; it equals only another
        // null platform.
        return adType == that.adType && Objects.equals(platform, that.platform);
    }

    @Override
    public int hashCode() {
        return Objects.hash(platform, adType);
    }

    @Override
    public String toString() {
        return "VideoCacheRecord{platform='" + platform + "', adType=" + adType + "}";
    }
}
