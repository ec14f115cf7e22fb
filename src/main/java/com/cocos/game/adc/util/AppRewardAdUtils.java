/*
 * Drives one rewarded ad at a time through a shared instance. trigger starts a displaying process
 * through AdcManager with this object as its AdCallback and stores the caller's
 * RewardEarnedCallback. onSuccess registers the loaded ad as the app's fullscreen ad and renders
 * it in the current activity, or marks the show as failed; onFail reports a trigger failure.
 * Display events and the reward result reach the callback through the onRewardAd* methods and
 * continueWorkAfterReward. There is no timeout here; stopTriggerCallback or reset destroys a
 * pending process.
 */
package com.cocos.game.adc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.listeners.RewardEarnedCallback;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;

import java.util.HashMap;

public class AppRewardAdUtils implements AdCallback {

    private RewardEarnedCallback rewardEarnedCallback;
    /**
     * Non-null while a load is pending; trigger and canTrigger refuse a new request while it is
     * set.
     */
    private AdDisplayingProcess mAdDisplayingProcess;

    public void onRewardAdClicked(HashMap<String, Object> adInfo) {
        if (rewardEarnedCallback != null) {
            rewardEarnedCallback.onAdClicked(adInfo);
        }
    }

    public void onRewardAdClosed(HashMap<String, Object> adInfo) {
        if (rewardEarnedCallback != null) {
            rewardEarnedCallback.onAdClosed(adInfo);
        }
        // Cleared even when null, so events after the close reach no caller.
        rewardEarnedCallback = null;
    }

    public void onRewardAdShow(HashMap<String, Object> adInfo) {
        if (rewardEarnedCallback != null) {
            rewardEarnedCallback.onAdShow(adInfo);
        }
    }

    public void onRewardAdShowFailed(HashMap<String, Object> adInfo) {
        if (rewardEarnedCallback != null) {
            rewardEarnedCallback.onAdShowFailed(adInfo);
            rewardEarnedCallback = null;
        }
    }

    @Override
    public void onSuccess(AdResponse response) {
        Activity activity = AppAdUtils.getInstance().getCurrentActivity();

        boolean isResponseInValid = response == null || !response.isSuccess();
        boolean isActivityInvalid = activity == null;
        boolean onBackground = !AppAdUtils.getInstance().isAppForeground();
        final boolean isTopAdNotPlayed = AppAdUtils.getInstance().isTopActivityAd();

        String errorMessage = null;
        if (isTopAdNotPlayed) {
            errorMessage = "Another App ad is showing";
        } else if (isResponseInValid) {
            errorMessage = "Ad response is invalid";
        } else if (onBackground) {
            errorMessage = "App is in background now";
        } else if (isActivityInvalid) {
            errorMessage = "Current activity is invalid";
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            // Without a response or ad, the failure goes straight to onTriggerFailed; otherwise
            // the response is cached and the failure is reported through the ad's own
            // onShowFailed.
            if (response != null && response.getUniformAd() != null) {
                response.cacheResponseWhenNotRendered();
                response.getUniformAd().onShowFailed(-23, errorMessage, false);
            } else {
                continueWorkAfterReward(false, false);
            }
        } else {
            try {
                // Registered as the fullscreen ad before render, so it is already recorded while
                // the render call runs.
                AppAdUtils.getInstance().setFullscreenUniformAd(response.getUniformAd());
                response.getUniformAd().render(activity);
            } catch (Exception e) {
                // A render exception becomes a show failure on the ad, with code -1 and the
                // exception message.
                response.getUniformAd().onShowFailed(-1, "Rewarded ad render failed: " + e.getMessage(), true);
            }
        }
        // Cleared on every outcome so a new trigger is accepted.
        mAdDisplayingProcess = null;
    }

    @Override
    public void onFail() {
        continueWorkAfterReward(false, false);
        mAdDisplayingProcess = null;
    }

    public void reset() {
        rewardEarnedCallback = null;
        AdcManager.getInstance().destroyAdDisplayingProcess(mAdDisplayingProcess);
        mAdDisplayingProcess = null;
    }

    /**
     * A true load flag passes the reward flag on and keeps the callback for later events; a false
     * one sends onTriggerFailed and drops it. E.g. (true, false) calls onRewardEarned(false) and
     * keeps the callback.
     */
    public void continueWorkAfterReward(boolean isLoadSuccess, boolean isRewardEarned) {
        if (rewardEarnedCallback == null) {
            return;
        }
        if (isLoadSuccess) {
            rewardEarnedCallback.onRewardEarned(isRewardEarned);
        } else {
            rewardEarnedCallback.onTriggerFailed();
            rewardEarnedCallback = null;
        }
    }

    /**
     * Unlike reset, this keeps the callback, so later relayed events still reach it.
     */
    public void stopTriggerCallback() {
        AdcManager.getInstance().destroyAdDisplayingProcess(mAdDisplayingProcess);
        mAdDisplayingProcess = null;
    }

    /**
     * The load starts in the passed activity, while onSuccess renders in the current activity. It
     * returns true only when a process was created; if none is, the callback stays stored and
     * nothing is reported.
     */
    public boolean trigger(Activity activity, @NonNull MagnetRequest magnetRequest, RewardEarnedCallback callback) {
        boolean ret = false;
        if (mAdDisplayingProcess != null) {
            return false;
        }
        final boolean isTopAdNotPlayed = AppAdUtils.getInstance().isTopActivityAd();
        if (isTopAdNotPlayed) {
            return false;
        }
        this.rewardEarnedCallback = callback;
        mAdDisplayingProcess = AdcManager.getInstance().startAdDisplayingProcess(activity, magnetRequest, this);
        if (mAdDisplayingProcess != null) {
            ret = true;
        }
        return ret;
    }

    /**
     * Holder 单例
     */
    private static final class AppRewardAdUtilsHolder {
        @SuppressLint("StaticFieldLeak")
        private static final AppRewardAdUtils instance = new AppRewardAdUtils();
    }

    private AppRewardAdUtils() {
    }

    public static AppRewardAdUtils getInstance() {
        return AppRewardAdUtilsHolder.instance;
    }

    /**
     * Mirrors the two refusal checks at the start of trigger.
     */
    public boolean canTrigger() {
        return mAdDisplayingProcess == null && !AppAdUtils.getInstance().isTopActivityAd();
    }
}
