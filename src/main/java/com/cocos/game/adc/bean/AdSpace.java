/*
 * Describes one configured ad space, parsed from JSON together with its list of AdPlacement
 * sources, and maps its numeric format to ad type names. getAdType combines the format with a
 * placement's source and banner size, while getEVLAdFormat gives a format label string for the
 * same format. MediationConfig keys these objects by spaceId.
 */
package com.cocos.game.adc.bean;

import com.cocos.game.adc.AdConfig;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 广告对象
 */
public class AdSpace implements Serializable {

    /**
     * 广告形式常量 1 -- 原生模板
     */
    public static final int AD_FORMAT_NATIVE = 1;

    /**
     * 广告形式常量 2 -- 插屏
     */
    public static final int AD_FORMAT_INTERSTITIAL = 2;

    /**
     * 广告形式常量 3 -- 激励
     */
    public static final int AD_FORMAT_REWARD = 3;

    /**
     * 广告形式常量 4 -- banner
     */
    public static final int AD_FORMAT_BANNER = 4;

    /**
     * 广告形式常量 5 -- 开屏
     */
    public static final int AD_FORMAT_OPEN = 5;

    /**
     * 广告形式常量 10 -- 激励插屏
     */
    public static final int AD_FORMAT_REWARD_INTERSTITIAL = 10;

    /**
     * 缓存开关属性常量 1 -- 开启
     */
    public static final int CACHE_SWITCH_OPEN = 1;

    /**
     * 广告id
     */
    private String spaceId;

    /**
     * 广告名称
     */
    private String spaceName;

    /**
     * 广告形式, 1--原生广告, 2--插屏广告, 3--激励广告, 4--banner广告, 5--开屏广告，10--激励插屏广告
     */
    private int format;

    /**
     * 是否需要缓存 1 -- 需要  0 --不需要
     */
    private int cacheSwitch=CACHE_SWITCH_OPEN;

    /**
     * 数据排序, 默认为 0
     */
    private int priority;


    /**
     * 延时加载 单位:毫秒
     * 默认0
     */
    private long initDelayMs;

    /**
     * 配置的 该广告下所有支持的渠道列表
     */
    private List<AdPlacement> adSources;


    /**
     * Returns null only for null input; missing keys become empty strings or 0, and adSources
     * stays null when the array is absent or empty.
     */
    public static AdSpace fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        AdSpace adSpace = new AdSpace();
        adSpace.setSpaceId(jsonObject.optString("spaceId"));
        adSpace.setSpaceName(jsonObject.optString("spaceName"));
        // Unknown format values are kept as they are; both getAdType and getEVLAdFormat then fall
        // to their last branch.
        adSpace.setFormat(jsonObject.optInt("format"));
        // A space without cacheSwitch keeps the default CACHE_SWITCH_OPEN, so caching stays on.
        adSpace.setCacheSwitch(jsonObject.optInt("cacheSwitch", CACHE_SWITCH_OPEN));
        // Missing priority and initDelayMs parse as 0, matching the field defaults.
        adSpace.setPriority(jsonObject.optInt("priority"));
        adSpace.setInitDelayMs(jsonObject.optLong("initDelayMs"));
        adSpace.setAdSources(AdPlacement.fromJsonArray(jsonObject.optJSONArray("adSources")));
        return adSpace;
    }

    /**
     * The placement is read only for the banner format, so it may be null for other formats but
     * must be non-null for banners; an unknown format returns an empty string.
     */
    public String getAdType(AdPlacement adPlacement) {
        if (format == AD_FORMAT_NATIVE) {
            return AdConfig.AD_TYPE_NATIVE;
        } else if (format == AD_FORMAT_INTERSTITIAL) {
            return AdConfig.AD_TYPE_INTERSTITIAL;
        } else if (format == AD_FORMAT_REWARD) {
            return AdConfig.AD_TYPE_REWARD;
        } else if (format == AD_FORMAT_REWARD_INTERSTITIAL) {
            return AdConfig.AD_TYPE_REWARD_INTERSTITIAL;
        } else if (format == AD_FORMAT_OPEN) {
            return AdConfig.AD_TYPE_OPEN;
        } else if (format == AD_FORMAT_BANNER) {
            // A source named BP always maps to the native banner type, whatever its bannerSize.
            if ("BP".equals(adPlacement.getAdSource())) {
                return AdConfig.AD_TYPE_NATIVE_BANNER;
            }
            // Example: bannerSize 3 gives the anchor adaptive type; a size outside 1 to 5, such as
            // a missing value parsed as 0, falls through to the plain banner type below.
            switch (adPlacement.getBannerSize()) {
                case AdPlacement.BANNER_SIZE_320_50:
                    return AdConfig.AD_TYPE_BANNER;
                case AdPlacement.BANNER_SIZE_INLINE_ADAPTIVE:
                    return AdConfig.AD_TYPE_INLINE_ADAPTIVE_BANNER;
                case AdPlacement.BANNER_SIZE_ANCHOR_ADAPTIVE:
                    return AdConfig.AD_TYPE_ANCHOR_ADAPTIVE_BANNER;
                case AdPlacement.BANNER_SIZE_COLLAPSIBLE:
                    return AdConfig.AD_TYPE_COLLAPSIBLE_BANNER;
                case AdPlacement.BANNER_SIZE_SPLASH:
                    return AdConfig.AD_TYPE_SPLASH_BANNER;
            }
            return AdConfig.AD_TYPE_BANNER;
        } else {
            return "";
        }
    }

    /**
     * This may be null when the JSON had no adSources array or an empty one.
     */
    public List<AdPlacement> getAdSources() {
        return adSources;
    }

    public int getCacheSwitch() {
        return cacheSwitch;
    }

    /**
     * Uses the same format mapping as getAdType but returns fixed label strings, with no banner
     * size split; an unknown format returns null here rather than an empty string.
     */
    public String getEVLAdFormat() {
        if (format == AD_FORMAT_NATIVE) {
            return "Native";
        } else if (format == AD_FORMAT_INTERSTITIAL) {
            return "Interstitial";
        } else if (format == AD_FORMAT_REWARD) {
            return "Rewarded";
        } else if (format == AD_FORMAT_REWARD_INTERSTITIAL) {
            return "Rewarded Interstitial";
        } else if (format == AD_FORMAT_OPEN) {
            return "Appopen";
        } else if (format == AD_FORMAT_BANNER) {
            return "Banner";
        } else {
            return null;
        }
    }

    public int getFormat() {
        return format;
    }

    public long getInitDelayMs() {
        return initDelayMs;
    }

    public int getPriority() {
        return priority;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setAdSources(List<AdPlacement> adSources) {
        this.adSources = adSources;
    }

    public void setCacheSwitch(int cacheSwitch) {
        this.cacheSwitch = cacheSwitch;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setInitDelayMs(long initDelayMs) {
        this.initDelayMs = initDelayMs;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }
}
