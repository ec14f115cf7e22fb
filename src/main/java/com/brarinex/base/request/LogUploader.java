/*
 * Sends batched log text as POST requests through MagRequestHelper, wrapping the caller's
 * BPDataCallback in a CoreJsonObjectCallback. For plain logs, the parameter map, the key that
 * holds the logs and the path all depend on AppConfig.initMode. Tracker logs require the GAME
 * tracker type.
 */
package com.brarinex.base.request;

import com.brarinex.base.AppConfig;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.net.scaffold.callback.CoreJsonObjectCallback;
import com.brarinex.base.tracker.util.TrackerType;
import com.brarinex.base.util.AppCommonUtil;
import com.brarinex.base.util.RequestParamsUtil;

import java.util.Map;

import org.json.JSONObject;

public class LogUploader {

    public static void uploadLogs(String logContent, BPDataCallback callback) {
        Map<String, String> paramMap;
        String url;
        // initMode 0 uses the base common params under the key "event"; modes 1 and 2 use the
        // mediation params under "events"; any other mode throws before anything is sent.
        if (AppConfig.initMode == 0) {
            paramMap = AppCommonUtil.getBaseCommonParams();
            paramMap.put("event", logContent);
            url = "log/batchUploadLogs";
        } else if (AppConfig.initMode == 1 || AppConfig.initMode == 2) {
            paramMap = AppCommonUtil.getMediationCommonParams();
            paramMap.put("events", logContent);
            url = "magnet/mediation/batchUploadLogs";
        } else {
            throw new IllegalArgumentException("SDK init with an incorrect sdkType!");
        }
        MagRequestHelper.startRequestAsync(
                "POST", url, paramMap, new CoreJsonObjectCallback(callback));
    }

    public static void uploadTrackLogs(String logsJson, BPDataCallback callback) {
        // Only the GAME tracker type is accepted. That same value is sent as trackerType and routes
        // the upload to the game log host.
        if (AppConfig.trackerType != TrackerType.GAME) {
            throw new IllegalArgumentException("SDK init with an incorrect TrackType!");
        }
        // The extra params are serialized to JSON first, then the same map is cleared and reused,
        // so they travel only as the single commonParams string.
        Map<String, String> paramMap = RequestParamsUtil.getExtraParams();
        String commonParams = new JSONObject(paramMap).toString();
        paramMap.clear();
        paramMap.put("appId", MagCoreConfig.appName);
        paramMap.put("commonParams", commonParams);
        paramMap.put("events", logsJson);
        // MagRequestHelper removes this key from the params and uses it to pick the game log host;
        // its presence also lets the map pass the "channel" check in initMode 0.
        paramMap.put("trackerType", String.valueOf(AppConfig.trackerType));
        String url = "log/v3/batchUploadLogs";
        MagRequestHelper.startRequestAsync(
                "POST", url, paramMap, new CoreJsonObjectCallback(callback));
    }
}
