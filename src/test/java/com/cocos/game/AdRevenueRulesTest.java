/*
 * Checks how ad revenue adds up and which threshold events fire, starting from the app as
 * AdJobsTest.start leaves it. Firebase and Adjust event lists are cleared before each test, so
 * only that test's events count. logged pairs each event name with its "value" parameter, for
 * example "Total_Ads_Revenue_001 0.0105".
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(FreshAppRunner.class)
public class AdRevenueRulesTest {
    private AppHost host;

    @Before
    public void start() {
        host = AdJobsTest.start();
        FirebaseAnalytics.logged.clear();
        Adjust.trackedEvents.clear();
    }

    private static List<String> logged(String prefix) {
        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.logged) {
            if (event.first.startsWith(prefix)) names.add(event.first + " " + event.second.get("value"));
        }
        return names;
    }

    private static List<String> adjustTokens() {
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent event : Adjust.trackedEvents) tokens.add(event.eventToken);
        return tokens;
    }

    @Test
    public void impressionsAddUpAndEachCentOfRevenueIsReportedOnceThenCountedAgainFromZero() {
        host.send("triggerRewardedAd", "{\"requestId\":\"r1\",\"adSpaceId\":\"rewarded_max\"}");
        host.back();
        // In this setup one rewarded_max impression adds 0.0005, which is below the 0.01 step, so
        // no event fires.
        assertEquals(0.0005, Util.getAdRevenue(), 1e-9);
        assertEquals(0, logged("Total_Ads_Revenue_001").size());
        host.send("triggerInterstitialAd", "{\"requestId\":\"i1\",\"adSpaceId\":\"interstitial_admob\"}");
        host.back();
        host.send("triggerRewardedAd", "{\"requestId\":\"r2\",\"adSpaceId\":\"rewarded_max\"}");
        host.back();
        // The total 0.011 implies the interstitial added 0.01. The event fires once, when 0.0005 +
        // 0.01 = 0.0105 passes the step, and the later 0.0005 brings no second event.
        assertEquals(0.011, Util.getAdRevenue(), 1e-9);
        assertEquals(List.of("Total_Ads_Revenue_001 0.0105"), logged("Total_Ads_Revenue_001"));
    }

    @Test
    public void dailyTiersFireOnceEachAndOneRevenueCanCrossSeveral() {
        GoAdPaidEventManager.reportEventByThresholdCPA(0.06);
        // 0.06 reaches only the first tier, and it is reported with that value.
        assertEquals(List.of("MAG_LTV1day_Top50Percent 0.06"), logged("MAG_LTV1day"));
        GoAdPaidEventManager.reportEventByThresholdCPA(0.06);
        GoAdPaidEventManager.reportEventByThresholdCPA(0.01);
        // A second 0.06 brings the day to 0.12, which crosses two tiers at once, both reported
        // with 0.12. The 0.01 that follows, making 0.13, crosses no new tier.
        assertEquals(List.of("MAG_LTV1day_Top50Percent 0.06", "MAG_LTV1day_Top40Percent 0.12",
                "MAG_LTV1day_Top30Percent 0.12"), logged("MAG_LTV1day"));
    }

    @Test
    public void ladderStepsFirebaseByMultiplesOfItsBaseAndSendsEachAdjustTokenOnce() {
        AdsManager ads = AdsManager.getInstance();
        ads.reportAdRevenueTrackingPoint();
        // With no revenue added yet, no taichi event fires.
        assertEquals(List.of(), logged("taichi"));
        Util.addAdRevenue(0.13);
        FirebaseAnalytics.logged.clear();
        ads.reportAdRevenueTrackingPoint();
        // With 0.13 of revenue, all three points fire at once, and each Adjust token is sent once.
        assertEquals(List.of("taichi_P30_24h 0.12", "taichi_P40_24h 0.08", "taichi_P50_24h 0.05"), logged("taichi"));
        assertEquals(List.of("2q1drb", "u27hoj", "7ntemj"), adjustTokens());
        FirebaseAnalytics.logged.clear();
        ads.reportAdRevenueTrackingPoint();
        assertEquals(List.of("taichi_P50_24h 0.05"), logged("taichi"));
        // On the next call only P50 fires in Firebase again, while Adjust still holds its three
        // events.
        assertEquals(3, Adjust.trackedEvents.size());
    }
}
