/*
 * Registers a push token with the game server. processTokenRequest and checkAndSendToken share one
 * static slot. A token that arrives before the static analytics SDK exists is parked there and is
 * sent by a later checkAndSendToken call once the SDK is set. sendTokenToServer gathers device and
 * app details, encrypts the token, device id and app id together with a nonce and a timestamp, and
 * sends everything as query parameters of one request handled by RetryHandler. Encryption failures
 * and non-zero server codes are reported as analytics events.
 */
package com.cocos.game.util;

import android.os.Build;

import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;
import com.cocos.lib.CocosHelper;
import com.brarinex.base.MagCoreConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmUtil {
    private static final String TAG = "FCMUTIL";
    private static OkHttpClient okHttpClient = new OkHttpClient();
    private static class RegistryParams {
        public String appId;
        public String deviceId;
        public String sessionId;
        public String channel;
        public String language;
        public int versionCode;
        public String versionName;
        public String gaid;
        public String deviceModel;
        public String networkType;
        public String token;
        public int mcc;
        public String brand;
        public String manufacturer;
        public String osVersion;
    }
    /**
     * Holds at most one pending token, so a newer processTokenRequest call replaces a token that
     * has not been sent.
     */
    private static String tempToken = null;

    /**
     * Call this once the analytics SDK has been set. It does nothing while the SDK is null or no
     * token is waiting.
     */
    public static void checkAndSendToken() {
        if (AppActivity.sThinkingAnalyticsSDK == null) {
            return;
        }
        if (tempToken != null) {
            sendTokenToServer(tempToken);
            tempToken = null;
        }
    }

    /**
     * The token is stored first so it is kept if the SDK is not ready. Otherwise it is sent at
     * once and the slot is cleared.
     */
    public static void processTokenRequest(String token) {
        tempToken = token;
        if (AppActivity.sThinkingAnalyticsSDK == null) {
            return;
        }
        sendTokenToServer(tempToken);
        tempToken = null;
    }

    /**
     * Reads AppActivity.sThinkingAnalyticsSDK without a null check, so callers must make sure it
     * is set, as both methods above do.
     */
    public static void sendTokenToServer(String token) {
        RegistryParams params = new RegistryParams();
        params.appId = "rhythmRushLite";
        params.deviceId = AppActivity.sThinkingAnalyticsSDK.getDeviceId();
        params.sessionId = "";
        params.channel = AppUtils.getApkChannel();
        params.language = CocosHelper.getCurrentLanguage();
        params.versionCode = AppUtils.getVersionCode();
        params.versionName = AppUtils.getVersionName();
        // A null or empty gaid is sent as "".
        if (MagCoreConfig.gaid == null || MagCoreConfig.gaid.isEmpty()) {
            params.gaid = "";
        } else {
            params.gaid = MagCoreConfig.gaid;
        }
        params.deviceModel = CocosHelper.getDeviceModel();
        params.networkType = String.valueOf(CocosHelper.getNetworkType());
        params.token = token;
        params.mcc = Util.getPhoneMCC();
        params.brand = Build.BRAND;
        params.manufacturer = Build.MANUFACTURER;
        params.osVersion = Build.VERSION.RELEASE;

        String randomStr = Encrypt.generateNonce();
        // The timestamp is in seconds: 12,345,678 ms becomes 12,345.
        long timestamp = System.currentTimeMillis() / 1000L;
        // Only the nonce, timestamp, token, deviceId and appid go into the encrypted payload. The
        // other fields are sent as plain query parameters.
        String encryptString = String.format("{\"nonce\":\"%s\",\"timestamp\":%d,\"param\":{\"token\":\"%s\",\"deviceId\":\"%s\",\"appid\":\"%s\"}}",
                randomStr, timestamp, params.token, params.deviceId, params.appId);
        String encryptData = "";
        try {
            // On failure, an fcm_register_failed_encryption event is tracked and no request is
            // sent.
            encryptData = Encrypt.encryptAesCbcP5P(encryptString);
        } catch (Exception e) {
            AppActivity.sThinkingAnalyticsSDK.track("fcm_register_failed_encryption");
            return;
        }

        HttpUrl.Builder urlBuilder = HttpUrl.parse(GameApplication.getGameServerUrl() + "/fcm/registryToken").newBuilder()
                .addQueryParameter("appid", params.appId)
                .addQueryParameter("channel", params.channel)
                .addQueryParameter("deviceId", params.deviceId)
                .addQueryParameter("sessionId", params.sessionId)
                .addQueryParameter("lan", params.language)
                .addQueryParameter("versionCode", String.valueOf(params.versionCode))
                .addQueryParameter("versionName", params.versionName)
                .addQueryParameter("gaid", params.gaid)
                .addQueryParameter("model", params.deviceModel)
                .addQueryParameter("netType", params.networkType)
                .addQueryParameter("encryptString", encryptData)
                .addQueryParameter("mcc", String.valueOf(params.mcc))
                .addQueryParameter("brand", params.brand)
                .addQueryParameter("manufacturer", params.manufacturer)
                .addQueryParameter("osVersion", params.osVersion);

        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // A body whose code is not 0 tracks fcm_register_failed_server. A body that is not JSON,
        // or that has no code, is dropped silently.
        RetryHandler.ResponseHandler resHandler = new RetryHandler.ResponseHandler() {
            @Override
            public void handleResponse(String response) {

                try {
                    JSONObject jo = new JSONObject(response);
                    int resCode = jo.getInt("code");
                    if (resCode != 0) {
                        AppActivity.sThinkingAnalyticsSDK.track("fcm_register_failed_server");
                    }
                } catch (JSONException e) {
                    return;
                }
            }
        };
        RetryHandler.FailureHandler failHandler = new RetryHandler.FailureHandler() {
            @Override
            public void handleFailure(IOException e) {
                // failures are ignored
            }
        };
        // The handler gets the same client and request along with both handlers, and serves as the
        // callback of the first enqueued call, so the request runs off the calling thread.
        RetryHandler retryHandler = new RetryHandler(
                okHttpClient,
                request,
                2,
                resHandler,
                failHandler,
                1000);
        okHttpClient.newCall(request).enqueue(retryHandler);
    }
}
