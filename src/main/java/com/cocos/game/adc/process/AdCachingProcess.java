/*
 * Runs one preload of an ad space into the cache, keyed by the space id. start returns an already
 * cached ad when there is one, and derives the preload condition. It also gives up if the SDK is
 * not initialised or a MAX ad already exists for the placement. Otherwise it either queues the
 * space, when five loads are running, or marks it running and calls run. Subclasses load through
 * loadAd with this object as listener, so results come back to stateChanged. notifyComplete frees
 * the running slot, schedules retries and starts one waiting space. onCacheProcessFinished answers
 * every callback registered for the space id. The static maps and sets are shared by every
 * instance.
 */
package com.cocos.game.adc.process;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.AdCache;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.platform.EVLAdCondition;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.go.GoAd;
import com.cocos.game.adc.platform.max.ApplovinAd;
import com.cocos.game.adc.platform.max.MAXAdLoadHelper;
import com.cocos.game.adc.request.AdLoadListener;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.track.AdEvlUtils;
import com.cocos.game.adc.util.AdPreLoadUtils;
import com.cocos.game.util.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class AdCachingProcess implements AdLoadListener {

    /**
     * Counts consecutive MAX failures per placement id for the backoff in notifyComplete. The
     * entry is removed on a successful load.
     */
    protected static Map<String, Integer> retryCountMap = new HashMap<>();
    /**
     * Space ids with a load in flight. start adds one only while fewer than MAX_PROCESS_COUNT are
     * present.
     */
    protected static Set<String> runningProcesses = new HashSet<>();
    /**
     * Callbacks from every process constructed for a space id are collected here. A process that
     * finds its space already running returns without loading, so its callback is answered when
     * the running process finishes.
     */
    protected static Map<String, List<AdCacheCallback>> runningProcessCallbackMap = new HashMap<>();
    private final static int MAX_PROCESS_COUNT = 5;
    /**
     * Ordered by priority, then by space id, so only a space already waiting counts as a duplicate
     * and is dropped by add. Lowest priority value is polled first.
     */
    private final static TreeSet<ProcessPriority> waitingProcesses = new TreeSet<ProcessPriority>(new Comparator<ProcessPriority>() {
        @Override
        public int compare(ProcessPriority p1, ProcessPriority p2) {
            return p1.priority != p2.priority ? p1.priority - p2.priority : p1.spaceId.compareTo(p2.spaceId);
        }
    });

    /**
     * Moves from INITIALIZE to REQUEST in start, then to SUCCESS or FAIL in notifyComplete. start
     * only loads from INITIALIZE, so a finished process must go through restart.
     */
    protected int mStage = ProcessState.INITIALIZE;
    private final boolean isAutoCachingAfterDisplay;
    @NonNull
    protected MagnetRequest mRequest;

    @NonNull
    protected AdSpace mAdSpace;
    protected AdPlacement mAdPlacement;

    /**
     * When not set through setAdCondition, start fills this from the cache result.
     */
    protected String adCondition;

    protected boolean isRetry;

    protected final String processKey;

    public abstract void run();

    public abstract void stateChanged(@NonNull AdResponse response);

    /**
     * 加载广告
     */
    protected void loadAd(AdSpace adSpace, AdPlacement adPlacement) {
        String spaceId = adSpace.getSpaceId();

        UniformAd adItem = UniformAd.createUniformAd(adSpace,adPlacement,mRequest);
        // Registering this process as the listener routes the load result to onLoaded or onError,
        // and from there to stateChanged.
        adItem.setLoadListener(this).load(null);
    }

    public AdCachingProcess(@NonNull AdSpace adSpace, @NonNull MagnetRequest request,boolean isAutoCachingAfterDisplay, AdCacheCallback adCacheCallback) {

        // The callback is registered even if start later declines to load, so it waits for
        // whichever process for this space finishes next.
        this.mAdSpace = adSpace;
        this.mRequest = request;
        this.isAutoCachingAfterDisplay = isAutoCachingAfterDisplay;
        processKey = adSpace.getSpaceId();
        if (adCacheCallback != null) {
            List<AdCacheCallback> cacheCallbacks = AdCachingProcess.runningProcessCallbackMap.get(processKey);
            if (cacheCallbacks == null) {
                cacheCallbacks = new ArrayList<AdCacheCallback>();
                AdCachingProcess.runningProcessCallbackMap.put(processKey, cacheCallbacks);
            }
            cacheCallbacks.add(adCacheCallback);
        }
    }

    protected void notifyComplete(AdcError error) {
        // The running slot is always freed. Retry scheduling and starting a waiting space happen
        // only when the process was in REQUEST, so a repeated call does nothing more.
        runningProcesses.remove(processKey);

        if (mStage == ProcessState.REQUEST) {//正在缓存（请求）过程
            String key = mAdPlacement.getPlacementId();
            if (error == null) {
                mStage = ProcessState.SUCCESS;
                retryCountMap.remove(key);
                AdPreLoadUtils.resetBackPreloadTimes(mAdSpace.getSpaceId());
            } else {
                mStage = ProcessState.FAIL;
                int format = mAdSpace.getFormat();
                int retryDelay = 0;
                // MAX backoff doubles with each consecutive failure on the placement and is capped
                // at 2^6. For example, failures 1, 2 and 3 give delays of 2, 4 and 8, and the
                // sixth failure and every later one give 64.
                if("AL-MAX".equals(mAdPlacement.getAdSource()) && (format == AdSpace.AD_FORMAT_INTERSTITIAL || format == AdSpace.AD_FORMAT_REWARD || format == AdSpace.AD_FORMAT_NATIVE)){
                    // 使用指数回退
                    Integer retryCount = retryCountMap.get(key);
                    int count = retryCount != null ? retryCount + 1 : 1;
                    retryDelay = (int) Math.pow(2, Math.min(6, (count)));
                    retryCountMap.put(key, count);
                }else {
                    // Other sources take their delay from the error code. GM and GO errors with
                    // code 3 get 0, so they are not retried.
                    retryDelay = AdcError.canTryLoad(error.getErrorCode());
                    if(("GM".equals(mAdPlacement.getAdSource()) || "GO".equals(mAdPlacement.getAdSource())) && error.getErrorCode() == 3){
                        retryDelay = 0;
                    }
                }
                // A delay of zero or less schedules no retry.
                if (retryDelay > 0) {
                    AdPreLoadUtils.sendRetryPreloadAdMessage(mAdSpace.getSpaceId(), retryDelay);
                }
            }

            if (waitingProcesses.size() > 0) {//取出一个等待中的缓存进行中，如果还是等待，则重新进入等待队列
                // Only one waiting space is started per completed load, and it is the one with the
                // lowest priority value, ties going to the lower space id. Its INIT condition is
                // passed to the preload as a flag.
                AdCachingProcess.ProcessPriority process = waitingProcesses.pollFirst();
                if(process != null){
                    AdPreLoadUtils.preloadOneSpace(process.spaceId, EVLAdCondition.INIT.equals(process.adCondition), false);
                }
            }
        }
    }

    /**
     * Equality looks only at the space id. The waiting set orders entries and drops duplicates
     * with its own comparator instead.
     */
    public static class ProcessPriority {
        String spaceId;
        int priority;
        String adCondition;

        ProcessPriority(String spaceId, int priority, String adCondition) {
            this.spaceId = spaceId;
            this.priority = priority;
            this.adCondition = adCondition;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof ProcessPriority)) return false;

            ProcessPriority that = (ProcessPriority) o;
            return TextUtils.equals(spaceId, that.spaceId);
        }
    }

    protected void onCacheProcessFinished(UniformAd uniformAd, AdcError error) {
        // Removing the list means each registered callback is answered at most once. A later
        // finish for the same space with no new registrations returns at once.
        List<AdCacheCallback> cacheCallbacks = runningProcessCallbackMap.remove(processKey);
        if (cacheCallbacks == null || cacheCallbacks.isEmpty()) return;

        for (final AdCacheCallback cacheCallback : cacheCallbacks) {
            if (cacheCallback != null) {
                boolean success = error == null;
                int errorCode = success ? 0 : error.getErrorCode();
                String errorMsg = success ? null : error.getErrorMsg();
                cacheCallback.onCacheProcessFinished(success, uniformAd, errorCode, errorMsg);
            }
        }
    }

    @Override
    public void onError(@NonNull AdResponse response) {
        stateChanged(response);
    }

    @Override
    public void onLoaded(@NonNull AdResponse response) {
        stateChanged(response);
    }

    protected void restart(){
        // Resetting the stage lets start pass its state check and load again.
        mStage = ProcessState.INITIALIZE;
        start();
    }

    public void start() {
        List<AdPlacement> adPlacements = mAdSpace.getAdSources();

        if (adPlacements == null || adPlacements.isEmpty()) {
            onCacheProcessFinished(null, new AdcError(-1, "placements are empty!"));
            return;
        }

        if (AdCachingProcess.runningProcesses.contains(processKey)) {   // 当前正在请求同个广告位，不重复请求，监听回调
            // Returns without answering callbacks. They are answered when the process already
            // running for this space finishes.
            return;
        }

        AdCacheResult cacheResult = AdCache.getInstance().getAdCacheResult(mAdSpace,adPlacements,isAutoCachingAfterDisplay);
        if (cacheResult != null && cacheResult.hasAdCache()) {//缓存中已有可播广告
            List<UniformAd> adCacheList = cacheResult.getUniformAdList();
            UniformAd autoCacheAd = null;

            if (!adCacheList.isEmpty()) {
                // An empty cached list still reports success, but with a null ad.
                autoCacheAd = adCacheList.get(0);
            }
            onCacheProcessFinished(autoCacheAd, null);
            return;
        }
        if(TextUtils.isEmpty(adCondition)){
            // AD_EXPIRED becomes CACHE_EXPIRED. Any other code, such as CACHE_NOT_FULL, or a null
            // result becomes NO_CACHE.
            if(cacheResult != null && cacheResult.getCode() != AdCacheResult.NOT_EXIST){
                if (cacheResult.getCode() == AdCacheResult.AD_EXPIRED) {     // 过期：cache_expired
                    adCondition = EVLAdCondition.CACHE_EXPIRED;
                }else {
                    adCondition = EVLAdCondition.NO_CACHE;
                }
            }else {          // 不存在：no_cache
                adCondition = EVLAdCondition.NO_CACHE;
            }
        }

        // This check comes after the cache check, so a process that has already finished can still
        // answer from the cache.
        if (mStage != ProcessState.INITIALIZE) {
            onCacheProcessFinished(null, new AdcError(-1, "AdCachingProcess state error"));
            return;
        }

        // Only the first placement of the space is loaded.
        mAdPlacement = adPlacements.get(0);
        if(("AL-MAX".equals(mAdPlacement.getAdSource()) && !ApplovinAd.isInit()) ||
                (("GO".equals(mAdPlacement.getAdSource()) || "GM".equals(mAdPlacement.getAdSource())) && !GoAd.isInit())){
            // The space is queued to preload once the SDK is ready, and the current callbacks fail
            // with -15.
            AdPreLoadUtils.addPreloadSpace(mAdSpace.getSpaceId(),mAdPlacement.getAdSource());// 加入预加载队列
            onCacheProcessFinished(null, new AdcError(-15, "SDK init not complete"));
            return;
        }

        if("AL-MAX".equals(mAdPlacement.getAdSource())){
            Object maxAd = MAXAdLoadHelper.getMAXAd(mAdPlacement.getPlacementId());
            // Mirrors the check in the MAX rewarded loader, so callers get -18 here without a load
            // being attempted.
            if(maxAd != null && MAXAdLoadHelper.cantLoadNextAd(mAdPlacement.getPlacementId())){
                onCacheProcessFinished(null, new AdcError(-18, "MAX ad is existed"));
                return;
            }
        }

        if (AdCachingProcess.runningProcesses.size() >= MAX_PROCESS_COUNT) {   // 进入等待队列
            AdCachingProcess.ProcessPriority process = new AdCachingProcess.ProcessPriority(mAdSpace.getSpaceId(), mAdSpace.getPriority(), adCondition);
            // No callback fires here. They stay registered until a later run for this space
            // completes.
            waitingProcesses.add(process);
            return;
        }

        if(!Util.isGoHighAdCache(mAdSpace.getSpaceName())){
            // When this check fails, the process returns silently: no tracking, no load and no
            // callback.
            return;
        }

        AdEvlUtils.trackPreload(mAdSpace.getSpaceId(), mAdSpace.getEVLAdFormat(), adCondition, isRetry);

        // The stage and running set are updated before run, so a load that reports back
        // synchronously finds the process in REQUEST.
        mStage = ProcessState.REQUEST;
        runningProcesses.add(processKey);
        run();
    }

    public AdCachingProcess setRetry(boolean retry) {
        isRetry = retry;
        return this;
    }

    public AdCachingProcess setAdCondition(String adCondition) {
        this.adCondition = adCondition;
        return this;
    }
}
