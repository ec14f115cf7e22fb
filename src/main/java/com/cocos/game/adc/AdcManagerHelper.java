/*
 * Keeps the current mediation configuration for the ad layer and builds it either from a JSON
 * string or from a fixed local test layout. initTestSpace assembles a JSON document of spaces, ad
 * sources and CPA thresholds, serializes it and hands it to updateMagnetConfig. updateMagnetConfig
 * replaces the shared MediationConfig, which getAdSpaceInfo, getAdSpaceById, getTaichiThresholdCPA
 * and isDestroyOnPause all read. doAfterInitSDK runs after SDK setup: it makes sure an advertising
 * ID has been fetched, schedules AdPreLoadUtils.preloadAllSpaceAds on the UI thread, then reports
 * to the listener. The two generate methods fill adSource and placementId on one ad-source object
 * according to a format number.
 */
package com.cocos.game.adc;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.bean.MediationConfig;
import com.cocos.game.adc.listeners.OnInitializationListener;
import com.cocos.game.adc.tachi.TaichiThresholdCPA;
import com.cocos.game.adc.util.AdCommonUtil;
import com.cocos.game.adc.util.AdPreLoadUtils;
import com.cocos.game.adc.util.AdvertisingIdClientUtil;
import com.brarinex.base.MagCoreConfig;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, so every caller shares the one mediationConfig held below.
 */
public class AdcManagerHelper {
    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * built lazily and exactly once without explicit locking.
     */
    private static class SingletonHolder {
        private static final AdcManagerHelper instance = new AdcManagerHelper();
    }
    private AdcManagerHelper() {

    }
    public static AdcManagerHelper getInstance() {
        return AdcManagerHelper.SingletonHolder.instance;
    }
    /**
     * Starts as an empty MediationConfig so the getters have an object to read before any config
     * arrives. updateMagnetConfig replaces this whole object rather than merging into it.
     */
    @NonNull
    private MediationConfig mediationConfig = new MediationConfig();

    /**
     * Writes adSource AL-MAX and a placementId chosen by formatId into json. Per the case
     * comments, 5 is open, 4 banner, 3 rewarded, 2 interstitial and 1 native. Any other formatId
     * leaves only adSource set; for example, formatId 5 yields adSource AL-MAX plus the format-5
     * unit ID.
     */
    private void generateApplovinMAXAdSource(JSONObject json,int formatId) throws JSONException {
        final String id = AdCommonUtil.getMetaData(AppThread.getMainContext(), "com.google.android.gms.ads.APPLICATION_ID");
        json.put("adSource","AL-MAX");
        switch (formatId){
            case 5:
                //开屏
                json.put("placementId","YOUR_MAX_AD_UNIT_ID_FORMAT_5");
                break;
            case 4:
                //banner
                json.put("placementId","YOUR_MAX_AD_UNIT_ID_FORMAT_4");
                break;
            case 3:
                //普通激励
                json.put("placementId","YOUR_MAX_AD_UNIT_ID_FORMAT_3");
                break;
            case 2:
                //普通插屏
                json.put("placementId","YOUR_MAX_AD_UNIT_ID_FORMAT_2");
                break;
            case 1:
                //信息流
                json.put("placementId","YOUR_MAX_AD_UNIT_ID_FORMAT_1");
                break;
            default:
                break;
        }
    }

