/*
 * Shows a rewarded ad through Magnet and reports its lifecycle to the script side and to
 * analytics. It also records the last full-screen impression and click in static AdsManager
 * fields. Each triggerRewardedAd call keeps its own state in one-element arrays: whether the ad
 * was shown, whether it was clicked, and the SDK map from the show. The anonymous callback reads
 * and updates these because captured locals must be effectively final. A reward counts when the
 * SDK grants it or the user clicked. A trigger failure is reported as a request failure before any
 * show and as a close after one.
 */
package com.cocos.game.ads;

import com.cocos.game.AdsManager;
import com.cocos.game.AppActivity;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.RewardEarnedCallback;
import com.cocos.game.adc.platform.EVLAdFormat;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAd {
    private static final String TAG = "RewardedAdManager";
    /**
     * Set once by the first getInstance call. Every later dispatch uses this bridge.
     */
    private JsbBridgeWrapper jsbBridgeWrapper;
    private static RewardedAd rewardedAdManager = null;

    private RewardedAd(JsbBridgeWrapper jsbBridgeWrapper) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
    }

    /**
     * As in OpenAd, later bridges are ignored, and the lock ensures only one instance is ever
     * created.
     */
    public static synchronized RewardedAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (rewardedAdManager == null) {
            rewardedAdManager = new RewardedAd(jsbBridgeWrapper);
        }
        return rewardedAdManager;
    }

    /**
     * Sends onRewardedAdShow first, then builds impression properties. Invalid or incomplete
     * extendData only truncates the properties and does not stop the event or the tracking.
     */
    private void onRewardedAdShowed(JSONObject output, String extendData) {
        JSONObject properties = new JSONObject();
        try {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("onRewardedAdShow", output.toString());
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

        } catch (JSONException e) {
            //非法的extendData
        }

        //判断impression是否上报过，否就上报
        if (AdsManager.hasImpressionMap.get(output.optString("requestId")) == null) {
            AppActivity.sThinkingAnalyticsSDK.track("ad_impression", properties);
            AdsManager.hasImpressionMap.put(output.optString("requestId"), true);
        }
        // Updated on every show, even when the impression was already tracked, so these fields
        // always name the latest rewarded show.
        AdsManager.recentlyImpressionFullScreenAdRequestID = output.optString("requestId");
        AdsManager.recentlyImpressionFullScreenAdType = EVLAdFormat.REWARDED;
    }

    /**
     * String.valueOf turns a missing map value into the text "null". Callers that pass such values
     * therefore produce payloads whose source fields hold "null" rather than being absent.
     */
    public void onAdClose(String requestId, String adSource, String mediationSource) {
        JSONObject output = new JSONObject();
        try {
            output.putOpt("requestId", requestId);
            output.putOpt("ad_source", adSource);
            output.putOpt("mediation_source", mediationSource);
        } catch (JSONException e) {
        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                jsbBridgeWrapper.dispatchEventToScript("onRewardedAdClosed", output.toString());
            }
        });
    }

    /**
     * Reports failedType "other" for the case where triggerRewardedAd gets false back from Magnet.
     */
    public void onRewardedAdFailed(String requestId) {
        JSONObject output = new JSONObject();
        try {
            output.putOpt("requestId", requestId);
            output.putOpt("failedType", "other");
        } catch (JSONException e) {
        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                jsbBridgeWrapper.dispatchEventToScript("onRewardedAdFailed", output.toString());
            }
        });
    }

    public void triggerRewardedAd(String adSpaceId, boolean isCacheOnly, String requestId, String extendData, boolean isNewUserFirst) {
        // One-element arrays act as mutable boxes the callback can write to. A fresh set is made
        // per call, so concurrent triggers do not share state.
        final Boolean[] hasShown = {false};
        final Boolean[] hasClicked = {false};
        // Holds the SDK map from onAdShow so that later events can report ad_source and mediation
        // source without receiving a map themselves.
        final HashMap<String, Object>[] shownAdInfo = new HashMap[]{null};
        // When isCacheOnly is true, only a cached ad is used.
        boolean getAdSuccess = Magnet.triggerRewardedAd(SDKWrapper.shared().getActivity(), new MagnetRequest.Builder(adSpaceId).cacheOnly(isCacheOnly)
                        .extendData(extendData)
                        .build(),
                new RewardEarnedCallback() {
                    @Override
                    public void onRewardEarned(boolean isEarnedReward) {
                        // A click forces the reward. For example, hasClicked true with
                        // isEarnedReward false still sends isRewardEarned true.
                        boolean isRealEarned = hasClicked[0] || isEarnedReward;

                        try {
                            JSONObject output = new JSONObject();
                            output.put("requestId", requestId);
                            output.put("isRewardEarned", isRealEarned);
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    jsbBridgeWrapper.dispatchEventToScript("onRewardEarned", output.toString());
                                }
                            });
                        } catch (JSONException e) {
                            // The fallback reports a close built from the stored show info, which
                            // requires onAdShow to have run first.
                            onAdClose(requestId, String.valueOf(shownAdInfo[0].get("ad_source")), String.valueOf(shownAdInfo[0].get("ad_mediation_source")));
                        }
                    }

                    @Override
                    public void onAdClosed(HashMap<String, Object> map) {
                        super.onAdClosed(map);
                        try {
                            // Any exception while building or scheduling the close event is
                            // swallowed, so a close is never passed back into the SDK callback as
                            // an error.
                            onAdClose(requestId, String.valueOf(map.get("ad_source")), String.valueOf(map.get("ad_mediation_source")));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAdShow(HashMap<String, Object> map) {
                        super.onAdShow(map);
                        // Read by onTriggerFailed to choose between a request failure and a close.
                        hasShown[0] = true;
                        shownAdInfo[0] = map;
                        JSONObject output = new JSONObject();
                        try {
                            output.putOpt("requestId", requestId);
                            output.putOpt("ad_source", map.get("ad_source"));
                            output.putOpt("mediation_source", map.get("ad_mediation_source"));
                        } catch (JSONException e) {
                        }
                        onRewardedAdShowed(output, extendData);
                    }


                    @Override
                    public void onAdClicked(HashMap<String, Object> map) {
                        super.onAdClicked(map);
                        try {
                            // Set before extendData is parsed, so even when parsing fails the
                            // click still counts toward the reward in onRewardEarned.
                            hasClicked[0] = true;
                            JSONObject extendJsonObject = new JSONObject(extendData);
                            JSONObject properties = new JSONObject();
                            properties.putOpt("ad_format", EVLAdFormat.REWARDED);
                            properties.putOpt("ad_position", extendJsonObject.getString("name"));
                            properties.putOpt("ad_unit_id", adSpaceId);
                            properties.putOpt("ad_source", map.get("ad_source"));
                            properties.putOpt("mediation_source", map.get("ad_mediation_source"));
                            properties.putOpt("is_newuser_first", isNewUserFirst);
                            AppActivity.sThinkingAnalyticsSDK.track("ad_click", properties);
                            // The ID is read from extendData's own "requestId" field, not from the
                            // requestId argument. optString gives "" when that field is absent.
                            AdsManager.recentlyClickFullScreenAdRequestID = extendJsonObject.optString("requestId");

                        } catch (JSONException e) {
                        }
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
                            // Unlike the open ad, this failure payload also carries the SDK's
                            // error user info as errorMessage.
                            output.putOpt("errorMessage", map.get("ad_error_userInfo"));
                            output.putOpt("failedType", "render");
                        } catch (JSONException e) {
                        }
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                jsbBridgeWrapper.dispatchEventToScript("onRewardedAdFailed", output.toString());
                            }
                        });
                    }

                    @Override
                    public void onTriggerFailed() {
                        // Not shown yet: report a request failure; otherwise treat it as a close
                        if (!hasShown[0]) {
                            JSONObject output = new JSONObject();
                            try {
                                output.putOpt("requestId", requestId);
                                if (shownAdInfo[0] != null) {
                                    output.putOpt("ad_source", shownAdInfo[0].get("ad_source"));
                                    output.putOpt("mediation_source", shownAdInfo[0].get("ad_mediation_source"));
                                }
                                // "request" tells script the ad never appeared, as distinct from
                                // "render" and "other".
                                output.putOpt("failedType", "request");
                            } catch (JSONException e) {
                            }
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    jsbBridgeWrapper.dispatchEventToScript("onRewardedAdFailed", output.toString());
                                }
                            });
                        } else {
                            try {
                                // Once the ad has been shown, a trigger failure is reported to
                                // script as a close, using the map saved in onAdShow.
                                onAdClose(requestId, String.valueOf(shownAdInfo[0].get("ad_source")), String.valueOf(shownAdInfo[0].get("ad_mediation_source")));
                            } catch (Exception e) {

                            }
                        }
                    }
                });
        // Magnet returning false covers cases where no callback is expected, so failure is
        // reported here with failedType "other".
        if (!getAdSuccess) {
            onRewardedAdFailed(requestId);
        }
    }
}
