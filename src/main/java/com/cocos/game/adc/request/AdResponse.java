/*
 * Carries the result of one ad load: the ad, an optional error, and the space and placement it
 * belongs to. The display process marks a response picked when it is handed to a callback, and
 * from-cache when it came out of AdCache.
 */
package com.cocos.game.adc.request;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.AdCache;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;

/**
 * Ad response result.
 */
public class AdResponse {

    /**
     * Predefined Ad result.
     */
    @Nullable
    @SuppressLint("StaticFieldLeak")
    private UniformAd mUniformAd;

    /**
     * Predefined Ad error.
     */
    @Nullable
    private AdcError mAdError;

    @Nullable
    private AdPlacement mAdPlacement;

    @Nullable
    private AdSpace mAdSpace;

    /**
     * A picked response is not put back into the cache by the display process.
     */
    private boolean mPicked;
    private boolean mFromCache;

    public AdResponse(@Nullable AdSpace adSpace, @Nullable AdPlacement adPlacement) {
        mAdSpace = adSpace;
        mAdPlacement = adPlacement;
    }

    /**
     * Error ad response.
     *
     * @param errorCode the error code
     * @param errorMsg  the error msg
     * @return the ad response
     */
    public static AdResponse error(@NonNull UniformAd uniformAd, int errorCode, String errorMsg) {
        AdcError adError = new AdcError(errorCode, errorMsg);
        // Space and placement are taken from the ad itself, so an error response stays tied to the
        // ad that failed.
        AdResponse response = new AdResponse(uniformAd.getRawAdSpace(), uniformAd.getAdPlacement());
        response.setUniformAd(uniformAd);
        response.setAdError(adError);
        return response;
    }

    /**
     * Success ad response.
     *
     * @return the ad response
     */
    public static AdResponse success(@NonNull UniformAd uniformAd) {
        AdResponse response = new AdResponse(uniformAd.getRawAdSpace(), uniformAd.getAdPlacement());
        response.setUniformAd(uniformAd);
        return response;
    }

    /**
     * 缓存未使用的广告
     */
    public void cacheResponseWhenNotRendered() {
        // Without a space or an ad there is nothing to key the cache entry on, so it returns
        // without caching; the put mirrors the one in triggerCachingProcess.
        if (mAdSpace == null || mUniformAd == null) {
            return;
        }
        AdCache.getInstance().put(null, mAdSpace.getAdType(mAdPlacement), mAdPlacement, mUniformAd);
    }

    public AdcError getAdError() {
        return mAdError;
    }

    public AdPlacement getAdPlacement() {
        return mAdPlacement;
    }

    public AdSpace getAdSpace() {
        return mAdSpace;
    }

    public UniformAd getUniformAd() {
        return mUniformAd;
    }

    public boolean isFromCache() {
        return mFromCache;
    }

    public boolean isPicked() {
        return mPicked;
    }

    public boolean isSuccess() {
        // Success means only that no error is set: a response built with the constructor and no
        // error counts as success even when its ad is null.
        return mAdError == null;
    }

    public void setAdError(@Nullable AdcError adError) {
        mAdError = adError;
    }

    public void setAdPlacement(AdPlacement adPlacement) {
        mAdPlacement = adPlacement;
    }

    public void setAdSpace(@Nullable AdSpace adSpace) {
        mAdSpace = adSpace;
    }

    public void setFromCache(boolean fromCache) {
        mFromCache = fromCache;
    }


    public void setPicked(boolean picked) {
        mPicked = picked;
    }

    public void setUniformAd(@Nullable UniformAd uniformAd) {
        mUniformAd = uniformAd;
    }

}
