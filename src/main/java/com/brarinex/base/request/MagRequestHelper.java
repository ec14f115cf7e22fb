/*
 * Builds and runs asynchronous GET or POST requests. startRequestAsync checks the path. send then
 * validates the params, moves a few control keys out of the map into headers, picks the base URL
 * and executes the request with the callback. The base URL depends on a trackerType key, on
 * AppConfig.initMode and on the test environment flag. Authorization is a token header in mode 0
 * and a ua header in modes 1 and 2.
 */
package com.brarinex.base.request;

import android.text.TextUtils;

import com.brarinex.base.AppConfig;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.net.ex.NetExManager;
import com.brarinex.base.net.ex.request.GetRequest;
import com.brarinex.base.net.ex.request.PostRequest;
import com.brarinex.base.net.scaffold.callback.CoreJsonObjectCallback;
import com.brarinex.base.tracker.util.TrackerType;
import com.brarinex.base.util.AppCommonUtil;

import java.util.Map;

public class MagRequestHelper {

    private static void send(String method, String url, Map<String, String> paramMap, CoreJsonObjectCallback callback) {
        // In initMode 0 the map must already hold the common params, checked by the presence of
        // "channel", or be a tracker upload, which carries them as JSON. In the other modes a null
        // map fails below with a NullPointerException.
        if(AppConfig.initMode == 0 && (paramMap == null || !paramMap.containsKey("channel") && !paramMap.containsKey("trackerType"))) {
            throw new IllegalArgumentException("paramMap should set common params");
        }

        // Removed from the params so the client IP travels only as a header, and only when it is
        // non-empty.
        String clientIp = paramMap.remove("bp_client_ip");

        // Removed from the params; it only steers resolveBaseUrl.
        String trackerType = paramMap.remove("trackerType");
        if ("GET".equals(method)) {
            GetRequest req = createGetRequest(url, trackerType);
            if (AppConfig.initMode == 0) {
                req.header("Authorization", MagCoreConfig.token);
            } else if (AppConfig.initMode == 1 || AppConfig.initMode == 2) {
                // ua is taken out of the params and sent as a header instead.
                String ua = paramMap.remove("ua");
                req.header("ua", ua);
            }
            if (!TextUtils.isEmpty(clientIp)) {
                req.header("bp_client_ip", clientIp);
            }
            // Whatever remains in the map after the removals above is sent as request parameters.
            req.params(paramMap).execute(callback);
        } else if ("POST".equals(method)) {
            PostRequest req = createPostRequest(url, trackerType);
            if (AppConfig.initMode == 0) {
                req.header("Authorization", MagCoreConfig.token);
            } else if (AppConfig.initMode == 1 || AppConfig.initMode == 2) {
                String ua = paramMap.remove("ua");
                req.header("ua", ua);
            }
            if (!TextUtils.isEmpty(clientIp)) {
                req.header("bp_client_ip", clientIp);
            }
            req.params(paramMap).execute(callback);
        } else {
            throw new IllegalArgumentException("Request method should be one of [GET, POST]");
        }
    }

    public static void startRequestAsync(String method, String url, Map<String, String> paramMap, CoreJsonObjectCallback callback) {
        // An empty or null path is rejected before any request is built.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("sdk init incorrect");
        }
        send(method, url, paramMap, callback);
    }

    /**
     * Both request builders resolve the host the same way, so GET and POST share one routing rule.
     */
    private static <T> GetRequest<T> createGetRequest(String url, String trackerType) {
        return NetExManager.get(resolveBaseUrl(trackerType), url);
    }
    /**
     * The GAME tracker type takes precedence over initMode. An unknown initMode with no tracker type
     * returns null.
     */
    private static String resolveBaseUrl(String trackerType) {
        String baseUrl = null;
        // the GAME tracker type goes to the game log host
        if (String.valueOf(TrackerType.GAME).equals(trackerType)) {
            if (AppCommonUtil.isTestEnv()) {
                baseUrl = "https://test-game-log.streaming.example/";
            } else {
                baseUrl = "https://game-log.streaming.example/";
            }
        } else if (AppConfig.initMode == 0) {
            if (AppCommonUtil.isTestEnv()) {
                baseUrl = "https://open-test.streaming.example/";
            } else {
                baseUrl = "https://open.streaming.example/";
            }
        } else if (AppConfig.initMode == 1 || AppConfig.initMode == 2) {
            if (AppCommonUtil.isTestEnv()) {
                baseUrl = "https://test.streaming.example/";
            } else {
                baseUrl = "https://mediation.adnetwork.example/";
            }
        }
        return baseUrl;
    }

    private static <T> PostRequest<T> createPostRequest(String url, String trackerType) {
        return NetExManager.post(resolveBaseUrl(trackerType), url);
    }
}
