package com.brarinex.base.request;

import com.brarinex.base.AppConfig;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.net.scaffold.callback.CoreJsonObjectCallback;
import com.brarinex.base.util.AppCommonUtil;
import com.brarinex.base.util.RequestParamsUtil;

import java.util.Map;

import org.json.JSONObject;

public class LogUploader {

    public static void uploadLogs(String logContent, BPDataCallback callback) {
        Map<String, String> paramMap;
        String url;
        if (AppConfig.initMode == 0) {
            // Mode 0 uses the key "event"; modes 1 and 2 use "events" and a different path.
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
        // Only statusCode 1 is accepted. That same value becomes trackerType and routes the upload
        // to the game log host.
        if (AppConfig.statusCode != 1) {
            throw new IllegalArgumentException("SDK init with an incorrect TrackType!");
        }
        Map<String, String> paramMap = RequestParamsUtil.getExtraParams();
        String commonParams = null;
        // The extra params are serialised into one JSON string before the map is cleared and
        // reused. Reordering these steps would send empty common params.
        JSONObject common_params_json = new JSONObject(paramMap);
        commonParams = common_params_json.toString();
        paramMap.clear();
        paramMap.put("appId", MagCoreConfig.appName);
        paramMap.put("commonParams", commonParams);
        paramMap.put("events", logsJson);
        paramMap.put("trackerType", String.valueOf(AppConfig.statusCode));
        String url = "log/v3/batchUploadLogs";
        MagRequestHelper.startRequestAsync(
                "POST", url, paramMap, new CoreJsonObjectCallback(callback));
    }
}
