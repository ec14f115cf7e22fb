/*
 * Loads a native ad for an ad space, shows it in a separate AdcNativeAdActivity and reports the
 * result to the game script. triggerNativeAd destroys any earlier display process and refuses the
 * request when an ad activity is already on top. Otherwise it starts a new process whose callback
 * hands the ad to AdcNativeAdActivity, launches that activity and sends onNativeAdShow.
 * displayingProcess holds the pending request until either callback branch clears it or onDestroy
 * destroys it.
 */
package com.cocos.game.ads;

import android.app.Activity;

import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.activity.AdcNativeAdActivity;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import org.json.JSONObject;

public class NativeAd {

    /**
     * Process-wide single instance. The bridge from the first getInstance call is used for every
     * event.
     */
    private static NativeAd nativeAd;
    private final JsbBridgeWrapper jsbBridgeWrapper;
    /**
     * Process of the pending request. Both callback branches set it back to null once a result
     * arrives.
     */
    private AdDisplayingProcess displayingProcess;

    private NativeAd(JsbBridgeWrapper jsbBridgeWrapper) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
    }

    public static synchronized NativeAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (nativeAd == null) {
            nativeAd = new NativeAd(jsbBridgeWrapper);
        }
        return nativeAd;
    }

    public void onDestroy() {
        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
            displayingProcess = null;
        }
    }

    public void onNativeAdFailed(String requestId) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                jsbBridgeWrapper.dispatchEventToScript("onNativeAdFailed", requestId);
            }
        });
    }

    public void triggerNativeAd(String adSpaceId, final String requestId, final String extendData) {
        // The old process is destroyed even if the request is refused just below.
        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
        }
        // If the top activity is already an ad, the request fails at once and the library is never
        // called.
        if (AppAdUtils.getInstance().isTopActivityAd()) {
            onNativeAdFailed(requestId);
            return;
        }
        MagnetRequest request = new MagnetRequest.Builder(adSpaceId)
                .extendData(extendData)
                .build();
        Activity activity = SDKWrapper.shared().getActivity();

        AdCallback callback = new AdCallback() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                // The ad is handed over through a static setter before the activity is launched
                // with the request id and extendData.
                AdcNativeAdActivity.setUniformAd(adResponse.getUniformAd());
                AdcNativeAdActivity.startActivity(activity, requestId, extendData);
                // The request is finished here, so a later onDestroy has no process to destroy.
                displayingProcess = null;
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("requestId", requestId);
                    jsonObject.putOpt("ad_source", adResponse.getUniformAd().getEVLAdSource());
                    jsonObject.putOpt("mediation_source", adResponse.getUniformAd().getEVLAdMediationSource());
                } catch (Exception e) {

                }
                // onNativeAdShow carries a JSON payload, while onNativeAdFailed carries only the
                // bare request id.
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        jsbBridgeWrapper.dispatchEventToScript("onNativeAdShow", jsonObject.toString());
                    }
                });
            }

            @Override
            public void onFail() {
                onNativeAdFailed(requestId);
                displayingProcess = null;
            }
        };
        displayingProcess = Magnet.triggerNativeOrBannerAd(activity, request, callback);
    }
}
