/*
 * Builds and sends ad tracking events along two paths. Preload request, success and failure events
 * go as JSON to the static ThinkingAnalytics instance on AppActivity. Impression, click, revenue,
 * close and fill-failure data is built as an EvtData map from the ad's request plus its space,
 * placement and ad. Revenue, first impressions and clicks are sent at once through AdcManager's
 * track listener, while fill failures and closes only return the map to the caller. A static count
 * of MAX network-error preload failures triggers a network check, a preload-error event and
 * NetworkDiagnosisHelper.setSelfDNS once it reaches 5 and the main activity is available.
 */
package com.cocos.game.adc.track;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.AppActivity;
import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.OnThunderTrackListener;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.max.ApplovinMAXAd;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.tachi.ExternalSDKEventKey;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.game.util.NetworkDiagnosisHelper;
import com.google.android.gms.ads.AdValue;

import java.util.HashMap;

import org.json.JSONObject;

public class AdEvlUtils {
    private static final String THD_AD_CLICK = "THD_AD_CLICK";
    public static final String THD_AD_IMPRESS = "THD_AD_IMPRESS";

    /**
     * Counts only MAX preload failures with a MAX network error code. It resets on any MAX preload
     * success and when the diagnostics run, and it is not reset while the main activity is null.
     */
    private static int maxPreloadNetworkErrorCount = 0;
    public static final String AD_PRELOAD = "ad_preload";
    public static final String AD_PRELOAD_SUCC = "ad_preload_succ";
    public static final String AD_PRELOAD_FAIL = "ad_preload_fail";


    public static final String AD_PRELOAD_RETRY = "ad_preload_retry";
    public static final String AD_PRELOAD_RETRY_SUCC = "ad_preload_retry_succ";
    public static final String AD_PRELOAD_RETRY_FAIL = "ad_preload_retry_fail";

    /**
     * Any exception while filling the JSON is ignored, so the event is still sent with the fields
     * filled before the failure. The isRetry flag chooses the retry event name.
     */
    public static void trackPreload(String adSpaceId, String adFormat, String adCondition, boolean isRetry) {
        JSONObject evtDataJson = new JSONObject();
        try {
            evtDataJson.put("ad_space_id", adSpaceId);
            evtDataJson.put("ad_format", adFormat);
            evtDataJson.put("ad_condition", adCondition);

            boolean isBackground = !AppAdUtils.getInstance().isAppForeground();
            evtDataJson.put("ad_is_background", isBackground);
        } catch (Exception ignored) {
        }

        String evlEventID;
        if (isRetry) {
            evlEventID = AD_PRELOAD_RETRY;
        } else {
            evlEventID = AD_PRELOAD;
        }
        trackEvent(evlEventID, evtDataJson);
    }

    public static void trackPreloadSuccess(UniformAd uniformAd, String adCondition, boolean isRetry) {
        if (uniformAd == null) {
            return;
        }
        JSONObject evtDataJson = new JSONObject();
        try {
            AdSpace adSpace = uniformAd.getRawAdSpace();
            // Sends a null space ID when the ad has no raw space.
            evtDataJson.put("ad_space_id", adSpace != null ? adSpace.getSpaceId() : null);
            evtDataJson.put("ad_format", uniformAd.getEVLAdFormat());
            evtDataJson.put("ad_load_time", uniformAd.getConsumingTime());
            evtDataJson.put("ad_source", uniformAd.getEVLAdSource());
            evtDataJson.put("mediation_source", uniformAd.getEVLAdMediationSource());
            evtDataJson.put("ad_condition", adCondition);

            boolean isBackground = !AppAdUtils.getInstance().isAppForeground();
            evtDataJson.put("ad_is_background", isBackground);
        } catch (Exception ignored) {
        }

        String evlEventID;
        if (isRetry) {
            evlEventID = AD_PRELOAD_RETRY_SUCC;
        } else {
            evlEventID = AD_PRELOAD_SUCC;
        }
        trackEvent(evlEventID, evtDataJson);

        // Only a MAX success clears the network-error streak; successes on other networks leave it
        // unchanged.
        if (uniformAd instanceof ApplovinMAXAd) {
            maxPreloadNetworkErrorCount = 0;
        }
        // Every successful preload, retry or not, asks the main activity to check online status
        // when the activity is available.
        AppActivity mainActivity = AppAdUtils.getInstance().getMainActivity();
        if (mainActivity != null) {
            mainActivity.checkOnlineWhenAdRequested();
        }
    }

