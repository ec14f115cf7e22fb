/*
 * Static entry point the game calls for ads. init sets up the base SDK with the application UID
 * string resource and the APK channel, selects tracker type 1, and initializes AdcManager;
 * initializeAd then starts ad initialization. The trigger, caching and destroy calls first check
 * whether AdcManager reports itself initialized. If not, they report failure through the given
 * callback or return early, and queue a background initializeAd so a later call can succeed. Query
 * helpers such as canTriggerFullScreenAd, getAdCacheResult and the activity helpers skip that
 * check and delegate directly.
 */
package com.cocos.game.adc;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.R;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.listeners.InterstitialAdCallback;
import com.cocos.game.adc.listeners.OnInitializationListener;
import com.cocos.game.adc.listeners.OnThunderTrackListener;
import com.cocos.game.adc.listeners.OpenAdCallback;
import com.cocos.game.adc.listeners.RewardEarnedCallback;
import com.cocos.game.adc.platform.FullScreenAdFormat;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCacheResult;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.game.adc.util.AppInterstitialAdUtils;
import com.cocos.game.adc.util.AppOpenAdUtils;
import com.cocos.game.adc.util.AppRewardAdUtils;
import com.cocos.game.util.AppUtils;
import com.brarinex.base.MagBase;
import com.brarinex.base.tracker.util.TrackerUtil;

public class Magnet {

    /**
     * Magnet 初始化方法。
     */
    public static void init(Application application) {
        // MagBase is initialized first (with null as its last argument), then the tracker type is
        // set, then AdcManager, so each later step runs after the earlier ones.
        MagBase.initialize(application,application.getString(R.string.ADC_APPLICATION_UID),AppUtils.getApkChannel(),null);
        TrackerUtil.initTrackerType(1);
        AdcManager.getInstance().init(application);
    }

    /**
     * Unlike the trigger methods, this skips the init check and forwards straight to AdcManager.
     */
    public static void initializeAd(@Nullable OnInitializationListener listener) {
        AdcManager.getInstance().initializeAd(listener);
    }

    public static void setOnThunderTrackListener(OnThunderTrackListener listener) {
        AdcManager.getInstance().setOnThunderTrackListener(listener);
    }

    /**
     * @return AdDisplayingProcess 对象，SDK 未初始化时返回 null
     */
    public static AdDisplayingProcess triggerNativeOrBannerAd(Activity activity, @NonNull MagnetRequest request, AdCallback callback) {
        // For example, before init completes, a call here invokes callback.onFail, returns null
        // and queues a background initializeAd, so callers must null-check the returned process.
        if (checkSDKNotInitFirst()) {
            if (callback != null) callback.onFail();
            return null;
        }
        return AdcManager.getInstance().startAdDisplayingProcess(activity, request, callback);
    }

    /**
     * 用于预加载广告
     */
    public static void startAdCachingProcess(@NonNull MagnetRequest request) {
        startAdCachingProcess(request, null);
    }

    /**
     * 用于预加载广告
     *
     * @param callback 广告预加载结果回调
     */
    public static void startAdCachingProcess(@NonNull MagnetRequest request, AdCacheCallback callback) {
        if (checkSDKNotInitFirst()) {
            // The failure is reported with success false, no result, code -1 and a message, and
            // the request is then dropped rather than retried.
            if (callback != null)
                callback.onCacheProcessFinished(false, null, -1, "Magnet SDK init not complete");
            return;
        }
        AdcManager.getInstance().startAdCachingProcess(request, callback);
    }

    /**
     * @return 广告是否可以触发
     */
    public static boolean triggerInterstitialAd(Activity activity, @NonNull MagnetRequest adRequest, InterstitialAdCallback callback) {
        if (checkSDKNotInitFirst()) {
            if (callback != null) callback.onTriggerFailed();
            return false;
        }
        // Once past the init check, whether the ad can be shown is decided by
        // AppInterstitialAdUtils and returned unchanged.
        return AppInterstitialAdUtils.getInstance().trigger(activity, adRequest, callback);
    }

    /**
     * @return 广告是否可以触发
     */
    public static boolean triggerOpenAd(@NonNull MagnetRequest adRequest, OpenAdCallback callback) {
        if (checkSDKNotInitFirst()) {
            if (callback != null) callback.onFail();
            return false;
        }
        return AppOpenAdUtils.getInstance().trigger(adRequest, callback);
    }

    /**
     * @return 广告是否可以触发
     */
    public static boolean triggerRewardedAd(Activity activity, @NonNull MagnetRequest adRequest, RewardEarnedCallback callback) {
        if (checkSDKNotInitFirst()) {
            if (callback != null) callback.onTriggerFailed();
            return false;
        }
        return AppRewardAdUtils.getInstance().trigger(activity, adRequest, callback);
    }

    /**
     * 停止奖励广告的触发回调
     */
    public static void stopTriggerRewardedAd() {
        // Runs without the init check.
        AppRewardAdUtils.getInstance().stopTriggerCallback();
    }

    /**
     * 是否允许触发全屏广告
     * @param type 1 插屏，2 激励，3 开屏
     */
    public static boolean canTriggerFullScreenAd(int type) {
        // Any type outside the three constants falls through to true, so an unrecognized type is
        // not blocked here.
        switch (type) {
            case FullScreenAdFormat.INTERSTITIAL:
                return AppInterstitialAdUtils.getInstance().canTrigger();
            case FullScreenAdFormat.REWARDED:
                return AppRewardAdUtils.getInstance().canTrigger();
            case FullScreenAdFormat.APP_OPEN:
                return AppOpenAdUtils.getInstance().canTrigger();
        }
        return true;
    }

    public static boolean isCurrentActivityAd() {
        return AppAdUtils.getInstance().isTopActivityAd();
    }

    public static boolean finishCurrentAdActivity() {
        return AppAdUtils.getInstance().finishCurrentAdActivity();
    }

    public static void jumpToOtherProcess() {
        AppAdUtils.getInstance().jumpToOtherProcess();
    }

    @NonNull
    public static AdCacheResult getAdCacheResult(String adSpaceId) {
        // Delegates without the init check.
        return AdCache.getInstance().getAdCacheResult(adSpaceId);
    }

    /**
     * 销毁指定的 UniformAd
     */
    public static void destroyUniformNativeAd(UniformAd ad) {
        // Before init, the destroy request is dropped and the ad is left as it is, though the
        // check still queues an initializeAd.
        if (checkSDKNotInitFirst()) {
            return;
        }
        AdcManager.getInstance().destroyUniformNativeAd(ad);
    }

    /**
     * 销毁指定的 AdDisplayingProcess
     */
    public static void destroyAdDisplayingProcess(AdDisplayingProcess process) {
        if (checkSDKNotInitFirst()) {
            return;
        }
        AdcManager.getInstance().destroyAdDisplayingProcess(process);
    }

    /**
     * Returns false as soon as AdcManager reports init. Otherwise it queues initializeAd(null) on
     * AdConfig.SINGLE_EXECUTOR and returns true right away, so the current call still fails. Each
     * uninitialized call queues another attempt, and any exception from an attempt is swallowed on
     * the executor thread.
     */
    private static boolean checkSDKNotInitFirst() {
        if (AdcManager.getInstance().isInit()) {
            return false;
        }
        // SDK 未初始化时在后台线程补做初始化
        AdConfig.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdcManager.getInstance().initializeAd(null);
                } catch (Exception ignored) {
                }
            }
        });
        return true;
    }
}
