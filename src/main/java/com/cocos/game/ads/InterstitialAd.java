/*
 * Shows interstitial ads when the game script asks for them and turns the library's callbacks into
 * script events and analytics. triggerInterstitialAd builds one callback per request; its shared
 * flags record whether the ad has shown and whether a close was already sent. onAdShow reports the
 * show and starts a watcher thread that sends the close itself once the game is back in front
 * without a library close. The onAdClosed, onTriggerFailed-after-show and watcher paths all
 * compete for one flag, so the script gets one onInterstitialAdClosed per request. Failures reach
 * the script as onInterstitialAdFailed with a failedType of request, render or other.
 */
package com.cocos.game.ads;

import com.cocos.game.AdsManager;
import com.cocos.game.AppActivity;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.InterstitialAdCallback;
import com.cocos.game.adc.platform.EVLAdFormat;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.util.Util;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAd {

    private static final String TAG = "InterstitialAdManager";

    private String spaceId;
    private JsbBridgeWrapper jsbBridgeWrapper;

    /**
     * Single instance. The bridge from the first getInstance call is kept for all later events.
     */
    private static InterstitialAd interstitialAdManager;

    private InterstitialAd(JsbBridgeWrapper jsbBridgeWrapper) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
    }

    public static synchronized InterstitialAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (interstitialAdManager == null) {
            interstitialAdManager = new InterstitialAd(jsbBridgeWrapper);
        }
        return interstitialAdManager;
    }

    /**
     * Sends onInterstitialAdShow with the given payload, then logs ad_impression once per request
     * id using the map shared on AdsManager. If extendData is not JSON or lacks a key, building
     * props stops at that point. The impression is still tracked, with only the fields put so far.
     */
    private void onInterstitialAdShowed(JSONObject jsonObject, String extendData) {
        JSONObject props = new JSONObject();
        try {
            // The script event is queued before extendData is parsed, so a malformed extendData
            // cannot hold it back.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("onInterstitialAdShow", jsonObject.toString());
                }
            });

            JSONObject extendJsonObject = new JSONObject(extendData);
            props.putOpt("ad_format", extendJsonObject.getString("ad_format"));
            props.putOpt("ad_position", extendJsonObject.getString("name"));
            props.putOpt("ad_unit_id", extendJsonObject.getString("adSpaceId"));
            props.putOpt("is_newuser_first", extendJsonObject.getBoolean("is_newuser_first"));
            props.putOpt("is_cached", extendJsonObject.getBoolean("is_cached"));
            props.putOpt("requestId", jsonObject.getString("requestId"));
            props.putOpt("ad_source", jsonObject.getString("ad_source"));
            props.putOpt("mediation_source",jsonObject.getString("mediation_source"));

        } catch (JSONException e) {

        }
        // This check sits outside the try, so the impression is recorded even when building props
        // failed part way.
        if (AdsManager.hasImpressionMap.get(jsonObject.optString("requestId")) == null) {
            AppActivity.sThinkingAnalyticsSDK.track("ad_impression", props);
            AdsManager.hasImpressionMap.put(jsonObject.optString("requestId"), true);
        }
    }

    /**
     * Builds the close payload from plain strings. It is used by onTriggerFailed after a show,
     * where the values come from the stored show info.
     */
    public void onAdClose(String requestId, String source, String mediationSource) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("requestId", requestId);
            jsonObject.putOpt("ad_source", source);
            jsonObject.putOpt("mediation_source",mediationSource);
        } catch (JSONException e) {

        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                jsbBridgeWrapper.dispatchEventToScript("onInterstitialAdClosed", jsonObject.toString());
            }
        });
    }

    /**
     * Failure with failedType other. triggerInterstitialAd sends it when the library's trigger
     * call returns false.
     */
    public void onInterstitialAdFailed(String requestId) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("requestId", requestId);
            jsonObject.putOpt("failedType", "other");
        } catch (JSONException e) {
        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                jsbBridgeWrapper.dispatchEventToScript("onInterstitialAdFailed", jsonObject.toString());
            }
        });
    }

    public void triggerInterstitialAd(String adSpaceId, boolean isCacheOnly, String requestId, String extendData, boolean isNewUserFirst) {
        // Single-element arrays and an AtomicBoolean let the anonymous callbacks and watcher thread
        // share mutable state for this request. isClose is set by whichever close comes first, so
        // only that one is sent to the script.
        final boolean[] hasShow = {false};
        final AtomicBoolean isClose = new AtomicBoolean(false);
        // Show info from onAdShow. It is kept so a later onTriggerFailed can name the ad's source
        // and mediation.
        final HashMap[] shownAdInfo = {null};
        // cacheOnly is forwarded as given. isNewUserFirst is not part of the request and is used
        // only in click tracking.
        MagnetRequest request = new MagnetRequest.Builder(adSpaceId)
                .cacheOnly(isCacheOnly)
                .extendData(extendData)
                .build();
        InterstitialAdCallback callback = new InterstitialAdCallback() {

            @Override
            public void onTriggerFailed() {
                // After a show, a trigger failure is treated as a close and sent only if no other
                // close went first. Before a show, it is a request failure.
                if (hasShow[0]) {
                    if (!isClose.compareAndSet(false, true)) {
                        return;
                    }
                    try {
                        // String.valueOf turns a missing map entry into the text null instead of
                        // throwing. Any other exception while building the close is swallowed, and
                        // no close reaches the script.
                        onAdClose(requestId, String.valueOf(shownAdInfo[0].get("ad_source")), String.valueOf(shownAdInfo[0].get("ad_mediation_source")));
                    } catch (Exception e) {

                    }
                } else {
                    //分发回调
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.putOpt("requestId", requestId);
                        // Before a show, shownAdInfo is normally still null, so this path usually
                        // sends only requestId and failedType.
                        if (shownAdInfo[0] != null) {
                            jsonObject.putOpt("ad_source", shownAdInfo[0].get("ad_source"));
                            jsonObject.putOpt("mediation_source", shownAdInfo[0].get("ad_mediation_source"));
                        }
                        jsonObject.put("failedType", "request");
                    } catch (JSONException e) {
                    }
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            jsbBridgeWrapper.dispatchEventToScript("onInterstitialAdFailed", jsonObject.toString());
                        }
                    });
                }
            }

            @Override
            public void onAdShow(HashMap<String, Object> interstitialInfo) {
                super.onAdShow(interstitialInfo);
                // The flags are set before the show is reported, so a later close or trigger
                // failure treats the ad as shown.
                hasShow[0] = true;
                shownAdInfo[0] = interstitialInfo;
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("requestId", requestId);
                    jsonObject.putOpt("ad_source", interstitialInfo.get("ad_source"));
                    jsonObject.putOpt("mediation_source", interstitialInfo.get("ad_mediation_source"));
                } catch (JSONException e) {

                }
                // The show and the impression are reported here. onAdClosed repeats this only if
                // no onAdShow came first.
                onInterstitialAdShowed(jsonObject, extendData);

                // Reports the close to the script if the ad went away without an onAdClosed callback
                final boolean[] isLoop = {true};
                // Every 2 seconds the thread checks whether a close is already recorded. If not,
                // it checks that the current activity is not an ad and the game activity is in the
                // foreground, then claims the close flag and sends this show's payload. Example:
                // the ad is dismissed at 5 s with no onAdClosed and the game is in front, so the
                // check at 6 s sends the close and ends the loop.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (isLoop[0]) {
                            try {
                                // An interrupt is ignored; the loop simply runs its check sooner.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                            // The watcher sends its close only if no other close was sent first.
                            if (isClose.get()) {
                                isLoop[0] = false;
                            } else if (!Magnet.isCurrentActivityAd() && Util.isGameActivityForeground() && isClose.compareAndSet(false, true)) {
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        jsbBridgeWrapper.dispatchEventToScript("onInterstitialAdClosed", jsonObject.toString());
                                    }
                                });
                                isLoop[0] = false;
                            }
                        }
                    }
                });
                thread.start();
            }

            @Override
            public void onAdClosed(HashMap<String, Object> interstitialInfo) {
                super.onAdClosed(interstitialInfo);
                // Losing the compare-and-set means the watcher or onTriggerFailed already sent the
                // close, so nothing more is sent.
                if (!isClose.compareAndSet(false, true)) {
                    return;
                }
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("requestId", requestId);
                    jsonObject.putOpt("ad_source", interstitialInfo.get("ad_source"));
                    jsonObject.putOpt("mediation_source", interstitialInfo.get("ad_mediation_source"));
                } catch (JSONException e) {

                }
                // A close with no earlier onAdShow still reports the show and impression first, so
                // the script sees onInterstitialAdShow before the close.
                if (!hasShow[0]) {
                    onInterstitialAdShowed(jsonObject, extendData);
                }
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        jsbBridgeWrapper.dispatchEventToScript("onInterstitialAdClosed", jsonObject.toString());
                    }
                });
            }

            @Override
            public void onAdClicked(HashMap<String, Object> interstitialInfo) {
                super.onAdClicked(interstitialInfo);
                try {
                    JSONObject extendJsonObject = new JSONObject(extendData);
                    JSONObject props = new JSONObject();
                    // The format here is the library constant, while banner clicks read ad_format
                    // from extendData.
                    props.putOpt("ad_format", EVLAdFormat.INTERSTITIAL);
                    props.putOpt("ad_position", extendJsonObject.getString("name"));
                    props.putOpt("ad_unit_id", adSpaceId);
                    props.putOpt("ad_source", interstitialInfo.get("ad_source"));
                    props.putOpt("mediation_source", interstitialInfo.get("ad_mediation_source"));
                    props.putOpt("is_newuser_first", isNewUserFirst);
                    AppActivity.sThinkingAnalyticsSDK.track("ad_click", props);
                } catch (JSONException e) {

                }
            }

            @Override
            public void onAdShowFailed(HashMap<String, Object> interstitialInfo) {
                super.onAdShowFailed(interstitialInfo);
                // Render failure: the library's error code and message entries are forwarded with
                // failedType render. The close flag is left unchanged.
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("requestId", requestId);
                    jsonObject.putOpt("ad_source", interstitialInfo.get("ad_source"));
                    jsonObject.putOpt("mediation_source", interstitialInfo.get("ad_mediation_source"));
                    jsonObject.putOpt("errorCode", interstitialInfo.get("ad_error_code"));
                    jsonObject.putOpt("errorMessage", interstitialInfo.get("ad_error_userInfo"));
                    jsonObject.put("failedType", "render");
                } catch (JSONException e) {
                }
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        jsbBridgeWrapper.dispatchEventToScript("onInterstitialAdFailed", jsonObject.toString());
                    }
                });
            }
        };
        // A false return from the trigger is reported to the script as a failure of type other.
        if (!Magnet.triggerInterstitialAd(SDKWrapper.shared().getActivity(), request, callback)) {
            onInterstitialAdFailed(requestId);
        }
    }
}
