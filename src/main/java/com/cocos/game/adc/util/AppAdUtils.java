/*
 * Singleton that watches every activity through lifecycle callbacks and the whole process through
 * ProcessLifecycleOwner. It remembers the current activity weakly and whether it is an ad screen.
 * On resume with a fullscreen ad set, it schedules a 5 s check that closes the ad screen if no
 * impression was recorded. Process start resets background preload retry counts and, on warm
 * starts, logs a launch and reschedules notifications. Process stop preloads all spaces and may
 * finish a lingering ad screen.
 */
package com.cocos.game.adc.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.adcolony.sdk.AdColonyAdViewActivity;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.chartboost.sdk.view.CBImpressionActivity;
import com.cocos.game.AdsManager;
import com.cocos.game.AppActivity;
import com.cocos.game.SplashActivity;
import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.go.GoAd;
import com.cocos.game.adc.platform.max.ApplovinAd;
import com.cocos.game.adc.ui.activity.AdcNativeAdActivity;
import com.cocos.game.adc.ui.activity.AdcOpenNativeAdActivity;
import com.cocos.game.fcm.ClientNotificationHelper;
import com.cocos.game.thinking.GameTrackUtil;
import com.facebook.CustomTabActivity;
import com.facebook.FacebookActivity;
import com.facebook.ads.AudienceNetworkActivity;
import com.ironsource.sdk.controller.ControllerActivity;
import com.ironsource.sdk.controller.OpenUrlActivity;
import com.mbridge.msdk.activity.MBCommonActivity;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.vungle.ads.internal.ui.VungleActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

