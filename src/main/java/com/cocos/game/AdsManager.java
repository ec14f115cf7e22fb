/*
 * Routes ad requests from the game script to the ad wrappers and the Magnet ad layer, and turns ad
 * events into analytics reports for ThinkingAnalytics, Firebase and Adjust. init must run before
 * getInstance. The constructor starts Magnet initialization on a background thread and registers a
 * track listener whose callbacks report revenue, impressions and milestone events. The show entry
 * points parse a JSON string, fill a missing ad space ID from the "adConf" object of remoteConfig,
 * then hand off to the matching ad wrapper; the status entry points post a reply event back on the
 * game thread. Impression revenue goes through Util into a running total that is checked against a
 * remote revenue ladder, and per-day counters in shared preferences decide when interstitial and
 * rewarded revenue is held back from Adjust.
 */
package com.cocos.game;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.listeners.OnInitializationListener;
import com.cocos.game.adc.listeners.OnThunderTrackListener;
import com.cocos.game.adc.platform.EVLAdFormat;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCacheResult;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.ads.AdCacheManager;
import com.cocos.game.ads.BannerAd;
import com.cocos.game.ads.InterstitialAd;
import com.cocos.game.ads.NativeAd;
import com.cocos.game.ads.OpenAd;
import com.cocos.game.ads.RewardedAd;
import com.cocos.game.constants.RemoteConfigKey;
import com.cocos.game.util.Util;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.brarinex.base.MagCoreConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton built once by init. Script calls arrive through the public methods, and
 * ad-layer events arrive through the track listener registered in the constructor.
 */
public class AdsManager {

    /**
     * Bridge used to send reply events to the script. The same instance is handed to every ad
     * wrapper's getInstance, so all replies go through one channel.
     */
    private JsbBridgeWrapper jsbBridgeWrapper;
    private ThinkingAnalyticsSDK thinkingAnalyticsSDK;
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    /**
     * Created lazily by showBannerAd or hideBannerAd. Until then it stays null, and onDestroy,
     * onPause, onResume and onBackPressed skip it.
     */
    private BannerAd bannerAd;
    /**
     * Created lazily by the first showNativeAd call, and null before that. onDestroy skips it
     * while null.
     */
    private NativeAd nativeAd;
    private AdCacheManager adCacheManager;
    private OpenAd openAd;

    /**
     * App config JSON. It holds the "adConf" ad space IDs and the deduction day and count limits.
     * While it is null, every show and cache entry point reports failure instead of calling the
     * wrappers. updateAppRemoteConfig replaces it only with non-null values.
     */
    private JSONObject remoteConfig;

    private static final String TAG = "AdsManager";

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Volatile so the unlocked null check in init and getInstance sees a fully constructed object
     * published by another thread.
     */
    static volatile private AdsManager instance;

    public static String recentlyClickFullScreenAdRequestID = "";

    public static String recentlyImpressionFullScreenAdRequestID = "";


    public static String recentlyImpressionFullScreenAdType = "";

    /**
     * Keyed by the requestId found in an impression's extend_data, and holds that impression's ad
     * source and mediation source. This class only adds entries; later impressions with the same
     * requestId overwrite the earlier one.
     */
    public static HashMap<String, SourceInfo> revenueMap = new HashMap<>();

    /**
     * Marks requestIds whose ThinkingAnalytics ad_impression event has already been sent. A
     * present key, whatever its value, blocks a second send for that request.
     */
    public static HashMap<String, Boolean> hasImpressionMap = new HashMap<>();

    private static boolean hasDonePreloadAd = false;