    public static void trackPreloadFailed(UniformAd uniformAd, String adCondition, @NonNull AdcError error, boolean isRetry) {
        if (uniformAd == null) {
            return;
        }

        JSONObject evtDataJson = new JSONObject();
        // The code is read outside the try because the network-error count below needs it even if
        // filling the JSON fails.
        int errorCode = error.getErrorCode();
        try {
            AdSpace adSpace = uniformAd.getRawAdSpace();
            evtDataJson.put("ad_space_id", adSpace != null ? adSpace.getSpaceId() : null);
            evtDataJson.put("ad_format", uniformAd.getEVLAdFormat());
            evtDataJson.put("ad_load_time", uniformAd.getConsumingTime());
            evtDataJson.put("ad_condition", adCondition);
            boolean isBackground = !AppAdUtils.getInstance().isAppForeground();
            evtDataJson.put("ad_is_background", isBackground);
            evtDataJson.put("error_code", errorCode);
            evtDataJson.put("error_message", error.getErrorMsg());
        } catch (Exception ignored) {
        }

        String evlEventID;
        if (isRetry) {
            evlEventID = AD_PRELOAD_RETRY_FAIL;
        } else {
            evlEventID = AD_PRELOAD_FAIL;
        }
        trackEvent(evlEventID, evtDataJson);

        // 统计max最终网络错误次数
        if (uniformAd instanceof ApplovinMAXAd && AdcError.isMAXNetworkErrorCode(errorCode)) {
            ++maxPreloadNetworkErrorCount;
        }
        // The check runs on every failure, so once the count is at 5 or more, a later failure of
        // any network triggers the diagnostics if the activity is then available.
        if (maxPreloadNetworkErrorCount >= 5) {
            AppActivity mainActivity = AppAdUtils.getInstance().getMainActivity();
            if (mainActivity != null) {
                // Resetting before the calls means each run of 5 counted failures triggers the
                // diagnostics once.
                maxPreloadNetworkErrorCount = 0;
                mainActivity.checkNetworkStatus();
                mainActivity.sendPreloadNetworkErrorEvent();
                NetworkDiagnosisHelper.setSelfDNS();
            }
        }
    }

    /**
     * 广告填充失败事件
     */
    public static HashMap<String, Object> adClientFilledFail(AdSpace adSpace
            , AdPlacement adPlacement, UniformAd evlAdRequest, int adErrorCode, String adErrorMsg) {
        // Returns null when the space, placement or ad is missing.
        if (adSpace == null || adPlacement == null || evlAdRequest == null) {
            return null;
        }
        // Marks the ad as rendered before its after-render fields are copied. The map is only
        // returned, so sending it is left to the caller.
        evlAdRequest.setRendered(true);

        EvtData evtData = new EvtData(evlAdRequest.getRequest());
        evtData.setAfterRenderParams(adSpace, adPlacement, evlAdRequest);

        evtData.setErrorCode(adErrorCode);
        evtData.setErrorUserInfo(adErrorMsg);
        HashMap<String, Object> evtDataMp = evtData.getEvtDataMap();
        return evtDataMp;
    }

