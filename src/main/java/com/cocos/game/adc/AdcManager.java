/*
 * Singleton entry point for ads. init must run first because it hands the application to
 * AppThread, whose main context initializeAd later reads to start the SDK exactly once. Caching
 * and displaying processes are built per request from the AdSpace config found by space id; an
 * unknown id is reported to the caller's callback instead. AdCache and the display code call back
 * in through destroyUniformNativeAd to release ads they drop.
 */
package com.cocos.game.adc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.listeners.OnInitializationListener;
import com.cocos.game.adc.listeners.OnThunderTrackListener;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.max.ApplovinAd;
import com.cocos.game.adc.process.AdCachingProcessImpl;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.process.AdDisplayingProcessImpl;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdvertisingIdClientUtil;
import com.cocos.game.adc.util.AppAdUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdcManager {

    public static final String TAG = "AdcManager";
    /**
     * The variable used to ensure that the SDK was initialized only once.
     * <p>
     * 用于确保SDK被初始化一次的变量。
     */
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);

    /**
     * Only stored and returned here; the code shown never calls it.
     */
    private OnThunderTrackListener onThunderTrackListener;

    /**
     * The listener is handed to the helper, so on the normal path success is reported from there,
     * not from this class.
     */
    private void initSDK(Context context, @Nullable OnInitializationListener listener) {
        ApplovinAd.initSDK(context);
        AdcManagerHelper.getInstance().doAfterInitSDK(listener);
    }

    public void init(Application application) {
        AppThread.init(application);
        AdvertisingIdClientUtil.initGAID();
        AppAdUtils.getInstance().init();
    }

    /**
     * Initialized ad SDK.
     * <p>
     * 初始化Ad SDK。
     * </p>
     */
    public void initializeAd(@Nullable OnInitializationListener listener) {
        // The flag is set before the SDK starts, so a repeat call made while initialization is
        // still running already reports success. If initSDK throws, the flag is cleared so a later
        // call can try again.
        if (isInitialized.get()) {
            if (listener != null) {
                listener.onInitialized(true, null);
            }
            return;
        }
        try {
            isInitialized.set(true);
            initSDK(AppThread.getMainContext(), listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onInitialized(false, e.getMessage());
            }
            isInitialized.set(false);
        }
    }

    /**
     * Preload variant: no callback, so a missing space config goes unreported.
     */
    public void startAdCachingProcess(@NonNull MagnetRequest magnetRequest,
                                      String adCondition, boolean allowReload) {
        startAdCachingProcess(magnetRequest, adCondition, true, allowReload, null);
    }

    /**
     * Callback variant: not a preload and no reload on failure.
     */
    public void startAdCachingProcess(@NonNull MagnetRequest magnetRequest, AdCacheCallback callback) {
        startAdCachingProcess(magnetRequest, null, false, false, callback);
    }

    private void startAdCachingProcess(@NonNull MagnetRequest magnetRequest,
                                       String adCondition, boolean isPreload, boolean allowReload, AdCacheCallback callback) {
        // An unknown space id reaches the callback as failure code -1 with the message "No space
        // config".
        AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceInfo().get(magnetRequest.getSpaceId());

        if (adSpace != null) {
            new AdCachingProcessImpl(adSpace, magnetRequest, isPreload, callback).setAdCondition(adCondition).setRetry(allowReload).start();
        } else {
            if (callback != null) {
                callback.onCacheProcessFinished(false, null, -1, "No space config");
            }
        }
    }

    /**
     * @param magnetRequest MagnetRequest
     * @param callback      AdCallback
     * @return AdDisplayingProcess
     */
    public AdDisplayingProcess startAdDisplayingProcess(Activity activity, MagnetRequest magnetRequest, AdCallback callback) {
        // Returns null after calling onFail when the space id is unknown, so callers must handle a
        // null process; destroyAdDisplayingProcess accepts null.
        AdDisplayingProcess process;

        AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceInfo().get(magnetRequest.getSpaceId());
        if (adSpace != null) {
            process = new AdDisplayingProcessImpl(adSpace, magnetRequest, callback);
        } else {
            process = null;
        }
        if (process != null) {
            process.start(activity);
        } else if (callback != null) {
            callback.onFail();
        }
        return process;
    }

    public void destroyAdDisplayingProcess(AdDisplayingProcess adDisplayingProcess) {
        if (adDisplayingProcess != null) {
            adDisplayingProcess.destroy();
        }
    }

    /**
     * Accepts null, and is the path AdCache uses to release evicted or expired ads.
     */
    public void destroyUniformNativeAd(UniformAd uniformAd) {
        if (uniformAd != null) {
            uniformAd.onDestroy();
        }
    }

    private AdcManager() {

    }

    public static AdcManager getInstance() {
        return AdcManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final AdcManager instance = new AdcManager();
    }

    public OnThunderTrackListener getOnThunderTrackListener() {
        return onThunderTrackListener;
    }

    /**
     * Becomes true as soon as initializeAd begins, not when the SDK finishes starting.
     */
    public boolean isInit() {
        return isInitialized.get();
    }

    public void setOnThunderTrackListener(OnThunderTrackListener onThunderTrackListener) {
        this.onThunderTrackListener = onThunderTrackListener;
    }
}
