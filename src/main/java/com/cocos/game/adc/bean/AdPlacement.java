/*
 * Holds one ad source entry of an ad space and builds lists of them from a JSON array, with
 * fromJsonArray running fromJSONObject on each element. AdSpace reads the source name and
 * bannerSize to choose a banner ad type, and the width, height and cache time are kept for
 * callers.
 */
package com.cocos.game.adc.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告位
 */
public class AdPlacement implements Serializable {

    /**
     * These are the values of bannerSize; a missing or unmatched value such as 0 makes
     * AdSpace.getAdType fall back to the plain banner type.
     */
    public static final int BANNER_SIZE_320_50 = 1;//320_50
    public static final int BANNER_SIZE_INLINE_ADAPTIVE = 2;// IA
    public static final int BANNER_SIZE_ANCHOR_ADAPTIVE = 3;// AA
    public static final int BANNER_SIZE_COLLAPSIBLE = 4;//Collapsible Banner
    public static final int BANNER_SIZE_SPLASH = 5;//Splash Banner

    /**
     * 广告位id
     */
    private String placementId;
    /**
     * 该广告位对应的渠道名称
     */
    private String adSource;

    /**
     * 缓存时长,广告缓存失效时间
     */
    private long cacheTime;

    /**
     * 广告宽,自适应与自定义宽高用
     */
    private int adWidth;

    /**
     * 广告高,自适应与自定义宽高用
     */
    private int adHeight;

    /**
     * banner广告类型，详见类前常量
     */
    private int bannerSize;

    /**
     * Missing keys fall back to the org.json defaults: empty strings for the id and source, and 0
     * for cacheTime, width, height and bannerSize.
     */
    private static AdPlacement fromJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        AdPlacement adPlacement = new AdPlacement();
        adPlacement.setPlacementId(jsonObject.optString("placementId"));
        adPlacement.setAdSource(jsonObject.optString("adSource"));
        adPlacement.setCacheTime(jsonObject.optLong("cacheTime"));
        adPlacement.setAdWidth(jsonObject.optInt("adWidth"));
        adPlacement.setAdHeight(jsonObject.optInt("adHeight"));
        adPlacement.setBannerSize(jsonObject.optInt("bannerSize"));
        return adPlacement;
    }

    public static List<AdPlacement> fromJsonArray(JSONArray jsonArray) {
        // A null or empty array yields null, not an empty list, so callers must check for null
        // before iterating.
        if (jsonArray == null || jsonArray.length() == 0) return null;
        final int length = jsonArray.length();
        List<AdPlacement> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            // optJSONObject gives null for elements that are not objects, and those are skipped;
            // for example an array holding one object and the number 5 yields a list of one.
            final AdPlacement adPlacement = fromJSONObject(jsonArray.optJSONObject(i));
            if (adPlacement != null) list.add(adPlacement);
        }
        return list;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public String getAdSource() {
        return adSource;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getBannerSize() {
        return bannerSize;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public void setBannerSize(int bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
