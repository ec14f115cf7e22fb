/*
 * Drives each ad job through the app the way the game's script would, using AppHost. start
 * launches the app, sends the script's first event, and pumps until both native caches hold an ad.
 * Each test then sends trigger events and reads the reply events with host.last. host.back closes
 * the ad's activity, which is where the close and hide events are expected. The revenue and
 * debugger checks compare counters and lists kept on the SDK classes before and after a job.
 */
package com.cocos.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.platform.go.GoAd;
import com.cocos.game.adc.platform.max.ApplovinAd;
import com.cocos.game.adc.ui.activity.AdcNativeAdActivity;
import com.cocos.game.adc.ui.activity.AdcOpenNativeAdActivity;
import com.cocos.game.util.Util;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.firebase.analytics.FirebaseAnalytics;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(FreshAppRunner.class)
public class AdJobsTest {

    /** The app started, the script's first event sent, and the start-up preloads landed (the ad SDKs start off the main thread). */
    public static AppHost start() {
        // With no print stream nothing is printed, but every dispatched event is still kept in
        // host.events.
        AppHost host = new AppHost(null);
        host.launch();
        host.send("loadFirebaseConfig", "");
        // Up to 50 pump rounds, each of which moves the looper clock on in 100 ms steps. The loop
        // stops early once native_admob and native_max both hold an ad. If they never do, it
        // returns anyway and the tests' assertions fail later.
        for (int i = 0; i < 50 && !(Magnet.getAdCacheResult("native_admob").hasAdCache() && Magnet.getAdCacheResult("native_max").hasAdCache()); i++) {
            host.pump();
        }
        return host;
    }

    /**
     * Builds a trigger's JSON argument and leaves adSpaceId out when it is null. For example,
     * ad("r1", null) gives {"requestId":"r1","name":"level_end","is_cached":true}.
     */
    private static String ad(String requestId, String adSpaceId) {
        return "{\"requestId\":\"" + requestId + "\"" + (adSpaceId == null ? "" : ",\"adSpaceId\":\"" + adSpaceId + "\"")
                + ",\"name\":\"level_end\",\"is_cached\":true}";
    }

    /**
     * Scans every record tracked so far for a matching #event_name, so earlier events count too.
     */
    private static boolean tracked(String eventName) {
        for (JSONObject record : ThinkingAnalyticsSDK.tracked) {
            if (eventName.equals(record.optString("#event_name"))) return true;
        }
        return false;
    }

    @Test
    public void job3AdSdksStartAndPreload() {
        start();
        assertTrue(GoAd.isInit() && ApplovinAd.isInit());
        assertTrue(Magnet.getAdCacheResult("rewarded_admob").hasAdCache());
        assertTrue(Magnet.getAdCacheResult("native_max").hasAdCache());
        // banner_max is expected to have no ad cached after start-up.
        assertTrue(!Magnet.getAdCacheResult("banner_max").hasAdCache());
        assertTrue(tracked("ad_preload") && tracked("ad_preload_succ"));
    }

    @Test
    public void job4RewardedAd() {
        AppHost host = start();
        host.send("triggerRewardedAd", ad("r1", "rewarded_admob"));
        // The cancel is sent straight after the trigger, yet the test still expects the show and
        // the reward for r1.
        host.send("cancelRewardedAdOperation", "");
        assertTrue(host.last("onRewardedAdShow").contains("\"r1\""));
        assertTrue(host.last("onRewardEarned").contains("\"isRewardEarned\":true"));
        host.back();
        assertTrue(host.last("onRewardedAdClosed").contains("\"r1\""));
        host.send("triggerRewardedAd", ad("r2", "no_such_space"));
        // An unknown space fails with the same requestId that was sent.
        assertTrue(host.last("onRewardedAdFailed").contains("\"r2\""));
    }

    @Test
    public void job5InterstitialAd() {
        AppHost host = start();
        host.send("triggerInterstitialAd", ad("i1", null));
        // With no adSpaceId given, the show event is expected to name AL-MAX as its source.
        assertTrue(host.last("onInterstitialAdShow").contains("\"AL-MAX\""));
        host.back();
        assertTrue(host.last("onInterstitialAdClosed").contains("\"i1\""));
        host.send("triggerInterstitialAd", ad("i2", "no_such_space"));
        assertTrue(host.last("onInterstitialAdFailed").contains("\"i2\""));
    }

    @Test
    public void job6OpenAd() {
        AppHost host = start();
        host.send("triggerOpenAd", ad("o1", "open_admob"));
        assertTrue(host.last("onOpenAdShow").contains("\"o1\""));
        host.back();
        assertTrue(host.last("onOpenAdHide").contains("\"o1\""));
        host.send("triggerOpenAd", ad("o2", "native_max"));
        // An open ad asked for on a native space is shown in its own activity, which back then
        // closes.
        assertTrue(host.top() instanceof AdcOpenNativeAdActivity);
        host.back();
        assertTrue(host.last("onOpenAdHide").contains("\"o2\""));
        host.send("triggerOpenAd", ad("o3", "no_such_space"));
        assertTrue(host.last("onOpenAdFailed").contains("\"o3\""));
    }

