/*
 * Immutable request parameters built through the nested Builder: the space id, cache-only flag,
 * banner size and position, open-ad timeout and extra data. The package-private constructor copies
 * each field from the builder at build time, so changing the builder afterwards does not affect
 * requests already built.
 */
package com.cocos.game.adc.request;

import androidx.annotation.NonNull;

/**
 * 广告请求参数
 */
public class MagnetRequest {
    @NonNull
    private final String spaceId;
    private final boolean cacheOnly;
    private final BannerSize bannerSize;
    private final int bannerPosition;
    private final long openAdTimeout;
    private final String extendData;

    MagnetRequest(Builder builder) {
        spaceId = builder.spaceId;
        cacheOnly = builder.cacheOnly;
        bannerSize = builder.bannerSize;
        bannerPosition = builder.bannerPosition;
        openAdTimeout = builder.openAdTimeout;
        extendData = builder.extendData;
    }

    public int getBannerPosition() {
        return bannerPosition;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public String getExtendData() {
        return extendData;
    }

    public long getOpenAdTimeout() {
        return openAdTimeout;
    }

    @NonNull
    public String getSpaceId() {
        return spaceId;
    }

    /**
     * When true, the display process looks only in the ad cache and fails on a miss instead of
     * loading from the network.
     */
    public boolean isCacheOnly() {
        return cacheOnly;
    }

    /**
     * Defaults are bannerPosition BOTTOM, cacheOnly false and openAdTimeout 0, with bannerSize and
     * extendData null. Each setter returns the builder for chaining, and build can be called
     * repeatedly to make separate requests.
     */
    public static class Builder {

        private boolean cacheOnly;
        private BannerSize bannerSize;
        private int bannerPosition;
        private long openAdTimeout;
        private String extendData;
        @NonNull
        private String spaceId;

        public Builder(@NonNull String spaceId) {
            this.spaceId = spaceId;
            this.bannerPosition = BannerPosition.BOTTOM;
        }

        public Builder bannerPosition(int position) {
            this.bannerPosition = position;
            return this;
        }

        public Builder bannerSize(BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        public MagnetRequest build() {
            return new MagnetRequest(this);
        }

        /**
         * 是否只查询缓存
         *
         * @param cacheOnly 默认是false
         */
        public Builder cacheOnly(boolean cacheOnly) {
            this.cacheOnly = cacheOnly;
            return this;
        }

        public Builder extendData(String extendData) {
            this.extendData = extendData;
            return this;
        }

        public Builder openAdTimeout(long timeout) {
            this.openAdTimeout = timeout;
            return this;
        }

        /**
         * Replaces the id given to the constructor.
         */
        public Builder spaceId(@NonNull String spaceId) {
            this.spaceId = spaceId;
            return this;
        }
    }
}
