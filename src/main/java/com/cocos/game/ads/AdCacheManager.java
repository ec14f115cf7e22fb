/*
 * Asks the ad library to pre-cache an ad for an ad space and reports the outcome to the game
 * script, tagged with the caller's request id. startAdCachingProcessWithAdSpaceId builds the
 * request and a callback that sends success to onAdCachingProcessSucceeded and failure to
 * onAdCachingProcessFailed. Each of those builds a JSON payload and posts an onAdCachingDone or
 * onAdCachingFailed event to the game thread. All events go through the bridge held by the single
 * instance.
 */
package com.cocos.game.ads;

import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;

import org.json.JSONObject;

public class AdCacheManager {

    private static final String TAG = "AdCacheManager";

    private final JsbBridgeWrapper jsbBridgeWrapper;

    /**
     * Process-wide single instance. The bridge passed on the first getInstance call is the one
     * every later event uses.
     */
    private static AdCacheManager adCacheManager;

    private AdCacheManager(JsbBridgeWrapper jsbBridgeWrapper) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
    }

    /**
     * Synchronized lazy creation. Later calls return the existing instance and ignore their
     * argument.
     */
    public static synchronized AdCacheManager getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (adCacheManager == null) {
            adCacheManager = new AdCacheManager(jsbBridgeWrapper);
        }
        return adCacheManager;
    }

    /**
     * 广告缓存结束
     * ad_source：广告开始缓存时，加载成功的广告源标识
     * mediation_source：广告开始缓存时，加载成功的广告源标识
     */
    private void onAdCachingProcessSucceeded(String requestId, UniformAd uniformAd) {
        // Every field is put before the event is posted. If a put throws, the empty catch below
        // swallows it and the script receives no onAdCachingDone.
        final JSONObject json = new JSONObject();
        try {
            json.put("requestId", requestId);
            // A null ad still produces the event, which then carries only requestId.
            if (uniformAd != null) {
                json.put("ad_source", uniformAd.getEVLAdSource());
                json.put("mediation_source",uniformAd.getEVLAdMediationSource());
            }
            // The dispatch is posted to the game thread, where script events are handled, instead
            // of running on the thread the library calls back on.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("onAdCachingDone", json.toString());
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 广告缓存失败
     * @param requestId
     * @param errorCode
     */
    public void onAdCachingProcessFailed(String requestId, int errorCode, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("requestId", requestId);
            json.put("errorCode", errorCode);
            json.put("errorMessage", msg);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    jsbBridgeWrapper.dispatchEventToScript("onAdCachingFailed", json.toString());
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 触发广告缓存
     */
    public void startAdCachingProcessWithAdSpaceId(String adSpaceId, String requestId) {
        // Only the space id goes into the request. The requestId never reaches the library; the
        // callback captures it so the result can be tagged.
        MagnetRequest request = new MagnetRequest.Builder(adSpaceId).build();
        AdCacheCallback callback = new AdCacheCallback() {
            @Override
            public void onCacheProcessFinished(boolean isSuccess, UniformAd uniformAd, int errorCode, String errorMsg) {
                if (isSuccess) {
                    onAdCachingProcessSucceeded(requestId, uniformAd);
                } else {
                    onAdCachingProcessFailed(requestId, errorCode, errorMsg);
                }
            }
        };
        Magnet.startAdCachingProcess(request, callback);
    }

}