public class AppAdUtils implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * AppThread.getMainContext() must be the Application, or the cast fails; both registrations
     * happen once, on the first getInstance call.
     */
    private AppAdUtils() {
        ((Application) AppThread.getMainContext()).registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public static AppAdUtils getInstance() {
        return AppAdUtilsHolder.instance;
    }

    private AppActivity mainActivity = null;

    public AppActivity getMainActivity() {
        return mainActivity;
    }

    public void init() {

    }

    /**
     * The holder class is initialized only when getInstance first reads it, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class AppAdUtilsHolder {
        private static final AppAdUtils instance = new AppAdUtils();
    }

    private UniformAd fullscreenUniformAd;

    private WeakReference<Activity> mActivityWeakRef;
    /**
     * Recomputed on every create and resume of any activity.
     */
    private boolean isTopActivityAd;
    /**
     * Set by jumpToOtherProcess; cleared on process start and when a non-ad activity resumes.
     */
    private boolean isOtherProcessBack;
    /**
     * Stays true until the first process ON_START, so the cold launch is not logged as a
     * recent-task launch.
     */
    private boolean isColdStart = true;
    /**
     * Classes listed here are never treated as ad screens, whatever the other checks say.
     */
    private final HashSet<Class<?>> excludeActivities = new HashSet<>();

    private void activityRef(Activity activity) {
        // The weak reference is rebuilt only when the activity differs from the one already held.
        if (mActivityWeakRef == null || mActivityWeakRef.get() != activity) {
            mActivityWeakRef = new WeakReference<>(activity);
        }
        isTopActivityAd = isTopActivityAd(activity);
    }

    private boolean isTopActivityAd(Activity activity) {
        if (excludeActivities.contains(activity.getClass())) {
            return false;
        }
        String activityName = activity.getClass().getName();
        // Any activity whose class name lacks "cocos" and is not a Facebook login or custom-tab
        // screen counts as an ad. The later checks only change the result for "cocos"-named
        // classes and those Facebook screens.
        boolean gooOrAdmin = !(activityName.contains("cocos") || activity instanceof FacebookActivity || activity instanceof CustomTabActivity);
        return gooOrAdmin || activity instanceof AdcNativeAdActivity || activity instanceof AdcOpenNativeAdActivity
                || GoAd.isTopGoAd(activity) || ApplovinAd.isTopApplovinAd(activity) ||
                activity instanceof AudienceNetworkActivity || activity instanceof MBCommonActivity
                || activity instanceof MBRewardVideoActivity
                || activity instanceof AdUnitActivity || activity instanceof CBImpressionActivity
                || activity instanceof ControllerActivity || activity instanceof OpenUrlActivity
                || activity instanceof VungleActivity || activity instanceof AdColonyInterstitialActivity
                || activity instanceof AdColonyAdViewActivity;
    }

    public boolean isTopActivityAd() {
        return isTopActivityAd;
    }

    private Runnable checkNoImpressRunnable;

    /**
     * Called on each resume; schedules nothing unless an ad screen is on top and a fullscreen ad
     * is registered.
     */
    private void checkNoImpressAfterAdShow() {
        if (isTopActivityAd && fullscreenUniformAd != null) {
            // A check still pending from an earlier resume is replaced, so it can be cancelled.
            if (checkNoImpressRunnable != null) {
                AppThread.getMainHandler().removeCallbacks(checkNoImpressRunnable);
            }
            checkNoImpressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Conditions are re-read when the 5 s pass, since the ad may have impressed or
                    // been cleared meanwhile. If it has not impressed, the screen is finished and
                    // the ad's listener is told it closed.
                    if (isTopActivityAd && fullscreenUniformAd != null && !fullscreenUniformAd.getAdImpressStatus()) {
                        finishCurrentAdActivity();
                        fullscreenUniformAd.getEventListener().onClose();
                    }
                }
            };
            AppThread.getMainHandler().postDelayed(checkNoImpressRunnable, 5000L);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activityRef(activity);
        if (activity instanceof AppActivity) {
            mainActivity = (AppActivity) activity;
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        activityRef(activity);
        checkNoImpressAfterAdShow();
        // Returning to a non-ad screen means any trip to another process is over.
        if (!isTopActivityAd) {
            isOtherProcessBack = false;
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Destruction of any activity, not only the ad screen, clears the fullscreen ad and
        // cancels its pending check.
        setFullscreenUniformAd(null);
        if (mActivityWeakRef != null && mActivityWeakRef.get() == activity) {
            mActivityWeakRef = null;
        }
        if (mainActivity == activity) {
            mainActivity = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Activity activity = null;
        if (mActivityWeakRef != null) {
            activity = mActivityWeakRef.get();
        }
        // Only warm starts count, and not when the tracked activity is the splash screen.
        if (!isColdStart && !(activity instanceof SplashActivity)) {
            GameTrackUtil.launchApp("recent_task", null);
            ClientNotificationHelper.getInstance().removeDelayedClientNotification();
            ClientNotificationHelper.getInstance().checkAndStartAlarmClientNotifications();
        }
        // Back in the foreground, AdPreLoadUtils counts background retries from zero again.
        AdPreLoadUtils.resetBackPreloadTimes();
        isColdStart = false;
        isOtherProcessBack = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Entering the background starts a non-first preload of all spaces.
        AdPreLoadUtils.preloadAllSpaceAds(false);
        ClientNotificationHelper.getInstance().startDelayedClientNotification();

        try {
            // The ad screen is finished only when destroy-on-pause is on and a fullscreen ad
            // recently impressed with a revenue entry. It is spared if that same ad was the one
            // last clicked, since the click likely caused the stop.
            if (AdcManagerHelper.getInstance().isDestroyOnPause() &&
                    AdsManager.recentlyImpressionFullScreenAdRequestID != null
                    && !AdsManager.recentlyImpressionFullScreenAdRequestID.isEmpty() &&
                    AdsManager.revenueMap.get(AdsManager.recentlyImpressionFullScreenAdRequestID) != null) {
                if (!AdsManager.recentlyImpressionFullScreenAdRequestID.equals(AdsManager.recentlyClickFullScreenAdRequestID)) {
                    finishCurrentAdActivity();
                }
            }
        } catch (Exception ignore) {

        } finally {
            // Runs even on exceptions, so a click spares the ad screen for one stop only.
            AdsManager.recentlyClickFullScreenAdRequestID = "";
        }
    }

    public void jumpToOtherProcess() {
        isOtherProcessBack = true;
    }

    public Activity getCurrentActivity() {
        if (mActivityWeakRef != null) {
            return mActivityWeakRef.get();
        }
        return null;
    }

    public boolean isAppForeground() {
        // Foreground here means the process lifecycle is at least RESUMED, which is stricter than
        // started.
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public boolean finishCurrentAdActivity() {
        Activity topActivity = getCurrentActivity();
        if (topActivity == null) {
            return false;
        }
        // The top activity is re-checked here instead of trusting the cached flag, which may
        // describe an older activity.
        if (isTopActivityAd(topActivity)) {
            topActivity.finish();
            isTopActivityAd = false;
            return true;
        }
        return false;
    }

    public void resetFullScreenUniformAd(UniformAd uniformAd) {
        // Clears only when the given ad is the one registered, so a stale ad cannot clear a newer
        // one.
        if (uniformAd == null || uniformAd != fullscreenUniformAd) {
            return;
        }
        setFullscreenUniformAd(null);
    }

    public void setFullscreenUniformAd(UniformAd fullscreenUniformAd) {
        this.fullscreenUniformAd = fullscreenUniformAd;
        // Clearing cancels any pending no-impression check; setting a non-null ad leaves a pending
        // check running.
        if (checkNoImpressRunnable != null && fullscreenUniformAd == null) {
            AppThread.getMainHandler().removeCallbacks(checkNoImpressRunnable);
            checkNoImpressRunnable = null;
        }
    }

    public void excludeActivity(@Nullable Class<?>... activities) {
        // Null or empty clears every exclusion; otherwise classes accumulate across calls.
        if (activities == null || activities.length <= 0) {
            excludeActivities.clear();
        } else {
            excludeActivities.addAll(Arrays.asList(activities));
        }
    }
}