    /**
     * Fills one Google ad-source object, always writing fallback first. adSource and placementId
     * then depend on the app ID read from the manifest meta-data and on interstitialSplitAd.
     * formatId 10 is handled here in addition to the five formats of the MAX variant, and unknown
     * formats get no placementId.
     */
    private void generateGoSampleAdSource(JSONObject json,int formatId,boolean interstitialSplitAd,int fallback) throws JSONException {
            final String id = AdCommonUtil.getMetaData(AppThread.getMainContext(), "com.google.android.gms.ads.APPLICATION_ID");
            json.put("fallback",fallback);
            // Google 官方测试应用ID时使用测试广告位
            if("ca-app-pub-3940256099942544~3347511713".equals(id)) {
                json.put("adSource", "GM");
                switch (formatId){
                    case 10:
                        json.put("placementId", "ca-app-pub-3940256099942544/5354046379");
                        break;
                    case 5:
                        //开屏
                        json.put("placementId", "ca-app-pub-3940256099942544/3419835294");
                        break;
                    case 4:
                        //banner
                        int bannerSize = json.optInt("bannerSize", 1);
                        if (bannerSize == AdPlacement.BANNER_SIZE_COLLAPSIBLE) {
                            json.put("placementId", "ca-app-pub-3940256099942544/8388050270");
                        } else {
                            json.put("placementId", "ca-app-pub-3940256099942544/6300978111");
                        }
                        break;
                    case 3:
                        //普通激励
                        json.put("placementId", "ca-app-pub-3940256099942544/5224354917");
                        break;
                    case 2:
                        //普通插屏
                        json.put("placementId", "ca-app-pub-3940256099942544/1033173712");
                        break;
                    case 1:
                        //信息流
                        json.put("placementId", "ca-app-pub-3940256099942544/2247696110");
                        break;
                    default:
                        break;
                }
                return;
            }
            // For example, interstitialSplitAd true gives adSource GM and false gives GO. Only
            // formats 3 and 2 also switch their placementId on this flag; the other formats use
            // one unit ID either way.
            json.put("adSource", interstitialSplitAd ? "GM" : "GO");
            switch (formatId){
                case 10:
                    json.put("placementId", "YOUR_AD_UNIT_ID_FORMAT_10");
                    break;
                case 5:
                    //开屏
                    json.put("placementId", "YOUR_AD_UNIT_ID_FORMAT_5");
                    break;
                case 4:
                    //banner
                    json.put("placementId", "YOUR_AD_UNIT_ID_FORMAT_4");
                    break;
                case 3:
                    //普通激励
                    json.put("placementId", interstitialSplitAd?"YOUR_AD_UNIT_ID_FORMAT_3_GM":"YOUR_AD_UNIT_ID_FORMAT_3_GO");
                    break;
                case 2:
                    //普通插屏
                    json.put("placementId", interstitialSplitAd?"YOUR_AD_UNIT_ID_FORMAT_2_GM":"YOUR_AD_UNIT_ID_FORMAT_2_GO");
                    break;
                case 1:
                    //信息流
                    json.put("placementId", "YOUR_AD_UNIT_ID_FORMAT_1");
                    break;
                default:
                    break;
            }
    }

