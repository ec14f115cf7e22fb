/*
 * Reports app-launch and push-notification events to two analytics sinks. track sends events
 * straight to the static ThinkingAnalyticsSDK on AppActivity and does nothing while that field is
 * null. The FCM and launch methods instead pass a map from newCommonMap to MagBase.trackerEvent.
 * That map packs the SDK's distinct id, preset properties and super properties into one JSON
 * string, so the second sink receives the same context. launchApp feeds both sinks in one call.
 */
package com.cocos.game.thinking;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.AppActivity;
import com.cocos.game.fcm.FCMData;
import com.brarinex.base.MagBase;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.util.PreferencesHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTrackUtil {
    private static final String TAG = GameTrackUtil.class.getSimpleName();
    private static final String FCM_REACH = "FCM_REACH";
    private static final String FCM_IMPRESS = "FCM_IMPRESS";
    private static final String FCM_CLICK = "FCM_CLICK";

    /**
     * The properties carry open_type and, when fcmData is given, its fcmId. A JSON error leaves
     * the object partly filled, but it is still tracked.
     */
    public static void launchApp(String openType, FCMData fcmData) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(TAProperties.OPEN_TYPE, openType);
            if (fcmData != null) {
                properties.put(TAProperties.FCM_ID, fcmData.getFcmId());
            }
        } catch (Exception ignore) {

        }
        track(TAEventName.APP_LAUNCH_TYPE, properties);
        trackLaunchApp(openType, fcmData);
    }

    /**
     * The evt_ext entry is a JSON string holding the SDK's distinct id plus its preset and super
     * properties; with a null SDK it is just "{}". Title, fcmId and reportExt are added only when
     * fcmData is non-null.
     */
    private static HashMap<String, Object> newCommonMap(FCMData fcmData) {
        JSONObject properties = new JSONObject();
        JSONObject superProperties = null;
        JSONObject presetProperties = null;
        if (AppActivity.sThinkingAnalyticsSDK != null) {
            superProperties = AppActivity.sThinkingAnalyticsSDK.getSuperProperties();
            TDPresetProperties tdPresetProperties = AppActivity.sThinkingAnalyticsSDK.getPresetProperties();
            if (tdPresetProperties != null) {
                presetProperties = tdPresetProperties.toEventPresetProperties();
            }
        }

        // A JSONException ends the copying at the failing key, and the entries already put stay in
        // evt_ext.
        try {
            if (AppActivity.sThinkingAnalyticsSDK != null) {
                // putOpt skips the entry when the id is null.
                properties.putOpt("#distinct_id", AppActivity.sThinkingAnalyticsSDK.getDistinctId());
            }

            if (presetProperties != null && presetProperties.length() > 0) {
                Iterator<String> keys = presetProperties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    properties.put(key, presetProperties.opt(key));
                }
            }

            // Super properties are copied after the preset ones, so on a shared key the super
            // property's value wins.
            if (superProperties != null && superProperties.length() > 0) {
                Iterator<String> keys = superProperties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    properties.put(key, superProperties.opt(key));
                }
            }

        } catch (JSONException ignored) {
            // ignored
        }
        HashMap<String, Object> activeEventParams = new HashMap<>();
        if (fcmData != null) {
            activeEventParams.put("title", fcmData.getTitle());
            activeEventParams.put("fcmId", fcmData.getFcmId());
            activeEventParams.put("reportExt", fcmData.getReportExt());
        }
        activeEventParams.put("evt_ext", properties.toString());
        return activeEventParams;
    }

    /**
     * Copies the SDK's device id into MagCoreConfig.deviceId and saves it under key_sdk_device_id.
     * A missing SDK or an empty id leaves both unchanged.
     */
    public static void resetMagBaseDeviceId() {
        if (AppActivity.sThinkingAnalyticsSDK != null) {
            String deviceId = AppActivity.sThinkingAnalyticsSDK.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                MagCoreConfig.deviceId = deviceId;
                PreferencesHelper.putString("key_sdk_device_id", deviceId);
            }

        }
    }

    private static void track(String eventName, JSONObject properties) {
        if (AppActivity.sThinkingAnalyticsSDK != null) {
            AppActivity.sThinkingAnalyticsSDK.track(eventName, properties);
        }
    }

    /**
     * The three FCM methods differ only in their event name and action (CLICK, IMPRESS, REACH),
     * and each is annotated to take a non-null fcmData.
     */
    public static void trackFCMNotificationClick(@NonNull FCMData fcmData) {
        HashMap<String, Object> activeEventParams = newCommonMap(fcmData);
        MagBase.trackerEvent(FCM_CLICK, "ITEM", "CLICK", activeEventParams);
    }

    public static void trackFCMNotificationShow(@NonNull FCMData fcmData) {
        HashMap<String, Object> activeEventParams = newCommonMap(fcmData);
        MagBase.trackerEvent(FCM_IMPRESS, "ITEM", "IMPRESS", activeEventParams);
    }

    public static void trackFCMReceived(@NonNull FCMData fcmData) {
        HashMap<String, Object> activeEventParams = newCommonMap(fcmData);
        MagBase.trackerEvent(FCM_REACH, "ITEM", "REACH", activeEventParams);
    }

    public static void trackLaunchApp(String openType, FCMData fcmData) {
        // "app_launch_type" becomes "APP_LAUNCH_TYPE" for this sink, and open_type is added after
        // the common map is built.
        String eventName = TAEventName.APP_LAUNCH_TYPE.toUpperCase();
        HashMap<String, Object> activeEventParams = newCommonMap(fcmData);
        activeEventParams.put(TAProperties.OPEN_TYPE, openType);
        MagBase.trackerEvent(eventName, "ITEM", "REACH", activeEventParams);
    }
}
