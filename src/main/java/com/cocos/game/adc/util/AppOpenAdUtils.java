/*
 * Drives one app-open ad at a time through a shared instance from getInstance. trigger hands a
 * request to AdcManager to start a displaying process, with this object as its AdCallback, and
 * arms an optional main-thread timeout. onSuccess or onFail then either shows the ad or reports
 * the failure. Showing means forwarding to the caller's OpenAdCallback if one is set, and
 * otherwise rendering the ad or launching the native ad activity; both methods cancel the timeout
 * and clear the process. The onOpenAd* methods relay display events to the same callback, and
 * closing, a failed show or removeAdResponse drop it, so later events reach no caller.
 */
package com.cocos.game.adc.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.listeners.OpenAdCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.activity.AdcOpenNativeAdActivity;

import java.util.HashMap;

public class AppOpenAdUtils implements AdCallback {

    /**
     * Response kept after a successful load so click forwarding and removeAdResponse can reach its
     * UniformAd; onFail and removeAdResponse clear it.
     */
    private AdResponse mAppOpenAdResponse;

    private OpenAdCallback callback;
    /**
     * Set by a successful trigger until onSuccess, onFail or the timeout clears it; trigger and
     * canTrigger refuse a new request while it is non-null.
     */
    private AdDisplayingProcess adDisplayingProcess;

    public void onOpenAdClicked(HashMap<String, Object> adInfo) {
        if (callback != null) {
            callback.onAdClicked(adInfo);
            // For native-format ads the UniformAd's own banner-native callback is told of the
            // click too, but only when a caller callback exists.
            UniformAd uniformAd = mAppOpenAdResponse != null ? mAppOpenAdResponse.getUniformAd() : null;
            if (uniformAd != null
                    && "Native".equals(uniformAd.getEVLAdFormat())
                    && uniformAd.getBannerNativeAdCallback() != null) {
                uniformAd.getBannerNativeAdCallback().onAdClick(adInfo);
            }
        }
    }

    public void onOpenAdClosed(HashMap<String, Object> adInfo) {
        if (callback != null) {
            callback.onAdClosed(adInfo);
        }
        // Cleared even when already null, so a later close or show event from the same ad reaches
        // no caller.
        callback = null;
    }

    public void onOpenAdShow(HashMap<String, Object> adInfo) {
        if (callback != null) {
            callback.onAdShow(adInfo);
        }
    }

    public void onOpenAdShowFailed(HashMap<String, Object> adInfo) {
        if (callback != null) {
            callback.onAdShowFailed(adInfo);
            callback = null;
        }
    }

    @Override
    public void onSuccess(AdResponse response) {
        // Cancels the timeout so it cannot report onFail after the load has already answered.
        AppThread.getMainHandler().removeCallbacks(runnable);
        Activity activity = AppAdUtils.getInstance().getCurrentActivity();

        final boolean isTopAdNotPlayed = AppAdUtils.getInstance().isTopActivityAd();
        boolean isResponseInValid = response == null || !response.isSuccess();
        boolean isActivityInvalid = activity == null;
        boolean onBackground = !AppAdUtils.getInstance().isAppForeground();

        // The checks are ordered: another ad on top beats an invalid response, which beats
        // background, which beats a missing activity; e.g. an invalid response while backgrounded
        // gives "Ad response is invalid".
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
            // On failure a non-null response is cached and its ad is told the show failed; the
            // caller's callback is not called here and stays set.
            if (response != null) {
                response.cacheResponseWhenNotRendered();
                if (response.getUniformAd() != null) {
                    response.getUniformAd().onShowFailed(-23, errorMessage, false);
                }
            }
        } else {
            mAppOpenAdResponse = response;
            UniformAd uniformAd = response.getUniformAd();

            // With a caller callback the caller decides how to show the ad; otherwise it is shown
            // here with the current activity.
            if (this.callback != null) {
                this.callback.onSuccess(mAppOpenAdResponse);
            } else {
                if (TextUtils.equals("Native", uniformAd.getEVLAdFormat())) {// 信息流 open 广告，跳转到 单独的activity 展示
                    AdcOpenNativeAdActivity.setUniformAd(uniformAd);
                    AdcOpenNativeAdActivity.startActivity(activity);
                } else {
                    try {
                        uniformAd.render(activity);
                    } catch (Exception ignore) {
                        // A render exception destroys the stored ad and drops the callback instead
                        // of propagating.
                        removeAdResponse();
                    }
                }
            }
        }
        // Cleared on every outcome so trigger and canTrigger accept a new request.
        adDisplayingProcess = null;
    }

    @Override
    public void onFail() {
        AppThread.getMainHandler().removeCallbacks(runnable);
        if (callback != null) {
            callback.onFail();
        }
        callback = null;
        mAppOpenAdResponse = null;
        adDisplayingProcess = null;
    }

    /**
     * Destroys the stored ad through AdcManager, then forgets both the response and the callback.
     */
    public void removeAdResponse() {
        if (mAppOpenAdResponse != null) {
            AdcManager.getInstance().destroyUniformNativeAd(mAppOpenAdResponse.getUniformAd());
        }
        this.mAppOpenAdResponse = null;
        this.callback = null;
    }

    /**
     * Timeout task, posted by trigger or run at once when no process could be started: it destroys
     * the pending process and reports onFail to the caller a single time.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            AdcManager.getInstance().destroyAdDisplayingProcess(adDisplayingProcess);

            adDisplayingProcess = null;
            if (callback != null) {
                callback.onFail();
                callback = null;
            }
        }
    };

    public boolean trigger(@NonNull MagnetRequest magnetRequest, OpenAdCallback callback) {
        // A second call while a load is pending returns false without replacing the stored
        // callback.
        if (adDisplayingProcess != null) {
            return false;
        }
        final boolean isTopAdNotPlayed = AppAdUtils.getInstance().isTopActivityAd();
        if (isTopAdNotPlayed) {
            return false;
        }
        this.callback = callback;
        // Starts the load in the current activity tracked by AppAdUtils, not a passed-in one.
        adDisplayingProcess = AdcManager.getInstance().startAdDisplayingProcess(AppAdUtils.getInstance().getCurrentActivity(), magnetRequest, this);

        if (adDisplayingProcess == null) {
            // When no process starts, the timeout task runs synchronously, so the caller gets
            // onFail before this still returns true.
            runnable.run();
        } else {
            // A timeout of zero or less disables the timer; any earlier posting is removed first
            // so only one is pending.
            if (magnetRequest.getOpenAdTimeout() > 0) {
                AppThread.getMainHandler().removeCallbacks(runnable);
                AppThread.getMainHandler().postDelayed(runnable, magnetRequest.getOpenAdTimeout());
            }
        }
        return true;
    }

    /**
     * Holder 单例
     */
    private static final class AppOpenAdUtilsHolder {
        private static final AppOpenAdUtils instance = new AppOpenAdUtils();
    }

    private AppOpenAdUtils() {
    }

    public static AppOpenAdUtils getInstance() {
        return AppOpenAdUtilsHolder.instance;
    }

    /**
     * Mirrors the two refusal checks at the start of trigger.
     */
    public boolean canTrigger() {
        return this.adDisplayingProcess == null && !AppAdUtils.getInstance().isTopActivityAd();
    }

    public AdResponse getAdResponse() {
        return mAppOpenAdResponse;
    }

    public void reset() {
        removeAdResponse();
    }
}