    /**
     * 记录广告收益
     */
    public static void adImpressionRevenue(AdSpace adSpace
            , AdPlacement adPlacement, UniformAd evlAdRequest, String adRevenue, String adCurrencycode, int precisionType) {
        // Called from both paid paths in GoAdPaidEventManager with revenue already rounded to
        // text; the MAX path passes a null currency and -1 for precision.
        if (adSpace == null || adPlacement == null || evlAdRequest == null) {
            return;
        }
        EvtData evtData = new EvtData(evlAdRequest.getRequest());
        evtData.setAdRevenue(adRevenue);
        String precisionTypeString = null;
        // Maps the AdValue precision constant to its name. An unmatched value, such as the -1 from
        // the MAX path, leaves no name, so that field is skipped.
        switch (precisionType) {
            case AdValue.PrecisionType.ESTIMATED:
                precisionTypeString = "ESTIMATED";
                break;
            case AdValue.PrecisionType.PRECISE:
                precisionTypeString = "PRECISE";
                break;
            case AdValue.PrecisionType.PUBLISHER_PROVIDED:
                precisionTypeString = "PUBLISHER_PROVIDED";
                break;
            case AdValue.PrecisionType.UNKNOWN:
                precisionTypeString = "UNKNOWN";
                break;
            default:
                break;
        }
        // Empty or null currency is left out rather than sent as an empty value.
        if (!TextUtils.isEmpty(adCurrencycode)) {
            evtData.setAdCurrencyCode(adCurrencycode);
        }
        if (!TextUtils.isEmpty(precisionTypeString)) {
            evtData.setPrecisionType(precisionTypeString);
        }
        evtData.setAfterRenderParams(adSpace, adPlacement, evlAdRequest);
        OnThunderTrackListener onThunderTrackListener = AdcManager.getInstance().getOnThunderTrackListener();
        if (onThunderTrackListener != null) {
            onThunderTrackListener.onTrack(ExternalSDKEventKey.MAG_IMPRESS_REVENUE, evtData.getEvtDataMap());
        }
    }

    /**
     * 广告展示成功
     */
    public static HashMap<String, Object> adUserImpress(AdSpace adSpace
            , AdPlacement adPlacement, UniformAd evlAdRequest) {
        if (adSpace == null || adPlacement == null || evlAdRequest == null) {
            return null;
        }
        // Sends at most once per ad object. The status is set before sending, so a second call
        // returns null even if no listener was registered the first time.
        if (evlAdRequest.getAdImpressStatus()) {
            return null;
        }
        EvtData evtData = new EvtData(evlAdRequest.getRequest());
        evlAdRequest.setAdImpressStatus(true);
        evtData.setAfterRenderParams(adSpace, adPlacement, evlAdRequest);
        HashMap<String, Object> evtDataMp = evtData.getEvtDataMap();
        OnThunderTrackListener onThunderTrackListener = AdcManager.getInstance().getOnThunderTrackListener();
        if (onThunderTrackListener != null) {
            onThunderTrackListener.onTrack(THD_AD_IMPRESS, evtDataMp);
        }
        return evtDataMp;
    }

    /**
     * 广告被点击
     */
    public static HashMap<String, Object> adUserClick(AdSpace adSpace
            , AdPlacement adPlacement, UniformAd evlAdRequest) {
        // Unlike impressions, clicks are not deduplicated, so each call sends another event.
        if (adSpace == null || adPlacement == null || evlAdRequest == null) {
            return null;
        }
        EvtData evtData = new EvtData(evlAdRequest.getRequest());
        evtData.setAfterRenderParams(adSpace, adPlacement, evlAdRequest);
        HashMap<String, Object> evtDataMp = evtData.getEvtDataMap();
        OnThunderTrackListener onThunderTrackListener = AdcManager.getInstance().getOnThunderTrackListener();
        if (onThunderTrackListener != null) {
            onThunderTrackListener.onTrack(THD_AD_CLICK, evtDataMp);
        }
        return evtDataMp;
    }

    /**
     * 广告已关闭
     */
    public static HashMap<String, Object> adUserClose(AdSpace adSpace
            , AdPlacement adPlacement, UniformAd evlAdRequest) {
        // Builds the close data only and sends nothing.
        if (adSpace == null || adPlacement == null || evlAdRequest == null) {
            return null;
        }
        EvtData evtData = new EvtData(evlAdRequest.getRequest());
        evtData.setAfterRenderParams(adSpace, adPlacement, evlAdRequest);
        HashMap<String, Object> evtDataMp = evtData.getEvtDataMap();
        return evtDataMp;
    }

    /**
     * When the static SDK instance is null the event is dropped, not queued.
     */
    private static void trackEvent(String eventID, JSONObject eventJson) {
        ThinkingAnalyticsSDK thinkingAnalyticsSDK = AppActivity.sThinkingAnalyticsSDK;
        if (thinkingAnalyticsSDK == null) {
            return;
        }
        thinkingAnalyticsSDK.track(eventID, eventJson);
    }
}
