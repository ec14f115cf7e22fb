/*
 * Shared base for the AppLovin-backed ads, holding the static SDK start-up state that load checks.
 * initSDK starts the AppLovin SDK, and once it reports ready, the Go SDK is started on a
 * background executor. checkInitStatus polls readiness on the main thread as a second route to
 * that same step. load refuses to request an ad until the SDK is ready and records the space for
 * preloading instead. Subclasses supply startLoad and render; this class forwards resume and pause
 * to the ad view and returns null for native assets.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinWebViewActivity;
import com.cocos.game.adc.AdConfig;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.go.GoAd;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdPreLoadUtils;
import com.cocos.game.util.AppUtils;

public abstract class ApplovinAd extends UniformAd {

    protected String trackId;
    /**
     * Static and volatile so that the SDK callback, the main-thread timer and loading threads all
     * see one readiness flag. Nothing in this class sets it back to false.
     */
    protected volatile static boolean isInit = false;


    public ApplovinAd(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(rawAdSpace, adPlacement, request);
    }

    /**
     * Polls once a second for up to 60 seconds. A tick that finds the flag already set just stops
     * the timer. A tick that finds the SDK initialized sets the flag, stops the timer and starts
     * the Go SDK. If neither happens, the timer ends without action.
     */
    private static void checkInitStatus(final Context context, final long curTime) {
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                if (isInit) {
                    cancel();
                    return;
                }
                if (AppLovinSdk.getInstance(AppThread.getMainContext()).isInitialized()) {
                    isInit = true;
                    cancel();
                    initGoSDKAsync(context);
                    long t = System.currentTimeMillis() - curTime;

                }
            }

            @Override
            public void onFinish() {}
        }.start();
    }

    public static void initSDK(final Context context) {
        final long curTime = System.currentTimeMillis();
        // Verbose SDK logging is turned on only in debug builds.
        if (AppUtils.isDebug()) {
            AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(true);
        }
        // 设置调解提供商
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        // When the SDK is already up, the flag is set and the method returns, so this call starts
        // neither the listener nor the poll.
        if (AppLovinSdk.getInstance(AppThread.getMainContext()).isInitialized()) {
            isInit = true;
            return;
        }
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                long t = System.currentTimeMillis() - curTime;

                isInit = true;
                initGoSDKAsync(context);
            }
        });
        isInit = true;

        // CountDownTimer needs a Looper on the thread that creates it, so the poll is started on
        // the main thread, either directly or by posting to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            checkInitStatus(context, curTime);
        } else {
            AppThread.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    checkInitStatus(context, curTime);
                }
            });
        }
    }

    /**
     * Runs GoAd.initSDK on AdConfig.SINGLE_EXECUTOR rather than on the SDK callback or timer
     * thread.
     */
    private static void initGoSDKAsync(final Context context) {
        AdConfig.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                GoAd.initSDK(context);
            }
        });
    }

    /**
     * Refreshes a false flag from the SDK, so callers can see readiness even when no callback has
     * set the flag yet.
     */
    public static boolean isInit() {
        if (!isInit) {
            isInit = AppLovinSdk.getInstance(AppThread.getMainContext()).isInitialized();
        }
        return isInit;
    }

    /**
     * True when the activity is one of the AppLovin full-screen or web view activities.
     */
    public static boolean isTopApplovinAd(Activity activity) {
        return activity instanceof AppLovinFullscreenActivity ||
                activity instanceof AppLovinWebViewActivity;
    }

    @Override
    public void load(Activity activity) {
        // The start time is recorded before the readiness check, so it is set even when the load
        // is refused.
        mAdStartLoadTime = SystemClock.elapsedRealtime();
        if (!isInit) {
            if (!AppLovinSdk.getInstance(AppThread.getMainContext()).isInitialized()) {
                // Before the SDK is ready, the space id is queued for preloading under "AL-MAX"
                // and the load fails with code -15, with false passed as the last argument.
                AdPreLoadUtils.addPreloadSpace(mRawAdSpace.getSpaceId(), "AL-MAX");
                notifyAdError(-15, "SDK init not complete", false);
                return;
            } else {
                isInit = true;
            }
        }
        startLoad(activity);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.onPause();
        }
    }

    @Override
    public Drawable getNativeAdIcon() {
        return null;
    }

    @Override
    public String getNativeAdTitle() {
        return null;
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public String getTrackId() {
        return trackId;
    }
}
