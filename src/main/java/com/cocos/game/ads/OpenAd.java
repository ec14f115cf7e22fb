/*
 * Shows an app-open ad through Magnet and relays what happens to it to the game's script side and
 * to analytics. One shared instance holds the bridge used for every script dispatch. triggerOpenAd
 * asks for a cached ad with a timeout of 5000 and registers a callback that turns each ad event
 * into a JSON payload keyed by the caller's requestId. Every dispatch to script is posted onto the
 * game thread through CocosHelper.runOnGameThread. Show events also send an ad_impression
 * analytics event at most once per requestId, using AdsManager.hasImpressionMap, which RewardedAd
 * uses as well.
 */
package com.cocos.game.ads;

import android.text.TextUtils;

import com.cocos.game.AdsManager;
import com.cocos.game.AppActivity;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.OpenAdCallback;
import com.cocos.game.adc.platform.EVLAdFormat;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.activity.AdcOpenNativeAdActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAd {

    private static final String TAG = "OpenAd";
    /**
     * Set only when the single instance is first built, so every event goes through the bridge
     * from that first call.
     */
    private final JsbBridgeWrapper jsbBridgeWrapper;
    private static OpenAd openAd = null;

    private OpenAd(JsbBridgeWrapper jsbBridgeWrapper) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
    }

    /**
     * Once the instance exists, the bridge passed on later calls is ignored. The method is
     * synchronized so that concurrent first calls still build only one instance.
     */
    public static synchronized OpenAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (openAd == null) {
            openAd = new OpenAd(jsbBridgeWrapper);
        }
        return openAd;
    }

    /**
     * The onOpenAdShow dispatch is scheduled before extendData is parsed, so script gets the show
     * event even when extendData is not valid JSON. A missing key throws at its getString or
     * getBoolean, which leaves later properties unset. The impression is still tracked with
     * whatever was filled in, for example only ad_format and ad_position when "adSpaceId" is
     * absent.
     */
    private void onOpenAdShowed(JSONObject output, String extendData) {
        JSONObject properties = new JSONObject();
        try {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("onOpenAdShow", output.toString());
                }
            });
            JSONObject extendJsonObject = new JSONObject(extendData);
            properties.putOpt("ad_format", extendJsonObject.getString("ad_format"));
            properties.putOpt("ad_position", extendJsonObject.getString("name"));
            properties.putOpt("ad_unit_id", extendJsonObject.getString("adSpaceId"));
            properties.putOpt("is_newuser_first", extendJsonObject.getBoolean("is_newuser_first"));
            properties.putOpt("is_cached", extendJsonObject.getBoolean("is_cached"));
            properties.putOpt("requestId", output.getString("requestId"));
            properties.putOpt("ad_source", output.getString("ad_source"));
            properties.putOpt("mediation_source", output.getString("mediation_source"));
        } catch (JSONException e) {}
        //判断impression是否上报过，否就上报
        if (AdsManager.hasImpressionMap.get(output.optString("requestId")) == null) {
            AppActivity.sThinkingAnalyticsSDK.track("ad_impression", properties);
            AdsManager.hasImpressionMap.put(output.optString("requestId"), true);
        }
    }

    /**
     * Used when no ad can be obtained at all. failedType "other" tells script this apart from the
     * "render" failures reported by onAdShowFailed.
     */
    public void onOpenAdFailed(String requestId) {
        JSONObject output = new JSONObject();
        try {
            output.putOpt("requestId", requestId);
            output.putOpt("failedType", "other");
        } catch (JSONException e) {
        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                jsbBridgeWrapper.dispatchEventToScript("onOpenAdFailed", output.toString());
            }
        });
    }


    /**
     * The returned flag covers the request as a whole. When it is false, failure is reported here,
     * separately from the callback's onFail.
     */
    public void triggerOpenAd(String adSpaceId, String requestId, String extendData) {
        boolean getAdSuccess = Magnet.triggerOpenAd(new MagnetRequest.Builder(adSpaceId).cacheOnly(true)
                        .openAdTimeout(5000)
                        .extendData(extendData)
                        .build(),
                new OpenAdCallback() {
                    @Override
                    public void onSuccess(AdResponse info) {
                        super.onSuccess(info);
                        UniformAd uniformAd = info.getUniformAd();
                        // A successful response without an ad is still treated as a failure, so
                        // script always hears either a show path or onOpenAdFailed.
                        if (uniformAd == null) {
                            onOpenAdFailed(requestId);
                        } else {
                            // Native ads need a host activity: the ad is handed to
                            // AdcOpenNativeAdActivity statically and then that activity is
                            // started. Every other format renders itself on the current activity.
                            if (TextUtils.equals(EVLAdFormat.NATIVE, uniformAd.getEVLAdFormat())) {
                                AdcOpenNativeAdActivity.setUniformAd(uniformAd);
                                AdcOpenNativeAdActivity.startActivity(SDKWrapper.shared().getActivity());
                            } else {
                                uniformAd.render(SDKWrapper.shared().getActivity());
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        onOpenAdFailed(requestId);
                    }

                    @Override
                    public void onAdShow(HashMap<String, Object> map) {
                        super.onAdShow(map);
                        JSONObject output = new JSONObject();
                        try {
                            output.putOpt("requestId", requestId);
                            // The SDK key "ad_mediation_source" is renamed to "mediation_source"
                            // for script. putOpt skips null values, so a missing source leaves its
                            // key out, and the later getString in onOpenAdShowed then stops
                            // property collection there.
                            output.putOpt("ad_source", map.get("ad_source"));
                            output.putOpt("mediation_source", map.get("ad_mediation_source"));
                        } catch (JSONException e) {
                        }
                        onOpenAdShowed(output, extendData);
                    }

                    @Override
                    public void onAdShowFailed(HashMap<String, Object> map) {
                        super.onAdShowFailed(map);
                        JSONObject output = new JSONObject();
                        try {
                            output.putOpt("requestId", requestId);
                            output.putOpt("ad_source", map.get("ad_source"));
                            output.putOpt("mediation_source", map.get("ad_mediation_source"));
                            output.putOpt("errorCode", map.get("ad_error_code"));
                            // "render" marks a failure after an ad was obtained, as opposed to
                            // "other" from onOpenAdFailed.
                            output.put("failedType", "render");
                        } catch (JSONException e) {
                        }
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                jsbBridgeWrapper.dispatchEventToScript("onOpenAdFailed", output.toString());
                            }
                        });
                    }

                    @Override
                    public void onAdClicked(HashMap<String, Object> map) {
                        super.onAdClicked(map);
                        try {
                            JSONObject properties = new JSONObject();
                            // If extendData is not valid JSON or has no "name", the exception
                            // skips tracking, so that click is not recorded.
                            JSONObject extendJsonObject = new JSONObject(extendData);
                            // Unlike the impression, ad_format here comes from the SDK map,
                            // ad_unit_id comes from the adSpaceId argument, and is_newuser_first
                            // is always false.
                            properties.putOpt("ad_format", map.get("ad_format"));
                            properties.putOpt("ad_position", extendJsonObject.get("name"));
                            properties.putOpt("ad_unit_id", adSpaceId);
                            properties.putOpt("ad_source", map.get("ad_source"));
                            properties.putOpt("mediation_source", map.get("ad_mediation_source"));
                            properties.putOpt("is_newuser_first", false);
                            AppActivity.sThinkingAnalyticsSDK.track("ad_click", properties);
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onAdClosed(HashMap<String, Object> map) {
                        super.onAdClosed(map);
                        JSONObject output = new JSONObject();
                        try {
                            output.putOpt("requestId", requestId);
                            output.putOpt("ad_source", map.get("ad_source"));
                            output.putOpt("mediation_source", map.get("ad_mediation_source"));
                        } catch (JSONException e) {
                        }
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // Script receives closing as onOpenAdHide, with the same requestId
                                // and source fields as the show payload.
                                jsbBridgeWrapper.dispatchEventToScript("onOpenAdHide", output.toString());
                            }
                        });
                    }
                });

        if (!getAdSuccess) {
            onOpenAdFailed(requestId);
        }
    }
}
