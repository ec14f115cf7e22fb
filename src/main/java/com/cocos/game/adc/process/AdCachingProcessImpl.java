/*
 * Concrete caching process that loads the placement chosen by start. On each result it stores a
 * successful ad in AdCache, records tracking, completes the process, then answers the callbacks.
 */
package com.cocos.game.adc.process;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdCache;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.track.AdEvlUtils;

public class AdCachingProcessImpl extends AdCachingProcess {

    public AdCachingProcessImpl(AdSpace adSpace, @NonNull MagnetRequest request,
             boolean isAutoCachingAfterDisplay, AdCacheCallback adCacheCallback) {
        super(adSpace, request, isAutoCachingAfterDisplay, adCacheCallback);
    }

    @Override
    public void run() {
        // mAdPlacement was set by start just before it called run.
        loadAd(mAdSpace,mAdPlacement);
    }

    /**
     * Handles the result of a load: caches and tracks it, then notifies callbacks.
     *
     * @param response loading status
     */
    @Override
    public void stateChanged(@NonNull AdResponse response) {
        boolean success = response.isSuccess();
        UniformAd uniformAd = response.getUniformAd();
        if (success) {
            AdCache.getInstance().put(null,mAdSpace.getAdType(response.getAdPlacement()),response.getAdPlacement(),uniformAd);//使用buffer缓存一下广告
            AdEvlUtils.trackPreloadSuccess(uniformAd, adCondition, isRetry);
            // notifyComplete runs before the callbacks, so the running slot is free and the next
            // waiting space has started before callers are told.
            notifyComplete(null);
        } else {
            AdEvlUtils.trackPreloadFailed(uniformAd, adCondition, response.getAdError(), isRetry);
            // A failed load goes to notifyComplete with its error, which may schedule a retry for
            // the space.
            notifyComplete(response.getAdError());
        }
        // On success the error is null, so callbacks receive success with the loaded ad.
        onCacheProcessFinished(response.getUniformAd(), response.getAdError());
    }
}