    /**
     * Copies the current limit-ad-tracking flag into the analytics super properties under lat,
     * starting from an empty object when none exist. Does nothing when the analytics instance is
     * null, and any exception is swallowed so it does not reach the caller.
     */
    private void updateThinkingSDK() {
        ThinkingAnalyticsSDK sThinkingAnalyticsSDK = AppActivity.sThinkingAnalyticsSDK;
        if (sThinkingAnalyticsSDK != null) {
            try {
                JSONObject superProperties = sThinkingAnalyticsSDK.getSuperProperties();
                if (superProperties == null) {
                    superProperties = new JSONObject();
                }
                superProperties.put("lat", AdvertisingIdClientUtil.getIsLimitAdTracking());
                AppActivity.sThinkingAnalyticsSDK.setSuperProperties(superProperties);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * There are two paths. With no cached GAID, the ID is fetched on a new background thread and
     * everything after it runs there. With a GAID already present, preloading is scheduled and the
     * listener is told immediately on the calling thread. Either way the listener is only called
     * with true and null, so no failure is reported from here.
     */
    void doAfterInitSDK(@Nullable OnInitializationListener listener) {
        if (TextUtils.isEmpty(MagCoreConfig.gaid)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // dt is measured in milliseconds around the blocking ID refresh plus the
                    // preload scheduling call that follows it.
                    long startGaidTime = System.currentTimeMillis();
                    AdvertisingIdClientUtil.refreshGoogleAdvertisingId(AppThread.getMainContext());
                    // 获取广告ID后预加载广告
                    autoPreloadAdsAfterInitSDK();
                    long gotGaidTime = System.currentTimeMillis();
                    if (AppActivity.sThinkingAnalyticsSDK != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("dt", gotGaidTime - startGaidTime);
                            // All puts share one try block: if one throws, the later fields are
                            // skipped, but the event is still tracked with whatever was added.
                            json.put("lat", AdvertisingIdClientUtil.getIsLimitAdTracking());
                            json.put("cur_gaid", AdvertisingIdClientUtil.getCurGaid());
                        } catch (Exception ignored) {
                        }
                        AppActivity.sThinkingAnalyticsSDK.track("got_gaid", json);
                    }
                    // The super-property update is posted to the main thread, while the listener
                    // below is called directly from this worker thread. As a result, the listener
                    // can fire before the posted update has run, and it is not on the UI thread.
                    GameApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateThinkingSDK();
                        }
                    });
                    if (listener != null) {
                        listener.onInitialized(true, null);
                    }
                }
            }).start();
        } else {
            autoPreloadAdsAfterInitSDK();
            if (listener != null) {
                listener.onInitialized(true, null);
            }
        }
    }

    /**
     * Wraps the preload in a runnable passed to AdCommonUtil.runOnUIThread, so the preload targets
     * the UI thread whichever thread calls this.
     */
    private void autoPreloadAdsAfterInitSDK() {
        AdCommonUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AdPreLoadUtils.preloadAllSpaceAds(true);
            }
        });
    }

    /**
     * Returns null both when the config has no space map and when spaceId is not a key in it.
     */
    public AdSpace getAdSpaceById(String spaceId) {
        Map<String, AdSpace> adSpaceMap = getAdSpaceInfo();
        if (adSpaceMap != null){
            return adSpaceMap.get(spaceId);
        }
        return null;
    }

    /**
     * Builds a fixed local configuration of five spaces (interstitial, reward, open, banner and
     * one native) and installs it through updateMagnetConfig. If any JSON put throws, the
     * exception is swallowed and the previous configuration stays in place.
     */
    void initTestSpace(){
        JSONObject jsonObject = new JSONObject();
        JSONObject appObject = new JSONObject();
        try {
            appObject.put("appName","MagnetAdSDKSample");
            appObject.put("hbSwitch",1);
            jsonObject.put("app", appObject);
            jsonObject.put("h5RenderAdUrl","https://test.example/Ad/");
            JSONArray spacesArray = new JSONArray();
            {
                JSONObject spaceObject = new JSONObject();
                spaceObject.put("spaceName", "interstitial");
                // spaceId, groupId and templateId are formed by prefixing the space name, so
                // interstitial yields spaceId_interstitial, groupId_interstitial and
                // templateId_interstitial.
                spaceObject.put("spaceId","spaceId_" + "interstitial");
                spaceObject.put("groupId","groupId_" + "interstitial");
                spaceObject.put("format", 2);
                spaceObject.put("templateId", "templateId_" + "interstitial");
                spaceObject.put("requestMode", 2);
                spaceObject.put("fanoutWaitTime", 10000);
                spaceObject.put("cacheSwitch", 1);
                JSONArray adSourcesArray = new JSONArray();
                String[] sourceArray = new String[]{"APPLOVIN"};
                // Adds one source per entry in sourceArray. With the single APPLOVIN entry this
                // produces one source, whose priority is its index, 0.
                for (int i = 0; i < sourceArray.length; i++) {
                    JSONObject sourceObject = new JSONObject();
                    sourceObject.put("waterfallWaitTime", 16000);
                    sourceObject.put("cacheTime", 3000000);
                    sourceObject.put("priority", i);
                    adSourcesArray.put(sourceObject);
                }
                spaceObject.put("adSources", adSourcesArray);
                spacesArray.put(spaceObject);
            }
            {
                JSONObject spaceObject = new JSONObject();
                spaceObject.put("spaceName", "reward");
                spaceObject.put("spaceId","spaceId_" + "reward");
                spaceObject.put("groupId","groupId_" + "reward");
                spaceObject.put("format", 3);
                spaceObject.put("templateId", "templateId_" + "reward");
                spaceObject.put("requestMode", 2);
                spaceObject.put("fanoutWaitTime", 10000);
                spaceObject.put("cacheSwitch", 1);
                JSONArray adSourcesArray = new JSONArray();
                String[] sourceArray = new String[]{"APPLOVIN"};
                for (int i = 0; i < sourceArray.length; i++) {
                    JSONObject sourceObject = new JSONObject();
                    sourceObject.put("waterfallWaitTime", 10000);
                    sourceObject.put("cacheTime", 3000000);
                    sourceObject.put("priority", 0);
                    adSourcesArray.put(sourceObject);

                }
                spaceObject.put("adSources", adSourcesArray);
                spacesArray.put(spaceObject);
            }
            {
                JSONObject spaceObject = new JSONObject();
                spaceObject.put("spaceName", "open");
                spaceObject.put("spaceId","spaceId_" + "open");
                spaceObject.put("groupId","groupId_" + "open");
                spaceObject.put("format", 5);
                spaceObject.put("templateId", "templateId_" + "open");
                spaceObject.put("requestMode", 1);
                spaceObject.put("fanoutWaitTime", 10000);
                spaceObject.put("cacheSwitch", 1);
                JSONArray adSourcesArray = new JSONArray();
                String[] sourceArray = new String[]{"APPLOVIN"};
                for (int i = 0; i < sourceArray.length; i++) {
                    JSONObject sourceObject = new JSONObject();
                    // Of the five spaces, only this open space routes its source through
                    // generateApplovinMAXAdSource. Its source therefore carries adSource and the
                    // format-5 placementId before the shared timing fields are added.
                    switch(sourceArray[i]){
                        case "APPLOVIN":
                            generateApplovinMAXAdSource(sourceObject,5);
                            break;
                    }
                    sourceObject.put("waterfallWaitTime", 10000);
                    sourceObject.put("cacheTime", 3000000);
                    sourceObject.put("priority", 0);
                    adSourcesArray.put(sourceObject);

                }
                spaceObject.put("adSources", adSourcesArray);
                spacesArray.put(spaceObject);
            }
            {
                JSONObject spaceObject = new JSONObject();
                spaceObject.put("spaceName", "banner");
                spaceObject.put("spaceId","spaceId_" + "banner");
                spaceObject.put("groupId","groupId_" + "banner");

                spaceObject.put("format", 4);
                spaceObject.put("templateId", "templateId_" + "banner");
                spaceObject.put("requestMode", 2);
                spaceObject.put("fanoutWaitTime", 10000);
                spaceObject.put("cacheSwitch", 1);
                JSONArray adSourcesArray = new JSONArray();
                // Adds one banner source per entry in sourceSize. Each entry becomes that source's
                // bannerSize, and every source gets a 320 by 50 ad size.
                int[] sourceSize = new int[]{1};
                for (int i = 0; i < sourceSize.length; i++) {
                    JSONObject sourceObject = new JSONObject();
                    sourceObject.put("waterfallWaitTime", 10000);
                    sourceObject.put("cacheTime", 3000000);
                    sourceObject.put("priority", 0);
                    sourceObject.put("adWidth", 320);
                    sourceObject.put("adHeight", 50);
                    sourceObject.put("bannerSize",sourceSize[i]);
                    adSourcesArray.put(sourceObject);

                }
                spaceObject.put("adSources", adSourcesArray);
                spacesArray.put(spaceObject);
            }
            {
                String[] nativeArray = new String[]{"custom"};
                // Adds one space per native size name. For custom this yields spaceName
                // nativecustom, spaceId spaceId_custom and size custom.
                for (int j = 0; j < nativeArray.length; j++) {
                    JSONObject spaceObject = new JSONObject();
                    spaceObject.put("spaceName", "native" + nativeArray[j]);
                    spaceObject.put("spaceId","spaceId_" + nativeArray[j]);
                    spaceObject.put("groupId","groupId_" + nativeArray[j]);

                    spaceObject.put("format", 1);
                    spaceObject.put("templateId", "templateId_" + nativeArray[j]);
                    spaceObject.put("requestMode", 1);
                    spaceObject.put("fanoutWaitTime", 10000);
                    spaceObject.put("cacheSwitch", 1);
                    spaceObject.put("size", nativeArray[j]);
                    JSONArray adSourcesArray = new JSONArray();
                    String[] sourceArray = new String[]{"APPLOVIN"};
                    for (int i = 0; i < sourceArray.length; i++) {
                        JSONObject sourceObject = new JSONObject();
                        sourceObject.put("waterfallWaitTime", 10000);
                        sourceObject.put("cacheTime", 3000000);
                        sourceObject.put("priority", 0);
                        adSourcesArray.put(sourceObject);

                    }
                    spaceObject.put("adSources", adSourcesArray);
                    spacesArray.put(spaceObject);
                }
            }

            jsonObject.put("spaces", spacesArray);
            // Thresholds are written as strings, not numbers, one for each top-percent band from
            // 50 down to 10.
            JSONObject taichiThresholdCPA = new JSONObject();
            taichiThresholdCPA.put("adLTVOneDayTop50Percent","0.01");
            taichiThresholdCPA.put("adLTVOneDayTop40Percent","0.02");
            taichiThresholdCPA.put("adLTVOneDayTop30Percent","0.03");
            taichiThresholdCPA.put("adLTVOneDayTop20Percent","0.04");
            taichiThresholdCPA.put("adLTVOneDayTop10Percent","0.1");
            jsonObject.put("taichiThresholdCPA", taichiThresholdCPA);
            // The whole document is serialized and then parsed again by updateMagnetConfig, so
            // this test layout follows the same path as a config string from anywhere else.
            updateMagnetConfig(jsonObject.toString());
        } catch (JSONException e) {
        }
    }
    /**
     * Null or empty input is ignored and the previous configuration is kept. Otherwise the parsed
     * result replaces mediationConfig, so later reads see only the new string's contents.
     */
    public void updateMagnetConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        mediationConfig = MediationConfig.fromJson(config);
    }
    /**
     * Reads through to the MediationConfig installed last, so the result can change after each
     * updateMagnetConfig call.
     */
    public Map<String, AdSpace> getAdSpaceInfo() {
        return mediationConfig.getAdSpaceMap();
    }
    public TaichiThresholdCPA getTaichiThresholdCPA() {
        return mediationConfig.getTaichiThresholdCPA();
    }

    public boolean isDestroyOnPause() {
        return mediationConfig.getApp().getDestroyOnPause();
    }
}
