/*
 * Runs one ad request for an ad space to a single outcome, then moves on to a caching step. start
 * records the activity and takes the first placement. load then tries AdCache first; unless the
 * request is cache-only, it falls back to the subclass's network load, whose results come back
 * through onLoaded or onError into stateChanged. mStage gates each step by the numeric order of
 * ProcessState values, so the callback gets at most one onSuccess or onFail, posted to the main
 * thread. triggerCachingProcess then either stores an unused loaded ad in AdCache or posts a
 * preload for the request, and drops the response and activity.
 */
package com.cocos.game.adc.process;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdCache;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.max.ApplovinMaxInterstitialAd;
import com.cocos.game.adc.platform.max.ApplovinMaxOpenAd;
import com.cocos.game.adc.platform.max.ApplovinMaxRewardAd;
import com.cocos.game.adc.request.AdLoadListener;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdPreLoadUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AdDisplayingProcess implements AdLoadListener {

    /**
     * While false, load goes on to loadFromNetwork after a cache miss on a request that is not
     * cache-only.
     */
    private static final boolean SUPPORT_FALLBACK_PROCESS = false;

    /**
     * 广告请求所属的 Activity
     */
    protected WeakReference<Activity> activityWeakReference;

    /**
     * 广告播放回调
     */
    protected AdCallback mAdCallback;

    /**
     * 广告位
     */
    protected AdSpace mAdSpace;

    /**
     * 广告应答对象
     */
    protected AdResponse mAdResponse;

    /**
     * 广告请求参数
     */
    @NonNull
    protected MagnetRequest mRequest;

    /**
     * 切换到主线程处理广告回调
     */
    protected Handler mDispatcher;

    /**
     * 流程状态标识
     */
    protected int mStage = ProcessState.INITIALIZE;
    /**
     * Set by notifySuccess when the delivered ad is a MAX interstitial, reward or open ad; while
     * true, triggerCachingProcess posts no preload.
     */
    protected boolean cantCacheWhenShow;

    /**
     * 当前将要被展示，请求缓存的广告配置对象
     */
    protected AdPlacement mAdPlacement;

    public AdDisplayingProcess(AdSpace adSpace, @NonNull MagnetRequest request, AdCallback callback) {
        mAdSpace = adSpace;
        mRequest = request;
        mAdCallback = callback;
        // Callbacks and the preload are posted through a main-looper Handler, so they run on the
        // main thread whichever thread the load listener fires on.
        mDispatcher = new Handler(Looper.getMainLooper());
    }

    /**
     * 加载逻辑
     * 优先从本地缓存中取广告，缓存中没有广告就从网络拉取
     *
     * @param activity activity
     */
    private void load(Activity activity) {
        /*
         * 1. 本地缓存拉取 cached ad
         */
        AdResponse adResponse = loadFromCache(activity);
        // A cached hit is delivered at once; mAdResponse is still null here, so
        // triggerCachingProcess puts nothing back and may only post the preload.
        if (adResponse != null) {
            notifySuccess(adResponse);
            triggerCachingProcess();
            return;
        }

        /*
         * 2. cache only 所有流程结束
         */
        if (mRequest.isCacheOnly()) {
            // A cache-only request that missed fails here without touching the network, and still
            // triggers caching so a preload can be posted.
            notifyFail();
            triggerCachingProcess();
            return;
        }

        /*
         * 3. net ad
         */
        if (!SUPPORT_FALLBACK_PROCESS) {
            loadFromNetwork(); //---- 从网络拉取
        }
    }

    /**
     * 尝试从缓存中获取广告
     *
     * @param activity activity
     * @return AdResponse
     */
    private AdResponse loadFromCache(Activity activity) {
        // Looks up by space and the placement chosen in start; an expired cached ad counts as a
        // miss.
        UniformAd ad = AdCache.getInstance().get(activity, mAdSpace, mAdPlacement);
        if (null != ad) {
            if (ad.isNotExpired()) {
                // The cached ad is bound to this request before it is wrapped, and the response is
                // flagged as coming from the cache.
                ad.setMagnetRequest(mRequest);

                AdResponse rsp = AdResponse.success(ad);
                rsp.setFromCache(true);
                return rsp;
            }
        }

        return null;
    }

    /**
     * 广告回调销毁
     */
    public void destroy() {
        // After this, stateChanged discards late load results and setAdCallback refuses new
        // callbacks; removing queued messages drops any onSuccess, onFail or preload not yet run.
        mStage = ProcessState.DESTROY;
        mAdCallback = null;
        activityWeakReference = null;
        mAdResponse = null;

        mDispatcher.removeCallbacksAndMessages(null);
    }

    /**
     * 加载广告
     *
     * @param adSpace     广告位
     * @param adPlacement 广告配置
     */
    protected void loadAd(AdSpace adSpace, AdPlacement adPlacement) {
        // The activity may be null here if it was never given or has been collected; it is passed
        // to the ad load as is.
        Activity activity = activityWeakReference != null ? activityWeakReference.get() : null;

        // This process is the load listener, so the ad's result returns through onLoaded or
        // onError.
        UniformAd.createUniformAd(adSpace, adPlacement, mRequest).setLoadListener(this).load(activity);
    }

    protected void notifyFail() {
        // Only the first outcome while in REQUEST is reported; later calls, or calls after caching
        // or destroy, return silently.
        if (mStage != ProcessState.REQUEST) {
            return;
        }
        mStage = ProcessState.FAIL;

        if (mAdCallback != null) {
            mDispatcher.post(() -> {
                // Checked again on the main thread because destroy may have cleared the callback
                // before the post ran; clearing it afterwards keeps the callback one-shot.
                if (mAdCallback != null) {
                    mAdCallback.onFail();
                    mAdCallback = null;
                }
            });
        }
    }

    protected void notifySuccess(AdResponse response) {
        if (mStage != ProcessState.REQUEST) {
            return;
        }
        mStage = ProcessState.SUCCESS;

        if (mAdCallback != null) {
            // Marking the response picked keeps triggerCachingProcess from storing this ad; with
            // no callback set it stays unpicked, and a loaded ad gets cached instead.
            response.setPicked(true);
            UniformAd uniformAd = response.getUniformAd();
            cantCacheWhenShow = uniformAd instanceof ApplovinMaxInterstitialAd || uniformAd instanceof ApplovinMaxRewardAd || uniformAd instanceof ApplovinMaxOpenAd;
            mDispatcher.post(() -> {
                if (mAdCallback != null) {
                    mAdCallback.onSuccess(response);
                    mAdCallback = null;
                }
            });
        }
    }

    @Override
    public void onError(@NonNull AdResponse adResponse) {
        // Stored before stateChanged because triggerCachingProcess reads mAdResponse to decide
        // whether to cache it.
        mAdResponse = adResponse;
        stateChanged(adResponse);
    }

    @Override
    public void onLoaded(@NonNull AdResponse adResponse) {
        mAdResponse = adResponse;
        stateChanged(adResponse);
    }

    /**
     * 设置广告回调
     *
     * @param callback callback
     * @return boolean
     */
    public boolean setAdCallback(AdCallback callback) {
        // A callback can be swapped in until an outcome is reached; once the stage passes REQUEST,
        // the outcome is settled and this returns false.
        if (mStage > ProcessState.REQUEST) {
            return false;
        }
        mAdCallback = callback;
        return true;
    }

    public abstract void stateChanged(AdResponse response);

    /**
     * 开始广告加载流程
     *
     * @param activity activity
     */
    public void start(Activity activity) {
        // Each process runs once; a second start, or a start after destroy, does nothing.
        if (mStage != ProcessState.INITIALIZE) {
            return;
        }
        mStage = ProcessState.REQUEST;

        // An activity reference set earlier is kept; a null activity leaves it unset.
        if (activity != null && activityWeakReference == null) {
            activityWeakReference = new WeakReference<>(activity);
        }

        List<AdPlacement> placements = mAdSpace.getAdSources();
        // With no placements the request fails at once and no caching step runs; otherwise only
        // the first placement is used.
        if (placements == null || placements.isEmpty()) {
            notifyFail();
            return;
        }
        mAdPlacement = placements.get(0);
        load(activity);
    }

    /**
     * 从网络拉取
     */
    protected abstract void loadFromNetwork();

    /**
     * Trigger caching process.
     */
    protected void triggerCachingProcess() {
        // Moving to CACHE ends the REQUEST stage, so a later result can no longer notify.
        mStage = ProcessState.CACHE;

        boolean configCache = false;
        // Only a successful response that was never handed to a callback is stored. For example,
        // with no callback set, a network-loaded ad is unpicked, so it is cached and no preload is
        // posted.
        if (mAdResponse != null && mAdResponse.isSuccess() && !mAdResponse.isPicked()) {
            UniformAd uniformAd = mAdResponse.getUniformAd();
            configCache = true;
            AdCache.getInstance().put(null, mAdSpace.getAdType(mAdPlacement), mAdPlacement, uniformAd);
        }

        // 3. 优先预缓存 next
        if (!configCache && !cantCacheWhenShow) {
            // 已经发生了一次缓存，再重复缓存没有意义
            mDispatcher.post(() -> AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest));
        }

        //---- 解绑
        mAdResponse = null;
        // Releasing the response and activity lets them be collected once caching is done.
        activityWeakReference = null;
    }
}
