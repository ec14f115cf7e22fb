/*
 * Checks Magnet's ad cache rules under Robolectric: answering from the cache, expiry, retry delays
 * and the cap on loads that run at once. Each test reads the outcome three ways: the callback's
 * success flag, counts of events kept in ThinkingAnalyticsSDK.tracked, and
 * Magnet.getAdCacheResult. Time moves only through idle, so each delay is checked to the
 * millisecond.
 */
package com.cocos.game.adc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.AdJobsTest;
import com.cocos.game.FreshAppRunner;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCacheResult;
import com.cocos.game.adc.request.MagnetRequest;
import com.google.android.gms.ads.MobileAds;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(FreshAppRunner.class)
public class AdCacheRulesTest {

    @Before
    public void start() {
        AdJobsTest.start();
    }

    private static int loads(String spaceId) {
        return tracked("ad_preload", spaceId);
    }

    /**
     * Counts kept records whose #event_name is event and whose properties hold ad_space_id equal
     * to spaceId.
     */
    private static int tracked(String event, String spaceId) {
        int n = 0;
        for (JSONObject record : ThinkingAnalyticsSDK.tracked) {
            if (event.equals(record.optString("#event_name"))
                    && spaceId.equals(record.optJSONObject("properties").optString("ad_space_id"))) n++;
        }
        return n;
    }

    private static UniformAd take(String spaceId) {
        AdSpace space = AdcManagerHelper.getInstance().getAdSpaceById(spaceId);
        return AdCache.getInstance().get(null, space, space.getAdSources().get(0));
    }

    /**
     * The one-element array lets the anonymous callback hand back its flag; the slot stays false
     * until the callback runs.
     */
    private static void cache(String spaceId, boolean[] result) {
        Magnet.startAdCachingProcess(new MagnetRequest.Builder(spaceId).build(), new AdCacheCallback() {
            @Override
            public void onCacheProcessFinished(boolean success, UniformAd uniformAd, int code, String message) {
                result[0] = success;
            }
        });
    }

    /**
     * idle(0) runs only the tasks already due, without moving the clock.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void hitAnswersFromTheCacheAndAnExpiredAdIsDropped() {
        int before = loads("rewarded_admob");
        boolean[] done = new boolean[1];
        cache("rewarded_admob", done);
        // The callback ran inside cache() and no new load was tracked, so the answer came from the
        // cache.
        assertTrue(done[0]);
        assertEquals(before, loads("rewarded_admob"));
        idle(3_600_000);
        AdCacheResult result = Magnet.getAdCacheResult("rewarded_admob");
        assertFalse(result.hasAdCache());
        // The first query after an hour reports the expiry and drops the ad, so the next query
        // finds nothing.
        assertEquals(AdCacheResult.AD_EXPIRED, result.getCode());
        assertEquals(AdCacheResult.NOT_EXIST, Magnet.getAdCacheResult("rewarded_admob").getCode());
    }

    @Test
    public void failedMaxLoadsRetryAfter2Then4Then8SecondsAndAdMobNoFillIsNotRetried() {
        take("native_max");
        // The first load and the first two retries fail; the third retry succeeds.
        AppLovinSdk.failLoads = 3;
        cache("native_max", new boolean[1]);
        idle(0);
        // Clock steps after the first failure, reaching 1999, 2000, 5999, 6000, 13999 and 14000 ms
        // in total: each retry lands exactly at 2000, 6000 and 14000, and none comes a millisecond
        // early.
        int[] retriesAt = {1999, 1, 3999, 1, 7999, 1};
        int[] retries = {0, 1, 1, 2, 2, 3};
        for (int i = 0; i < retriesAt.length; i++) {
            idle(retriesAt[i]);
            assertEquals(retries[i], tracked("ad_preload_retry", "native_max"));
        }
        assertEquals(1, tracked("ad_preload_retry_succ", "native_max"));
        assertTrue(Magnet.getAdCacheResult("native_max").hasAdCache());

        take("native_admob");
        MobileAds.failLoads = 1;
        int before = loads("native_admob");
        cache("native_admob", new boolean[1]);
        // Two minutes are far longer than the retry delays above, yet the one failed AdMob load is
        // never retried.
        idle(120_000);
        assertEquals(before + 1, loads("native_admob"));
        assertEquals(0, tracked("ad_preload_retry", "native_admob"));
        assertFalse(Magnet.getAdCacheResult("native_admob").hasAdCache());
    }

    @Test
    public void atMostFiveLoadsRunAndTheOthersWaitForAFreeSlot() {
        String[] spaces = {"rewarded_admob", "interstitial_admob", "open_admob", "banner_admob", "banner_max", "native_admob", "native_max"};
        // the two that wait have equal priority
        AdcManagerHelper.getInstance().getAdSpaceById("native_max").setPriority(AdcManagerHelper.getInstance().getAdSpaceById("native_admob").getPriority());
        int[] before = new int[spaces.length];
        boolean[][] done = new boolean[spaces.length][1];
        for (int i = 0; i < spaces.length; i++) {
            take(spaces[i]);
            before[i] = loads(spaces[i]);
            cache(spaces[i], done[i]);
        }
        // The first five spaces start loading inside cache() itself; the last two do not.
        for (int i = 0; i < 5; i++) assertEquals(before[i] + 1, loads(spaces[i]));
        for (int i = 5; i < 7; i++) assertEquals(before[i], loads(spaces[i]));
        // Running the due tasks lets the two waiting spaces load, once each.
        idle(0);
        for (int i = 5; i < 7; i++) assertEquals(before[i] + 1, loads(spaces[i]));
        for (boolean[] answer : done) assertTrue(answer[0]);
    }
}
