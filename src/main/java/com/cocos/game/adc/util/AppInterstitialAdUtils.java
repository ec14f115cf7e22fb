/*
 * Singleton that runs one interstitial display at a time. trigger stores the caller's callback and
 * starts an AdcManager displaying process with this object as its AdCallback. onSuccess then
 * renders the ad or reports why it cannot show, while onFail reports a trigger failure. Ad events
 * come back through the onInterstitialAd methods and are relayed to the stored callback, which is
 * dropped after close or show failure. A non-null displaying process blocks new triggers.
 */
package com.cocos.game.adc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.listeners.InterstitialAdCallback;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;

import java.util.HashMap;

public class AppInterstitialAdUtils implements AdCallback {

    private AppInterstitialAdUtils() {

    }

    public static AppInterstitialAdUtils getInstance() {
        return AppInterstitialAdUtilsHolder.instance;
    }

    private InterstitialAdCallback callback;
    /**
     * Non-null while a displaying process is pending; onSuccess, onFail and reset each clear it.
     */
    private AdDisplayingProcess mAdDisplayingProcess;

    public void onInterstitialAdShow(HashMap<String, Object> data) {
        if (callback != null) {
            callback.onAdShow(data);
        }
    }

    public void onInterstitialAdShowFailed(HashMap<String, Object> data) {
        if (callback != null) {
            callback.onAdShowFailed(data);
            // The callback is dropped only when one was set, whereas close drops it
            // unconditionally.
            callback = null;
        }
    }

    public void onInterstitialAdClicked(HashMap<String, Object> data) {
        if (callback != null) {
            callback.onAdClicked(data);
        }
    }

    public void onInterstitialAdClosed(HashMap<String, Object> data) {
        if (callback != null) {
            callback.onAdClosed(data);
        }
        callback = null;
    }

    public boolean canTrigger() {
        return mAdDisplayingProcess == null && !AppAdUtils.getInstance().isTopActivityAd();
    }

    public boolean trigger(Activity currentActivity, @NonNull MagnetRequest magnetRequest, InterstitialAdCallback adCallback) {
        if (mAdDisplayingProcess != null) {
            return false;
        }
        if (AppAdUtils.getInstance().isTopActivityAd()) {
            return false;
        }
        // The callback is stored before the process starts, so an immediate onFail can still
        // report to it.
        this.callback = adCallback;
        mAdDisplayingProcess = AdcManager.getInstance().startAdDisplayingProcess(currentActivity, magnetRequest, this);
        // If no process is created this returns false, but the callback stays stored until a later
        // event clears it.
        return mAdDisplayingProcess != null;
    }

    public void reset() {
        AdcManager.getInstance().destroyAdDisplayingProcess(mAdDisplayingProcess);
        mAdDisplayingProcess = null;
    }

    @Override
    public void onSuccess(AdResponse adResponse) {
        Activity topActivity = AppAdUtils.getInstance().getCurrentActivity();
        boolean adNotExist = adResponse == null || !adResponse.isSuccess();
        boolean activityError = topActivity == null;
        boolean isAnotherAppAdShowing = AppAdUtils.getInstance().isTopActivityAd();
        boolean backGroundError = !AppAdUtils.getInstance().isAppForeground();
        String failReason = null;
        // Reasons are checked in priority order. For example, a backgrounded app with an invalid
        // response reports "Ad response is invalid".
        if (isAnotherAppAdShowing) {
            failReason = "Another App ad is showing";
        } else if (adNotExist) {
            failReason = "Ad response is invalid";
        } else if (backGroundError) {
            failReason = "App is in background now";
        } else if (activityError) {
            failReason = "Current activity is invalid";
        }
        if (!TextUtils.isEmpty(failReason)) {
            if (adResponse != null) {
                // On failure the response is cached back for later use, and its ad gets
                // onShowFailed with code -23.
                adResponse.cacheResponseWhenNotRendered();
                if (adResponse.getUniformAd() != null) {
                    adResponse.getUniformAd().onShowFailed(-23, failReason, false);
                }
            }
        } else {
            try {
                // Registering the ad before rendering lets AppAdUtils run its 5 s no-impression
                // check when the ad screen resumes.
                AppAdUtils.getInstance().setFullscreenUniformAd(adResponse.getUniformAd());
                adResponse.getUniformAd().render(topActivity);
            } catch (Exception e) {
                // A render exception is reported with code -1 and true as the third argument,
                // unlike the -23 path above.
                adResponse.getUniformAd().onShowFailed(-1, "Rewarded ad render failed: " + e.getMessage(), true);
            }
        }
        // Cleared on every outcome, so the next trigger is allowed.
        mAdDisplayingProcess = null;
    }

    @Override
    public void onFail() {
        if (callback != null) {
            callback.onTriggerFailed();
        }
        callback = null;
        mAdDisplayingProcess = null;
    }

    private static final class AppInterstitialAdUtilsHolder {
        @SuppressLint("StaticFieldLeak")
        private static final AppInterstitialAdUtils instance = new AppInterstitialAdUtils();
    }
}
