/*
 * Static helpers that ask AdcManager to cache ads for ad spaces. A space is cached only when its
 * config has cacheSwitch 1. The first full preload runs at most once. Spaces for GO or GM SDKs
 * wait in a set until that SDK reports initialized, then are drained on the UI thread. Retries go
 * through a main-looper Handler keyed by message string. While the app is in the background, the
 * number of retries per key is capped. AppAdUtils clears these counts each time the process
 * returns to the foreground.
 */
package com.cocos.game.adc.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.EVLAdCondition;
import com.cocos.game.adc.request.MagnetRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 广告预加载相关
 */
public class AdPreLoadUtils {
    /**
     * Only ever set to true, and only by a first preload over a non-empty space map, so later
     * first preloads are skipped.
     */
    private static boolean isPreloaded;
    private static final Set<String> goPreloadSpaces = new HashSet<>();
    /**
     * Background retry count per message key; foreground calls leave it untouched.
     */
    private static final HashMap<String, Integer> backPreloadTimesMap = new HashMap<>();

    /**
     * Bound to the main looper, so delayed retries run on the UI thread; msg.obj carries the space
     * id given to sendRetryPreloadAdMessage.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Retries pass isFirst false, so no INIT condition is attached to the caching request.
            preloadOneSpace(((String) msg.obj), false, true);
        }
    };

    /**
     * Only GO and GM SDK types are queued; other types are ignored, and repeated ids collapse in
     * the set.
     */
    public static void addPreloadSpace(String spaceId, String sdkType) {
        if ("GO".equals(sdkType) || "GM".equals(sdkType)) {
            goPreloadSpaces.add(spaceId);
        }
    }

    /**
     * 预加载所有位置
     * @param isFirst 是否首次初始化后的预加载
     */
    public static void preloadAllSpaceAds(boolean isFirst) {
        Map<String, AdSpace> spaces = AdcManagerHelper.getInstance().getAdSpaceInfo();
        if (spaces != null && !spaces.isEmpty()) {
            // A null or empty map returns before this check, so it does not use up the one-time
            // first preload.
            if (isFirst) {
                if (isPreloaded) {
                    return;
                }
                isPreloaded = true;
            }
            for (String spaceId : spaces.keySet()) {
                preloadOneSpace(spaceId, isFirst, false);
            }
        }
    }

    /**
     * SDK初始化后，开始预加载"go预加载"和"gm预加载"位置的广告
     */
    private static void preloadGoSpaceWhenSDKOK() {
        if (!goPreloadSpaces.isEmpty()) {
            for (String spaceId : goPreloadSpaces) {
                preloadOneSpace(spaceId, true, false);
            }
            // Cleared after draining, so each queued space is preloaded once per add.
            goPreloadSpaces.clear();
        }
    }

    public static void preloadOneSpace(String spaceId, final boolean isFirst, final boolean isRetry) {
        AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceById(spaceId);
        // Unknown ids, and spaces whose cacheSwitch is not 1, are skipped silently.
        if (adSpace != null && adSpace.getCacheSwitch() == 1) {
            long initDelayMs = adSpace.getInitDelayMs();
            // For example, initDelayMs 2000 posts the request to the main handler 2 s later; zero
            // or negative runs it at once on the caller's thread.
            if (initDelayMs > 0) {
                AppThread.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MagnetRequest magnetRequest = new MagnetRequest.Builder(adSpace.getSpaceId()).build();
                        // A first preload tags the request with EVLAdCondition.INIT; any other
                        // preload passes null.
                        AdcManager.getInstance().startAdCachingProcess(magnetRequest, isFirst ? EVLAdCondition.INIT : null, isRetry);
                    }
                }, initDelayMs);
            } else {
                MagnetRequest magnetRequest = new MagnetRequest.Builder(adSpace.getSpaceId()).build();
                AdcManager.getInstance().startAdCachingProcess(magnetRequest, isFirst ? EVLAdCondition.INIT : null, isRetry);
            }
        }
    }

    /**
     * 广告位开启了CacheSwitch，才重新预加载
     */
    public static void preloadSpaceAfterDisplaying(MagnetRequest magnetRequest) {
        if (magnetRequest == null) {
            return;
        }
        AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceById(magnetRequest.getSpaceId());
        if (adSpace == null || adSpace.getCacheSwitch() != 1) {
            return;
        }
        // The shown request object itself is reused for re-caching, rather than a newly built one.
        AdcManager.getInstance().startAdCachingProcess(magnetRequest, null, false);
    }

    /**
     * 当SDKInitialized时，要顺便自动预加载 ”go预加载“和”gm预加载“类型的广告位
     */
    public static void preloadSpaceWhenSDKInitialized(final String sdkType) {
        // The empty check happens on the caller's thread; the SDK type filter and draining happen
        // on the UI thread.
        if (goPreloadSpaces.isEmpty()) {
            return;
        }
        AdCommonUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if ("GO".equals(sdkType) || "GM".equals(sdkType)) {
                    preloadGoSpaceWhenSDKOK();
                }
            }
        });
    }

    public static void resetBackPreloadTimes() {
        backPreloadTimesMap.clear();
    }

    public static void sendRetryPreloadAdMessage(String msg, int time) {
        if (!AppAdUtils.getInstance().isAppForeground()) {
            // Trace in background: the first call stores 1 and sends, the second stores 2 and
            // sends, the third stores 3 and returns. This allows two background retries per key
            // until the count is reset.
            Integer retryTimes = backPreloadTimesMap.get(msg);
            retryTimes = retryTimes != null ? retryTimes + 1 : 1;
            backPreloadTimesMap.put(msg, retryTimes);

            if (retryTimes >= 3) {
                return;
            }
        }
        // The what code comes from the string's hash, so removeMessages drops a pending retry for
        // the same key; only the newest delay stands.
        int what = msg.hashCode();
        Message message = mHandler.obtainMessage();
        message.obj = msg;
        message.arg1 = time;
        message.what = what;
        mHandler.removeMessages(what);
        // time is in seconds: 30 schedules the retry 30000 ms later.
        mHandler.sendMessageDelayed(message, time * 1000L);
    }

    /**
     * Clears the count for one space, unlike the no-argument overload, which clears every key.
     */
    public static void resetBackPreloadTimes(String adSpaceID) {
        backPreloadTimesMap.remove(adSpaceID);
    }
}
