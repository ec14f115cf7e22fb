/*
 * A concrete process whose network step loads the first placement. Its stateChanged turns each
 * load result into success or failure, then runs the caching step if it has not run yet.
 */
package com.cocos.game.adc.process;

import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;

public class AdDisplayingProcessImpl extends AdDisplayingProcess {
    private void tryTriggerCachingProcess() {
        // SUCCESS and FAIL are both below CACHE, so caching runs once after an outcome; a repeated
        // result finds CACHE and skips it.
        if (mStage < ProcessState.CACHE) {
            triggerCachingProcess();
        }
    }

    @Override
    public void stateChanged(AdResponse response) {
        if (mStage >= ProcessState.DESTROY) {
            mAdResponse = null;
            return;
        }
        boolean success = response != null && response.isSuccess();

        if (success) {
            notifySuccess(response);
        } else {
            notifyFail();
        }

        tryTriggerCachingProcess();
    }

    public AdDisplayingProcessImpl(AdSpace adSpace, MagnetRequest request, AdCallback callback) {
        super(adSpace, request, callback);
    }

    @Override
    protected void loadFromNetwork() {
        loadAd(mAdSpace, mAdPlacement);
    }
}