    @Test
    public void job6OpenNativeAdThatFailsToShowIsReported() {
        AppHost host = start();
        // The event is dispatched without pumping, so the ad's activity has not been started yet.
        JsbBridgeWrapper.getInstance().dispatchEventToNative("triggerOpenAd", ad("o1", "native_max"));
        // the ad expires before its activity comes up to show it
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(1));
        host.pump();
        assertTrue(host.last("onOpenAdFailed").contains("\"o1\""));
    }

    @Test
    public void job7Banner() {
        AppHost host = start();
        host.send("triggerBannerAd", ad("b1", "banner_admob"));
        // Banner show and fail events carry plain strings rather than JSON, and the shown banner
        // adds one view to the container.
        assertEquals("b1", host.last("onBannerAdShow"));
        assertEquals(1, ((AppActivity) host.top()).getBannerContainer().getChildCount());
        host.send("hideBannerAd", "");
        assertNotNull(host.last("onBannerAdHide"));
        host.send("triggerBannerAd", "{\"name\":\"home\"}");
        // A trigger with neither a requestId nor an adSpaceId fails with an empty or null
        // argument; last reads both as "".
        assertEquals("", host.last("onBannerAdFailed"));
    }

    @Test
    public void job8NativeAd() {
        AppHost host = start();
        host.send("triggerNativeAd", ad("n1", null));
        assertTrue(host.top() instanceof AdcNativeAdActivity);
        assertTrue(host.last("onNativeAdShow").contains("\"n1\""));
        host.back();
        assertTrue(host.last("onNativeAdClosed").contains("\"n1\""));
        host.send("triggerNativeAd", ad("n2", "no_such_space"));
        // The native failure event carries only the bare requestId.
        assertEquals("n2", host.last("onNativeAdFailed"));
    }

    @Test
    public void job9AdCache() throws Exception {
        AppHost host = start();
        host.send("startAdCachingProcess", "{\"requestId\":\"k1\",\"adSpaceId\":\"banner_max\"}");
        assertTrue(host.last("onAdCachingDone").contains("\"k1\""));
        host.send("getAdCacheStatus", "{\"requestId\":\"c1\",\"type\":4,\"adSpaceId\":\"banner_max\"}");
        // After caching banner_max, a type 4 status query for that space reports one cached ad.
        assertEquals(1, new JSONObject(host.last("onAdCacheStatusRep")).getInt("cacheCount"));
        host.send("startAdCachingProcess", "{\"requestId\":\"k2\",\"adSpaceId\":\"no_such_space\"}");
        // An unknown space makes caching fail with errorCode -1.
        assertEquals(-1, new JSONObject(host.last("onAdCachingFailed")).getInt("errorCode"));
    }

    @Test
    public void job10AdState() {
        AppHost host = start();
        host.send("triggerInterstitialAd", ad("i1", "interstitial_admob"));
        host.send("getAdShowingStatus", "s1");
        host.send("canTriggerFullScreenAd", "{\"requestId\":\"t1\",\"format\":2}");
        // Both queries are sent while the interstitial is still on screen.
        assertEquals("{\"requestId\":\"s1\",\"isShowing\":true}", host.last("OnGetAdShowingStatusRep"));
        assertEquals("{\"requestId\":\"t1\",\"canTrigger\":false}", host.last("onAdCanTriggerFullScreenRep"));
        host.back();
        host.send("canTriggerFullScreenAd", "{\"requestId\":\"t2\",\"format\":2}");
        // Once it is closed, format 2 can be triggered again.
        assertEquals("{\"requestId\":\"t2\",\"canTrigger\":true}", host.last("onAdCanTriggerFullScreenRep"));
    }

    @Test
    public void job11AdRevenue() {
        AppHost host = start();
        // Sizes and totals are taken first, so only what this job adds is checked.
        int firebase = FirebaseAnalytics.logged.size();
        int adjust = Adjust.trackedAdRevenues.size();
        double before = Util.getAdRevenue();
        // The compare revenue is sent before the impression and is expected to appear in the
        // ad_revenue event as max_lower_revenue.
        host.send("sendCompareRevenue", "{\"revenue\":0.002,\"adSpaceId\":\"rewarded_max\"}");
        host.send("triggerRewardedAd", ad("r1", "rewarded_max"));
        host.back();
        assertTrue(FirebaseAnalytics.logged.subList(firebase, FirebaseAnalytics.logged.size()).stream()
                .anyMatch(e -> e.first.equals("Ad_Impression_Revenue")));
        assertEquals(adjust + 1, Adjust.trackedAdRevenues.size());
        assertTrue(ThinkingAnalyticsSDK.tracked.stream().anyMatch(e -> "ad_revenue".equals(e.optString("#event_name"))
                && e.optJSONObject("properties").optDouble("max_lower_revenue") == 0.002));
        assertTrue(Util.getAdRevenue() > before);
    }

    @Test
    public void job12MediationDebugger() {
        AppHost host = start();
        // Only the request count is checked: one more call than before.
        int asked = AppLovinSdk.mediationDebuggerRequests;
        host.send("showMediationDebugger", "");
        assertEquals(asked + 1, AppLovinSdk.mediationDebuggerRequests);
    }
}