    /**
     * Fetches four ad wrappers eagerly with the shared bridge, restores a saved device ID, then
     * starts Magnet setup on a background thread. Only init calls it, inside its lock, so it runs
     * at most once per process.
     */
    private AdsManager(JsbBridgeWrapper wrapper, ThinkingAnalyticsSDK thinkingAnalyticsSDK, JSONObject remoteConfig) {
        this.jsbBridgeWrapper = wrapper;
        this.thinkingAnalyticsSDK = thinkingAnalyticsSDK;
        this.remoteConfig = remoteConfig;
        rewardedAd = RewardedAd.getInstance(this.jsbBridgeWrapper);
        interstitialAd = InterstitialAd.getInstance(this.jsbBridgeWrapper);
        adCacheManager = AdCacheManager.getInstance(this.jsbBridgeWrapper);
        openAd = OpenAd.getInstance(this.jsbBridgeWrapper);
        firebaseAnalytics = FirebaseAnalytics.getInstance(SDKWrapper.shared().getActivity());

        // A non-empty stored ID is copied into GameApplication.deviceID here. Because of that, the
        // init callback below skips choosing and saving a new one.
        SharedPreferences sp = GameApplication.sSharedPreferences;
        String deviceID = sp.getString("RhythmRushDeviceId", null);
        if (deviceID != null && !deviceID.isEmpty()) {
            Log.d(TAG, "RhythmRushDeviceId: " + deviceID);
            GameApplication.deviceID = deviceID;
        }
        Log.d(TAG, "remoteConfig: " + remoteConfig);
        // Captured before the task is queued, so ad_init_time covers the whole span from
        // construction to the init callback, including the time spent waiting on the executor
        // thread.
        long startTime = System.currentTimeMillis();

        // Magnet initialization and listener registration run off the calling thread. The executor
        // is shut down after its one task, so its thread ends once that task is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The callback may arrive after the track listener below is registered.
                // Registration does not wait for initialization to finish.
                Magnet.initializeAd(new OnInitializationListener() {
                    @Override
                    public void onInitialized(boolean success, String error) {
                        SharedPreferences sp = GameApplication.sSharedPreferences;
                        // Only on success and only on the first active day is the gaid attached,
                        // both as a set-once user property and as a super property. Later
                        // ThinkingAnalytics events from this SDK instance then carry it.
                        if (success) {
                            Log.d(TAG, "Magnet onInitialized：" + MagCoreConfig.gaid);
                            Log.d(TAG, "thinkingAnalyticsSDK deviceID：" + thinkingAnalyticsSDK.getDeviceId());
                            if (Util.isFirstDayActive()) {
                                try {
                                    JSONObject properties = new JSONObject();
                                    properties.put("gaid", MagCoreConfig.gaid);
                                    thinkingAnalyticsSDK.user_setOnce(properties);
                                    thinkingAnalyticsSDK.setSuperProperties(properties);
                                } catch (JSONException ignore) {
                                }
                            }
                        }
                        // Sent whether initialization succeeded or failed. ad_init_error is added
                        // only for a failure that came with a message.
                        try {
                            long endTime = System.currentTimeMillis();
                            Log.d(TAG, "Magnet onInitialized：" + (endTime - startTime));
                            JSONObject properties = new JSONObject();
                            properties.put("ad_init_time", endTime - startTime);
                            properties.put("ad_init_success", success);
                            if (!success && error != null) {
                                properties.put("ad_init_error", error);
                            }
                            thinkingAnalyticsSDK.track("ad_init_time", properties);
                        } catch (JSONException ignore) {
                        }
                        // Runs even when initialization failed. If no ID was restored, the gaid is
                        // preferred and the ThinkingAnalytics device ID is the fallback when gaid
                        // is null or empty. The choice is saved so the next launch restores it in
                        // the constructor.
                        if (GameApplication.deviceID == null || GameApplication.deviceID.isEmpty()) {
                            if (MagCoreConfig.gaid == null || MagCoreConfig.gaid.isEmpty()) {
                                GameApplication.deviceID = thinkingAnalyticsSDK.getDeviceId();
                            } else {
                                GameApplication.deviceID = MagCoreConfig.gaid;
                            }

                            // set Value
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("RhythmRushDeviceId", GameApplication.deviceID);
                            editor.apply();
                            Log.d(TAG, "SharedPreferences set RhythmRushDeviceId: " + GameApplication.deviceID);
                        }
                    }
                });
                // Each ad-layer event is dispatched on its key string. Keys not listed in the
                // switch are only logged.
                Magnet.setOnThunderTrackListener(new OnThunderTrackListener() {
                    @Override
                    public void onTrack(String key, HashMap<String, Object> params) {
                        try {
                            Log.d(TAG, "onTrack key =  " + key);
                            switch (key) {
                                // The five LTV keys share one body. ad_taichi_revenue is parsed
                                // into the double "value", ad_taichi_threshold is kept as text,
                                // and currency is fixed to USD. The Firebase event name is the
                                // incoming key itself. A revenue that does not parse as a number
                                // throws NumberFormatException, which the outer catch logs, so the
                                // event is dropped.
                                case "MAG_LTV1day_Top10Percent":
                                case "MAG_LTV1day_Top20Percent":
                                case "MAG_LTV1day_Top30Percent":
                                case "MAG_LTV1day_Top40Percent":
                                case "MAG_LTV1day_Top50Percent":
                                    Bundle bundle = new Bundle();
                                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                                        String paramKey = entry.getKey();
                                        Object value = entry.getValue();
                                        if (paramKey.equals("ad_taichi_revenue")) {
                                            String revenueStr = String.valueOf(value);
                                            double revenue = Double.parseDouble(revenueStr);
                                            bundle.putDouble("value", revenue);
                                            Log.d(TAG, "HashMap key = " + paramKey + " value = " + revenue);
                                        } else if (paramKey.equals("ad_taichi_threshold")) {
                                            bundle.putString("ad_taichi_threshold", String.valueOf(value));
                                            Log.d(TAG, "HashMap key = " + paramKey + " value = " + String.valueOf(value));
                                        }

                                    }
                                    bundle.putString("currency", "USD");
                                    firebaseAnalytics.logEvent(key, bundle);
                                    break;
                                // Same parameter mapping as the LTV keys, but logged to Firebase
                                // under a fixed event name instead of the incoming key.
                                case "MAG_TOTAL_REVENUE001":
                                    bundle = new Bundle();
                                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                                        String paramKey = entry.getKey();
                                        Object value = entry.getValue();
                                        if (paramKey.equals("ad_taichi_revenue")) {
                                            String revenueStr = String.valueOf(value);
                                            double revenue = Double.parseDouble(revenueStr);
                                            bundle.putDouble("value", revenue);
                                            Log.d(TAG, "HashMap key = " + paramKey + " value = " + revenue);
                                        } else if (paramKey.equals("ad_taichi_threshold")) {
                                            bundle.putString("ad_taichi_threshold", String.valueOf(value));
                                            Log.d(TAG, "HashMap key = " + paramKey + " value = " + String.valueOf(value));
                                        }

                                    }
                                    bundle.putString("currency", "USD");
                                    firebaseAnalytics.logEvent("Total_Ads_Revenue_001", bundle);
                                    break;
                                // A single walk over the params fills the Firebase bundle and the
                                // local fields. After the walk, the impression is reported in
                                // order: Firebase, the Util revenue total, the revenue ladder,
                                // Adjust (unless held back), then ThinkingAnalytics.
                                case "MAG_IMPRESS_REVENUE":
                                    bundle = new Bundle();
                                    String currency = "";
                                    double revenue = 0;
                                    // Built before the walk so that the source and format found in
                                    // the params can be set on it as they appear. Each event
                                    // counts as one impression.
                                    AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_ADMOB);
                                    adRevenue.setAdImpressionsCount(1);
                                    String adFormat = "";
                                    String adSourceRevenue = "";
                                    String adMediationSourceRevenue = "";
                                    String adPositionRevenue = "";
                                    String adSpaceId = "";
                                    String precision = "";
                                    String adTrackId = "";
                                    // Starts true, so an impression whose extend_data lacks
                                    // "is_cached" is reported as cached.
                                    boolean isCached = true;
                                    String requestID = "";
                                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                                        String paramKey = entry.getKey();
                                        Object value = entry.getValue();
                                        Log.d(TAG, "onTrack: MAG_IMPRESS_REVENUE" + paramKey + ":" + value);
                                        // Revenue is stored only as the double "value", not as a
                                        // string param. A missing ad_revenue leaves revenue at 0.
                                        if (paramKey.equals("ad_revenue")) {
                                            String revenueStr = String.valueOf(value);
                                            revenue = Double.parseDouble(revenueStr);
                                            bundle.putDouble("value", revenue);
                                            Log.d(TAG, "HashMap key = " + paramKey + " value = " + revenue);
                                        } else if (paramKey.equals("ad_currency_code")) {
                                            if (value == null) {
                                                value = "USD";
                                            }
                                            currency = String.valueOf(value);
                                        } else if (value != null) {
                                            bundle.putString(paramKey, String.valueOf(value));
                                            Log.d(TAG, "HashMap key = " + paramKey + " value = " + String.valueOf(value));

                                            if (paramKey.equals("ad_source")) {
                                                adRevenue.setAdRevenueNetwork(String.valueOf(value));
                                                adSourceRevenue = String.valueOf(value);
                                            }

                                            if (paramKey.equals("ad_mediation_source")) {
                                                adMediationSourceRevenue = String.valueOf(value);
                                            }
                                            if (paramKey.equals("ad_format")) {
                                                adRevenue.setAdRevenueUnit(String.valueOf(value));
                                                adFormat = String.valueOf(value);
                                            }
                                            if (paramKey.equals("precision_type")) {
                                                precision = String.valueOf(value);
                                            }
                                            if (paramKey.equals("ad_track_id")) {
                                                adTrackId = String.valueOf(value);
                                            }
                                            if (paramKey.equals("ad_space_id")) {
                                                adSpaceId = String.valueOf(value);
                                            }
                                            // The requestId is read last and with getString, so a
                                            // missing requestId throws after name and is_cached
                                            // are already taken. continue only skips the rest of
                                            // this entry. For example, extend_data {"name":"x"}
                                            // sets the position to x but leaves requestID empty,
                                            // so no revenueMap entry and no ad_impression event
                                            // follow.
                                            if (paramKey.equals("extend_data")) {
                                                JSONObject extendDataJson = null;
                                                try {
                                                    extendDataJson = new JSONObject(String.valueOf(value));
                                                    if (extendDataJson.has("name")) {
                                                        adPositionRevenue = extendDataJson.getString("name");
                                                    }
                                                    if (extendDataJson.has("is_cached")) {
                                                        isCached = extendDataJson.getBoolean("is_cached");
                                                    }
                                                    Log.d(TAG, "onTrack extend_data: " + extendDataJson);
                                                    requestID = extendDataJson.getString("requestId");
                                                } catch (JSONException ignored) {
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                    // Stored after the map walk, so the source info is complete
                                    // whatever order the entries come in.
                                    if (!requestID.isEmpty()) {
                                        revenueMap.put(requestID, new SourceInfo(adSourceRevenue, adMediationSourceRevenue));
                                    }
                                    // Covers events that carry no ad_currency_code entry at all. A
                                    // null value was already mapped to USD inside the loop.
                                    if (currency.isEmpty()) {
                                        currency = "USD";
                                    }
                                    bundle.putString("ad_platform", "Magnet");
                                    bundle.putString("currency", currency);

                                    // 上报给firebase和adjust
                                    firebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle);
                                    Util.addAdRevenue(revenue);

                                    // Runs after Util.addAdRevenue so the ladder thresholds see
                                    // the total that includes this impression.
                                    reportAdRevenueTrackingPoint();
                                    adRevenue.setRevenue(revenue, currency);
                                    // Both checks see the same format, and each returns true for
                                    // any format other than its own. So only an interstitial can
                                    // be held back by the first check and only a rewarded ad by
                                    // the second. A held-back impression is still sent to Firebase
                                    // and ThinkingAnalytics.
                                    if (needReportInterstitial(adFormat) && needReportReward(adFormat)) {
                                        Adjust.trackAdRevenue(adRevenue);
                                    }

                                    try {
                                        // Firebase ad_impression is skipped for the two listed
                                        // source names and sent for all others, including an empty
                                        // source. It reuses the bundle already sent as
                                        // Ad_Impression_Revenue.
                                        if (!"Admob".equals(adSourceRevenue) && !"Admob Mediation".equals(adSourceRevenue)) {
                                            firebaseAnalytics.logEvent("ad_impression", bundle);
                                        }
                                        // thinkingAnalytics上传收益事件
                                        boolean is_newuser_first = false;
                                        // If adConf, firstRewarded or firstInterstitial is
                                        // missing, a JSONException jumps to the catch below. In
                                        // that case neither the ThinkingAnalytics ad_revenue nor
                                        // the ad_impression event is sent for this impression.
                                        if (remoteConfig != null) {
                                            if (adSpaceId.equals(remoteConfig.getJSONObject("adConf").getString("firstRewarded"))
                                                    || adSpaceId.equals(remoteConfig.getJSONObject("adConf").getString("firstInterstitial"))) {
                                                is_newuser_first = true;
                                            }
                                        }
                                        JSONObject properties = new JSONObject();
                                        properties.putOpt("ad_unit_id", adSpaceId);
                                        properties.putOpt("ad_source", adSourceRevenue);
                                        properties.putOpt("mediation_source", adMediationSourceRevenue);
                                        // The format text "APP Open" is rewritten to
                                        // EVLAdFormat.APP_OPEN so that it matches the format value
                                        // used elsewhere in this class.
                                        properties.putOpt("ad_format", adFormat.equals("APP Open") ? EVLAdFormat.APP_OPEN : adFormat);
                                        properties.putOpt("ad_revenue", revenue);
                                        properties.putOpt("ad_position", adPositionRevenue);
                                        properties.putOpt("precision_type", precision);
                                        properties.putOpt("ad_track_id", adTrackId);
                                        properties.putOpt("ad_currency_code", currency);
                                        properties.putOpt("is_newuser_first", is_newuser_first);
                                        // org.json putOpt ignores a null value, so with no
                                        // attribution, or a null network or campaign, those keys
                                        // are simply absent from the event.
                                        AdjustAttribution attribution = Adjust.getAttribution();
                                        if (attribution == null) {
                                            properties.putOpt("network", null);
                                            properties.putOpt("campaign", null);
                                        } else {
                                            properties.putOpt("network", attribution.network);
                                            properties.putOpt("campaign", attribution.campaign);
                                        }
                                        Log.d(TAG, "ad_space_id 对比:" + Util.ad_source_space_id + " " + adSpaceId);
                                        // max_lower_revenue is added only when this impression's
                                        // space ID equals the one Util stores in
                                        // ad_source_space_id.
                                        if (adSpaceId.equals(Util.ad_source_space_id)) {
                                            Log.d(TAG, "本次广告看的是谷歌高价广告，上报价值为:" + Util.ad_source_revenue);
                                            properties.putOpt("max_lower_revenue", Util.ad_source_revenue);
                                        }

                                        thinkingAnalyticsSDK.track("ad_revenue", properties);

                                        // Banner impressions and impressions without a requestId
                                        // never produce this event. Any other requestId produces
                                        // it at most once, because it is recorded in
                                        // hasImpressionMap right after sending.
                                        if (!adFormat.equals(EVLAdFormat.BANNER) && !requestID.isEmpty() && hasImpressionMap.get(requestID) == null) {
                                            JSONObject impressionProperties = new JSONObject();
                                            impressionProperties.putOpt("ad_unit_id", adSpaceId);
                                            impressionProperties.putOpt("ad_source", adSourceRevenue);
                                            impressionProperties.putOpt("mediation_source", adMediationSourceRevenue);
                                            impressionProperties.putOpt("ad_format", adFormat.equals("APP Open") ? EVLAdFormat.APP_OPEN : adFormat);
                                            impressionProperties.putOpt("ad_position", adPositionRevenue);
                                            impressionProperties.putOpt("is_cached", isCached);
                                            impressionProperties.putOpt("is_newuser_first", is_newuser_first);
                                            impressionProperties.putOpt("requestId", requestID);
                                            thinkingAnalyticsSDK.track("ad_impression", impressionProperties);
                                            hasImpressionMap.put(requestID, true);
                                        }
                                    } catch (JSONException ignore) {
                                    }
                                    break;
                                // Counts full ad views only while Util says this is the first
                                // active day, and fires an Adjust event when the count reaches
                                // exactly 5 and again at 10. On any later day the count is reset
                                // instead. total_ad_num is added to on every call, on any day.
                                case "THD_AD_IMPRESS":
                                    // 上报公司维度的收益和看到广告数
                                    boolean isFirstDayActive = Util.isFirstDayActive();
                                    Log.d(TAG, "setOnThunderTrackListener isFirstDayActive: " + isFirstDayActive);
                                    if (isFirstDayActive) {
                                        // The returned count is compared with == rather than >=. A
                                        // milestone therefore fires only on the event whose
                                        // returned value equals it exactly.
                                        int adViewCount = Util.getAndIncreaseAdViewCount();
                                        Log.d(TAG, "setOnThunderTrackListener adViewCount: " + adViewCount);
                                        if (adViewCount == 5) {
                                            Adjust.trackEvent(new AdjustEvent("fkexhb"));
                                        }
                                        if (adViewCount == 10) {
                                            Adjust.trackEvent(new AdjustEvent("4m1cc7"));
                                        }
                                    } else {
                                        Util.resetAdViewCount();
                                    }
                                    try {
                                        JSONObject properties = new JSONObject();
                                        properties.put("total_ad_num", 1);
                                        thinkingAnalyticsSDK.user_add(properties);
                                    } catch (JSONException ignore) {
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onTrack " + key, e);
                        }
                    }
                });
            }
        });
        executor.shutdown();


    }

    /**
     * Per-day counter of interstitials held back from Adjust. When the stored date differs from
     * today, including the first use when it defaults to "", the count is reset to 0 and today is
     * stored. Example: a count of 3 saved yesterday returns 0 today and writes 0.
     */
    private int getReduceInters() {
        SharedPreferences sp = GameApplication.sSharedPreferences;
        String date = sp.getString("key_date", "");
        String currentDate = getCurrentDate();
        if (!currentDate.equals(date)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("key_date", currentDate);
            editor.putInt("key_reduce_interstitial_ad", 0);
            editor.apply();
            return 0;
        }
        return sp.getInt("key_reduce_interstitial_ad", 0);
    }

    /**
     * Same daily reset as getReduceInters, but it uses the separate rewarded date and count keys,
     * so the two limits are tracked independently.
     */
    private int getReduceRewards() {
        SharedPreferences sp = GameApplication.sSharedPreferences;
        String date = sp.getString("key_date_reward", "");
        String currentDate = getCurrentDate();
        if (!currentDate.equals(date)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("key_date_reward", currentDate);
            editor.putInt("key_reduce_Reward_ad", 0);
            editor.apply();
            return 0;
        }
        return sp.getInt("key_reduce_Reward_ad", 0);
    }

    /**
     * When the space has no cached ad, this tracks ad_retry_request and starts a Magnet caching
     * run. The callback tracks success or failure with the load time measured from just before the
     * request. When an ad is already cached, it only logs.
     */
    private void checkAdCacheStatus(String adSpaceID, String adType) {
        AdCacheResult adCacheResult = Magnet.getAdCacheResult(adSpaceID);
        if (!adCacheResult.hasAdCache()) {
            Log.d(TAG, "checkAdCacheStatus: " + adSpaceID + " has no cache, startAdCachingProcess");
            try {
                JSONObject properties = new JSONObject();
                properties.put("ad_format", adType);
                properties.put("ad_unit_id", adSpaceID);
                thinkingAnalyticsSDK.track("ad_retry_request", properties);
            } catch (JSONException ignore) {
            }
            MagnetRequest request = new MagnetRequest.Builder(adSpaceID).build();
            long startTime = System.currentTimeMillis();
            Magnet.startAdCachingProcess(request, new AdCacheCallback() {
                @Override
                public void onCacheProcessFinished(boolean success, UniformAd uniformAd, int code, String msg) {
                    if (success) {
                        Log.d(TAG, "checkAdCacheStatus onCacheProcessFinished: " + adSpaceID + " success");
                        long endTime = System.currentTimeMillis();
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("ad_format", adType);
                            properties.put("ad_unit_id", adSpaceID);
                            properties.put("ad_source", uniformAd.getEVLAdSource());
                            properties.put("mediation_source", uniformAd.getEVLAdMediationSource());
                            properties.put("ad_load_time", endTime - startTime);
                            thinkingAnalyticsSDK.track("ad_retry_request_succ", properties);
                        } catch (JSONException ignore) {
                        }
                    } else {
                        Log.d(TAG, "checkAdCacheStatus onCacheProcessFinished: " + adSpaceID + " fail:" + code + " : " + msg);
                        long endTime = System.currentTimeMillis();
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("ad_format", adType);
                            properties.put("ad_unit_id", adSpaceID);
                            properties.put("ad_load_time", endTime - startTime);
                            properties.put("error_code", code);
                            properties.put("error_message", msg);
                            thinkingAnalyticsSDK.track("ad_retry_request_fail", properties);
                        } catch (JSONException ignore) {
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, "checkAdCacheStatus: " + adSpaceID + " has cache");
        }
    }

    /**
     * Replies to the script with the cache state for one space: requestId, isCached and
     * cacheCount, plus the first cached ad's sources and revenue when there is one, or the result
     * code when nothing is cached. If building the JSON fails, no reply is sent.
     */
    private void checkAdSpaceIdAdCacheStatus(final String adSpaceId, final String requestId) {
        final AdCacheResult adCacheResult = Magnet.getAdCacheResult(adSpaceId);
        try {
            JSONObject properties = new JSONObject();
            properties.put("requestId", requestId);
            properties.put("isCached", adCacheResult.hasAdCache());
            properties.put("cacheCount", adCacheResult.getCacheCount());
            if (adCacheResult.hasAdCache()) {
                List<UniformAd> uniformAdList = adCacheResult.getUniformAdList();
                UniformAd ad = null;
                if (uniformAdList != null && !uniformAdList.isEmpty()) {
                    ad = uniformAdList.get(0);
                }
                if (ad != null) {
                    properties.put("ad_source", ad.getEVLAdSource());
                    properties.put("mediation_source", ad.getEVLAdMediationSource());
                    properties.put("revenue", ad.getRevenue());
                    properties.put("shouldEnableAdComparison", Util.shouldEnableAdComparison());
                }
            } else {
                properties.put("resultCode", adCacheResult.getCode());
            }
            Log.d(TAG, "checkAdSpaceIdAdCacheStatus: " + adSpaceId + ": " + properties);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("onAdCacheStatusRep", properties.toString());
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Writes today's date together with the count, so a getReduceInters call later the same day
     * returns this count instead of resetting it.
     */
    private void setReduceInters(int count) {
        SharedPreferences sp = GameApplication.sSharedPreferences;
        String currentDate = getCurrentDate();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_date", currentDate);
        editor.putInt("key_reduce_interstitial_ad", count);
        editor.apply();
    }

    /**
     * Rewarded counterpart of setReduceInters. It stamps today under the rewarded date key so
     * getReduceRewards keeps the count until the date changes.
     */
    private void setReduceRewards(int count) {
        SharedPreferences sp = GameApplication.sSharedPreferences;
        String currentDate = getCurrentDate();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_date_reward", currentDate);
        editor.putInt("key_reduce_Reward_ad", count);
        editor.apply();
    }

    /**
     * Sends the same onAdCacheStatusRep event as a real status check, with isCached false and the
     * fixed result code -100, so the script handles both cases with one listener.
     */
    private void onAdCacheStatusFailed(String requestId) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("requestId", requestId);
            properties.put("isCached", false);
            properties.put("resultCode", -100);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("onAdCacheStatusRep", properties.toString());
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Fields are filled in order, and the first missing name, requestId or is_cached stops the
     * filling. The ad_trigger event is still sent with whatever was put before that point.
     * ad_unit_id uses opt, so a missing adSpaceId is left out without stopping the rest.
     */
    private void trackTriggerAdStat(JSONObject adJson, String adType) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ad_format", adType);
            properties.put("ad_position", adJson.getString("name"));
            properties.putOpt("ad_unit_id", adJson.opt("adSpaceId"));
            properties.put("requestId", adJson.getString("requestId"));
            properties.put("is_cached", adJson.getBoolean("is_cached"));
            Log.d(TAG, "trackTriggerAdStat: " + properties.toString());
        } catch (JSONException ignore) {
        }
        thinkingAnalyticsSDK.track("ad_trigger", properties);
    }

    /**
     * Returns false to keep one interstitial's revenue out of Adjust. This applies only when the
     * attribution network is the listed name, the remote flag is on, and the user is within the
     * first mtgDeductionDay days. At most mtgInterstAdNum impressions per day are held back.
     * Example with a limit of 2: the first two impressions today return false, and the third
     * returns true. If either config key is missing, the impression is reported.
     */
    private boolean needReportInterstitial(String adType) {
        if (!EVLAdFormat.INTERSTITIAL.equals(adType)) {
            return true;
        }
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution != null && "Mintegral".equals(attribution.network)) {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // The on/off flag comes from Firebase Remote Config, while the day and count limits
            // come from the app remoteConfig JSON.
            boolean reduceInterstitial = firebaseRemoteConfig.getBoolean(RemoteConfigKey.getReduceInters());
            int mtgInterstAdNum = 0;
            int mtgDeductionDay = 0;
            try {
                mtgDeductionDay = remoteConfig.getInt("mtgDeductionDay");
                mtgInterstAdNum = remoteConfig.getInt("mtgInterstAdNum");
            } catch (JSONException e) {
                return true;
            }
            boolean firstNDay = Util.isFirstNDaysActive(mtgDeductionDay);
            int hasReduce = getReduceInters();
            Log.d(TAG, "needReportInterstitial Mintegral " + reduceInterstitial + " firstNDay=" + firstNDay + " hasReduce=" + hasReduce + " day=" + mtgDeductionDay + " interstAdNum=" + mtgInterstAdNum);
            if (reduceInterstitial && firstNDay) {
                if (hasReduce < mtgInterstAdNum) {
                    hasReduce = hasReduce + 1;
                    setReduceInters(hasReduce);
                    Bundle bundle = new Bundle();
                    bundle.putInt("hasReduceCount", hasReduce);
                    // Each held-back impression is logged to Firebase with the day's new held-back
                    // count.
                    firebaseAnalytics.logEvent("ReduceInters", bundle);
                    return false;
                }
                return true;
            }
            return true;
        }
        Log.d(TAG, "needReportInterstitial attribution= " + (attribution != null ? attribution.network : null));
        return true;
    }

    /**
     * Rewarded counterpart of needReportInterstitial. It reads the same Firebase flag and logs the
     * same ReduceInters event name, but it counts against its own daily counter and uses
     * mtgRewardedDay and mtgRewardedAdNum as limits.
     */
    private boolean needReportReward(String adType) {
        if (!EVLAdFormat.REWARDED.equals(adType)) {
            return true;
        }
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution != null && "Mintegral".equals(attribution.network)) {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            boolean reduceInterstitial = firebaseRemoteConfig.getBoolean(RemoteConfigKey.getReduceInters());
            int mtgRewardedAdNum = 0;
            int mtgRewardedDay = 0;
            try {
                mtgRewardedDay = remoteConfig.getInt("mtgRewardedDay");
                mtgRewardedAdNum = remoteConfig.getInt("mtgRewardedAdNum");
            } catch (JSONException e) {
                return true;
            }
            boolean firstNDay = Util.isFirstNDaysActive(mtgRewardedDay);
            int hasReduceRewards = getReduceRewards();
            Log.d(TAG, "needReportRevenue Mintegral " + reduceInterstitial + " firstNDay=" + firstNDay + " hasReduce=" + hasReduceRewards + " day=" + mtgRewardedDay + " rewardedAdNum=" + mtgRewardedAdNum);
            if (reduceInterstitial && firstNDay) {
                if (hasReduceRewards < mtgRewardedAdNum) {
                    hasReduceRewards = hasReduceRewards + 1;
                    setReduceRewards(hasReduceRewards);
                    Bundle bundle = new Bundle();
                    bundle.putInt("hasReduceCount", hasReduceRewards);
                    firebaseAnalytics.logEvent("ReduceInters", bundle);
                    return false;
                }
                return true;
            }
            return true;
        }
        Log.d(TAG, "needReportReward attribution= " + (attribution != null ? attribution.network : null));
        return true;
    }

    /**
     * Fails fast with IllegalStateException until init has run, instead of returning null.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AdsManager is not initialized, call init(...) method first.");
        }
        return instance;
    }

    /**
     * Double-checked locking: only the first call builds the instance. Later calls, including ones
     * with different arguments, are ignored, so use updateAppRemoteConfigStatic to change the
     * config afterwards.
     */
    public static void init(JsbBridgeWrapper wrapper, ThinkingAnalyticsSDK thinkingAnalyticsSDK, JSONObject remoteConfig) {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager(wrapper, thinkingAnalyticsSDK, remoteConfig);
                }
            }
        }
    }

    /**
     * Does nothing before init, so a config arriving earlier than init is dropped rather than
     * stored.
     */
    public static void updateAppRemoteConfigStatic(JSONObject remoteConfig) {
        if (instance != null) {
            instance.updateAppRemoteConfig(remoteConfig);
        }
    }

    /**
     * A null argument keeps the previous config, so a failed fetch cannot clear a working one.
     */
    public void updateAppRemoteConfig(JSONObject remoteConfig) {
        if (remoteConfig == null) {
            return;
        }
        this.remoteConfig = remoteConfig;
    }

    public JSONObject getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Needs requestId and adSpaceId in the JSON. Failures go to adCacheManager with a code: -101
     * for an empty space ID, -102 for no config, -103 for a parse error. If requestId itself is
     * missing, it stays "" and no failure is reported at all.
     */
    public void startAdCachingProcess(String jsonParams) {
        String requestId = "";
        try {
            JSONObject data = new JSONObject(jsonParams);
            requestId = data.getString("requestId");
            String adSpaceId = data.getString("adSpaceId");
            Log.d(TAG, "startAdCachingProcess:" + jsonParams);
            if (remoteConfig != null) {
                if (!adSpaceId.isEmpty()) {
                    adCacheManager.startAdCachingProcessWithAdSpaceId(adSpaceId, requestId);
                } else {
                    adCacheManager.onAdCachingProcessFailed(requestId, -101, "adSpaceId is empty");
                }
            } else {
                adCacheManager.onAdCachingProcessFailed(requestId, -102, "remoteConfig is null");
            }
        } catch (JSONException e) {
            if (!requestId.isEmpty()) {
                adCacheManager.onAdCachingProcessFailed(requestId, -103, "JSONException");
            }
        }
    }

    /**
     * Requires a "type" key to be present; a missing type fails the request, although its value is
     * not read. Every failure path replies through onAdCacheStatusFailed except a parse error that
     * happens before requestId is read.
     */
    public void getAdCacheStatus(String jsonString) {
        String requestId = "";
        try {
            JSONObject data = new JSONObject(jsonString);
            requestId = data.getString("requestId");
            data.getString("type");
            String adSpaceId = data.getString("adSpaceId");
            Log.d(TAG, "getAdCacheStatus:" + jsonString);
            if (remoteConfig != null) {
                if (!adSpaceId.isEmpty()) {
                    checkAdSpaceIdAdCacheStatus(adSpaceId, requestId);
                } else {
                    onAdCacheStatusFailed(requestId);
                }
            } else {
                onAdCacheStatusFailed(requestId);
            }
        } catch (JSONException e) {
            if (!requestId.isEmpty()) {
                onAdCacheStatusFailed(requestId);
            }
        }
    }

    /**
     * ad_trigger is tracked before the open-ad space ID is resolved. If adConf has no "open"
     * entry, the trigger is still counted and the script gets onOpenAdFailed. Unlike the rewarded
     * and interstitial paths, a parse error reports failure even with an empty requestId.
     */
    public void showOpenAd(final String jsonString) {
        String requestId = "";
        try {
            JSONObject data = new JSONObject(jsonString);
            requestId = data.getString("requestId");
            String adSpaceId = data.optString("adSpaceId");
            Log.d(TAG, "showOpenAd:" + jsonString);
            if (remoteConfig != null) {
                trackTriggerAdStat(data, EVLAdFormat.APP_OPEN);
                if (adSpaceId.isEmpty()) {
                    adSpaceId = remoteConfig.getJSONObject("adConf").getString("open");
                }
                openAd.triggerOpenAd(adSpaceId, requestId, jsonString);
            } else {
                openAd.onOpenAdFailed(requestId);
            }
        } catch (JSONException e) {
            openAd.onOpenAdFailed(requestId);
        }
    }

    /**
     * requestId is read with optString, so a missing one becomes "" and the ad still runs.
     * isFirstRewarded is true when the resolved space ID equals adConf firstRewarded. A
     * JSONException reports failure only when a requestId was read.
     */
    public void showRewardedAd(final String jsonString) {
        Log.d(TAG, "showRewardedAd:" + jsonString);
        String requestId = "";
        try {
            JSONObject data = new JSONObject(jsonString);
            requestId = data.optString("requestId");
            String adSpaceId = data.optString("adSpaceId");
            boolean cacheOnly = data.optBoolean("cacheOnly");
            Log.d(TAG, "onShowVideoAd:" + requestId + "---cacheOnly---" + cacheOnly);

            if (this.remoteConfig != null) {

                if (adSpaceId.isEmpty()) {
                    adSpaceId = remoteConfig.getJSONObject("adConf").getString("rewarded");
                }
                boolean isFirstRewarded = adSpaceId.equals(remoteConfig.getJSONObject("adConf").getString("firstRewarded"));
                trackTriggerAdStat(data, EVLAdFormat.REWARDED);
                // The wrapper is fetched again through RewardedAd.getInstance with the same
                // bridge, instead of the rewardedAd field.
                RewardedAd.getInstance(this.jsbBridgeWrapper).triggerRewardedAd(adSpaceId, cacheOnly, requestId, jsonString, isFirstRewarded);
            } else {
                rewardedAd.onRewardedAdFailed(requestId);
            }
        } catch (JSONException ignore) {
            if (!requestId.isEmpty()) {
                rewardedAd.onRewardedAdFailed(requestId);
            }
        }

    }

    /**
     * Forwards a close to the rewarded wrapper along with the ad's sources. It is skipped while
     * the field is null.
     */
    public void rewardAdClose(String requestId, String adSource, String mediationSource) {
        if (rewardedAd != null) {
            rewardedAd.onAdClose(requestId, adSource, mediationSource);
        }
    }

    /**
     * Same flow as showRewardedAd: optional requestId, adConf fallback to "interstitial", and a
     * first-interstitial flag when the resolved space ID equals adConf firstInterstitial.
     */
    public void showInterstitialAd(final String jsonString) {
        String requestId = "";
        try {
            JSONObject data = new JSONObject(jsonString);
            requestId = data.optString("requestId");
            String adSpaceId = data.optString("adSpaceId");
            boolean cacheOnly = data.optBoolean("cacheOnly");
            Log.d(TAG, "showInterstitialAd:" + jsonString);

            if (this.remoteConfig != null) {
                if (adSpaceId.isEmpty()) {
                    adSpaceId = remoteConfig.getJSONObject("adConf").getString("interstitial");
                }
                boolean isFirstInterstitial = adSpaceId.equals(remoteConfig.getJSONObject("adConf").getString("firstInterstitial"));
                trackTriggerAdStat(data, EVLAdFormat.INTERSTITIAL);
                interstitialAd.triggerInterstitialAd(adSpaceId, cacheOnly, requestId, jsonString, isFirstInterstitial);
            } else {
                interstitialAd.onInterstitialAdFailed(requestId);
            }
        } catch (JSONException ignore) {
            if (!requestId.isEmpty()) {
                interstitialAd.onInterstitialAdFailed(requestId);
            }
        }
    }

    /**
     * Forwards an interstitial close with its sources to the interstitial wrapper, or does nothing
     * while the field is null.
     */
    public void interstitialAdClose(String requestId, String adSource, String mediationSource) {
        if (interstitialAd != null) {
            interstitialAd.onAdClose(requestId, adSource, mediationSource);
        }
    }

    /**
     * Creates the native wrapper on first use. Unlike the rewarded, interstitial and open paths,
     * no ad_trigger event is tracked, and requestId is required.
     */
    public void showNativeAd(final String jsonString) {
        if (nativeAd == null) {
            nativeAd = NativeAd.getInstance(jsbBridgeWrapper);
        }
        String requestId = "";
        try {
            JSONObject data = new JSONObject(jsonString);
            requestId = data.getString("requestId");
            String adSpaceId = data.optString("adSpaceId");
            Log.d(TAG, "showNativeAd:" + jsonString);
            if (remoteConfig != null) {
                if (adSpaceId.isEmpty()) {
                    adSpaceId = remoteConfig.getJSONObject("adConf").getString("native");
                }
                nativeAd.triggerNativeAd(adSpaceId, requestId, jsonString);
            } else {
                nativeAd.onNativeAdFailed(requestId);
            }
        } catch (JSONException e) {
            nativeAd.onNativeAdFailed(requestId);
        }
    }

    /**
     * Reports a native ad close to the script. The ad's sources are included only when the ad is
     * known. The event is dispatched even if filling the JSON failed partway, carrying whatever
     * was put.
     */
    public void onNativeAdClosed(String requestId, UniformAd uniformAd) {
        final JSONObject json = new JSONObject();
        try {
            json.putOpt("requestId", requestId);
            if (uniformAd != null) {
                json.putOpt("ad_source", uniformAd.getEVLAdSource());
                json.putOpt("mediation_source", uniformAd.getEVLAdMediationSource());
            }
            Log.d(TAG, "onAdClosed: " + json);
        } catch (Exception e) {
        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                jsbBridgeWrapper.dispatchEventToScript("onNativeAdClosed", json.toString());
            }
        });

    }

    /**
     * Creates the banner wrapper on first use, then follows the native flow: requestId required,
     * "banner" from adConf when no space ID is given, and onBannerAdFailed on any failure.
     */
    public void showBannerAd(final String jsonString) {
        if (bannerAd == null) {
            bannerAd =  BannerAd.getInstance(jsbBridgeWrapper);
        }
        String requestId = "";
        try {
            JSONObject data = new JSONObject(jsonString);
            requestId = data.getString("requestId");
            String adSpaceId = data.optString("adSpaceId");
            Log.d(TAG, "showBannerAd:" + jsonString);
            if (remoteConfig != null) {
               if (adSpaceId.isEmpty()){
                   adSpaceId = remoteConfig.getJSONObject("adConf").getString("banner");
               }
               bannerAd.triggerBannerAd(adSpaceId, requestId, jsonString);
            } else {
                bannerAd.onBannerAdFailed(requestId);
            }
        } catch (JSONException e) {
            bannerAd.onBannerAdFailed(requestId);
        }
    }

    /**
     * Creates the wrapper if needed, so a hide that arrives before any show still reaches it.
     */
    public void hideBannerAd() {
        if (bannerAd == null) {
            bannerAd =  BannerAd.getInstance(jsbBridgeWrapper);
        }
        bannerAd.hideBannerAd();
    }

    /**
     * Only wrappers created so far are destroyed. The full-screen wrappers are not touched here.
     */
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
        if (nativeAd != null) {
            nativeAd.onDestroy();
        }
    }

    /**
     * Only the banner receives pause; if no banner has been created yet, nothing happens.
     */
    public void onPause(){
        if (bannerAd != null){
            bannerAd.onPause();
        }
    }

    /**
     * Mirrors onPause: resume is passed on to the banner only once it exists.
     */
    public void onResume(){
        if (bannerAd != null){
            bannerAd.onResume();
        }
    }

    /**
     * Returns false when there is no banner, so the caller handles the back press itself.
     */
    public boolean onBackPressed(){
        if (bannerAd != null) {
           return bannerAd.onBackPressed();
        }
        return false;
    }

    /**
     * The day key for the reduce counters, formatted as yyyy-MM-dd in the default locale and time
     * zone. A change in the device time zone can therefore start a new day early or late.
     */
    public String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }


    /**
     * Source and mediation source of one impression, stored in revenueMap under its requestId.
     */
    public static class SourceInfo {
        private String adSource;
        private String adMediationSource;

        public SourceInfo(String adSource, String adMediationSource) {
            this.adSource = adSource;
            this.adMediationSource = adMediationSource;
        }

        public String getAdMediationSource() {
            return adMediationSource;
        }

        public String getAdSource() {
            return adSource;
        }
    }

    /**
     * Runs once per revenue impression. It reads the ladder JSON from Firebase Remote Config,
     * returns early when the string is empty, and picks the block for the Adjust attribution
     * network, falling back to the fixed "Applovin" key when there is no attribution or no entry
     * for that network.
     */
    public void reportAdRevenueTrackingPoint() {
        try {

            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String revenueLadderStr = firebaseRemoteConfig.getString(RemoteConfigKey.getRevenueLadder());
            Log.d(TAG, "updateAppRemoteConfig revenueLadderStr: " + revenueLadderStr);

            // Read here only for logging; each check method reads the total again itself.
            Double total_revenue = Util.getAdRevenue();
            Log.d(TAG, "total_revenue: " + Double.toString(total_revenue));

            if (TextUtils.isEmpty(revenueLadderStr)) return;

            JSONObject revenueLadder = new JSONObject(revenueLadderStr);

            AdjustAttribution attribution = Adjust.getAttribution();

            JSONObject networkData = null;

            if (attribution == null) {
                networkData = revenueLadder.optJSONObject("Applovin");
            } else {
                networkData = revenueLadder.optJSONObject(attribution.network);
                if (networkData == null) {
                    networkData = revenueLadder.optJSONObject("Applovin");
                }
            }

            // Throws NullPointerException when neither the attribution network nor "Applovin" has
            // an entry in the ladder config. The exception escapes this method and is logged and
            // dropped by the onTrack catch-all.
            Log.d(TAG, "updateAppRemoteConfig networkData: " + networkData.toString());

            // Within the first 24 hours both the 24h and the 7-day ladders are checked on each
            // impression.
            if (Util.isWithinHoursOfRegistration(24)) {

                // The checks run one after another. A missing key inside networkData throws and
                // stops every check after it for this impression.
                checkFirebaseAdConditions(Util.taichi_P30_24h, networkData);

                checkFirebaseAdConditions(Util.taichi_P40_24h, networkData);

                checkFirebaseAdConditions(Util.taichi_P50_24h, networkData);

                checkAdjustAdConditions(Util.adrev_P30_24h, Util.adrev_P30_24h_token ,networkData);

                checkAdjustAdConditions(Util.adrev_P40_24h, Util.adrev_P40_24h_token ,networkData);

                checkAdjustAdConditions(Util.adrev_P50_24h, Util.adrev_P50_24h_token ,networkData);
            }
            if (Util.isWithinHoursOfRegistration(7 * 24)) {

                checkFirebaseAdConditions(Util.taichi_P30_7d, networkData);

                checkFirebaseAdConditions(Util.taichi_P40_7d, networkData);

                checkFirebaseAdConditions(Util.taichi_P50_7d, networkData);

                checkAdjustAdConditions(Util.adrev_P30_7d, Util.adrev_P30_7d_token, networkData);

                checkAdjustAdConditions(Util.adrev_P40_7d, Util.adrev_P40_7d_token, networkData);

                checkAdjustAdConditions(Util.adrev_P50_7d, Util.adrev_P50_7d_token, networkData);
            }

        } catch (JSONException e) {
            // A malformed ladder string or a missing key inside networkData surfaces here as an
            // unchecked exception. Inside onTrack it is logged and dropped by the outer catch.
            throw new RuntimeException(e);
        }


    }

    /**
     * One-shot threshold. The event is sent once, when the total is strictly above the base and
     * the count for the token is still 0. Example: base 1.0 and total 1.2 with count 0 sends and
     * raises the count to 1, so later totals do not send again.
     */
    public void checkAdjustAdConditions(String key, String token, JSONObject networkData) throws JSONException {


        Double total_revenue = Util.getAdRevenue();

        double baseRevenue = networkData.getDouble(key);


        int keyCount = Util.getKeyCount(token);

        Log.d(TAG, "Adjust检查是否满足重复上报条件 checkAdConditions baseRevenue:" + baseRevenue + " key:" + key + " keyCount:" + keyCount + " totalRevenue:" + total_revenue);

        if (total_revenue > baseRevenue && keyCount == 0) {


            Util.sendEventToAdjust(token);
            Util.incrementKeyCount(token);
            Log.d(TAG, "Adjust满足重复上报条件 key:" + key + " keyCount:" + Util.getKeyCount(key));
        }

    }

    /**
     * Repeating threshold, counted under the ladder key itself rather than under an Adjust token.
     */
    public void checkFirebaseAdConditions(String key, JSONObject networkData) throws JSONException {


        Double total_revenue = Util.getAdRevenue();

        double baseRevenue = networkData.getDouble(key);


        int keyCount = Util.getKeyCount(key);

        // Each Firebase ladder key fires again every time total revenue passes the next multiple
        // of its base. Example with base 0.5: count 0 needs 0.5, count 1 needs 1.0, count 2 needs
        // 1.5, and so on. Only one step is taken per call, even if revenue jumped several
        // multiples.
        double conditionToTrigger = (keyCount + 1) * baseRevenue;

        Log.d(TAG, "firebase检查是否满足重复上报条件 checkAdConditions baseRevenue:" + baseRevenue + " key:" + key + " keyCount:" + keyCount + " totalRevenue:" + total_revenue);

        // Uses >=, so revenue equal to the target fires. A base of 0 would fire on every call.
        if (total_revenue >= conditionToTrigger) {

            Util.incrementKeyCount(key);
            JSONObject data = new JSONObject();
            // The value sent is the base threshold from the ladder, not the current total.
            data.put("value",networkData.getDouble(key));
            Util.sendEventToFirebase(key, data.toString());
            Log.d(TAG, "firebase满足重复上报条件 key:" + key + " keyCount:" + Util.getKeyCount(key));
        }

    }

    /**
     * Replies with whether Magnet reports an ad showing in the current activity. If building the
     * JSON fails, a hand-built reply with isShowing false is sent, and JSONObject.quote escapes
     * the requestId so the text stays valid JSON.
     */
    public void getAdShowingStatus(final String requestId) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("requestId", requestId);
            properties.put("isShowing", Magnet.isCurrentActivityAd());
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("OnGetAdShowingStatusRep", properties.toString());
                }
            });
        } catch (JSONException e) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("OnGetAdShowingStatusRep", "{\"requestId\":" + JSONObject.quote(requestId) + ",\"isShowing\":false}");
                }
            });
        }
    }

    /**
     * Asks Magnet whether a full-screen ad of the given integer format can be shown now, and
     * replies on the game thread. requestId is assigned as part of the chained assignment, so if
     * "format" is missing or not an int, the catch still answers with canTrigger false for the
     * right request.
     */
    public void canTriggerFullScreenAd(final String jsonParamsString) {
        Log.d(TAG, "canTriggerFullScreenAd: " + jsonParamsString);
        String requestId = "";
        try {
            JSONObject data = new JSONObject(jsonParamsString);
            final String final_requestID = requestId = data.getString("requestId");
            boolean canTrigger = Magnet.canTriggerFullScreenAd(data.getInt("format"));
            final JSONObject json = new JSONObject();
            json.put("requestId", final_requestID);
            json.put("canTrigger", canTrigger);
            Log.d(TAG, "canTriggerFullScreenAd: " + json.toString());
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("onAdCanTriggerFullScreenRep", json.toString());
                }
            });
        } catch (JSONException ignore) {
            // Holds the requestId in a final copy so the Runnable can capture it. The value is ""
            // if parsing failed before requestId was read.
            final String final_requestID = requestId;
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("onAdCanTriggerFullScreenRep", "{\"requestId\":" + JSONObject.quote(final_requestID) + ",\"canTrigger\":false}");
                }
            });
        }
    }
}
