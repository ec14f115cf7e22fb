/*
 * Collects device, SIM, app and locale details into string maps used as request parameters, and
 * can GZIP-compress a string into Base64 text. Device and app fields are gathered into two
 * volatile caches by synchronized init methods, which skip rebuilding while their cache is
 * non-empty, so the values are fixed at the first call. getExtraParams and getRequestParams copy
 * or merge these caches into a fresh map per call and add further values, while getCommonParams
 * builds its map from scratch each time.
 */
package com.brarinex.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brarinex.base.AppConfig;
import com.brarinex.base.AppThread;
import com.brarinex.base.MagCoreConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class RequestParamsUtil {
    /**
     * Filled only by initDeviceInfo and read only after that method returns.
     */
    private static volatile Map<String, String> deviceInfoCache;
    /**
     * Filled only by initAppInfo and merged into each getRequestParams result.
     */
    private static volatile Map<String, String> appInfoCache;
    /**
     * 获得网络运营商的 MCC+MNC，获取失败时返回空字符串。
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static String getNetworkOperator(TelephonyManager telephonyManager) {
        String networkOperator = null;
        try {
            // A null telephonyManager throws NullPointerException here, which the catch absorbs,
            // so the method still returns an empty string.
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (Exception var) {
        }
        return networkOperator == null ? "" : networkOperator;
    }
    /**
     * 获得SIM卡运营商的名称，获取失败时返回空字符串。
     */
    private static String getSimOperatorName(TelephonyManager telephonyManager) {
        @SuppressLint("HardwareIds") String simOperatorName = null;
        if (telephonyManager != null) {
            try {
                simOperatorName = telephonyManager.getSimOperatorName();
            } catch (Exception var) {
            }
        }
        return simOperatorName == null ? "" : simOperatorName;
    }
    /**
     * 获得SIM卡状态，获取失败时返回 SIM_STATE_ABSENT。
     */
    private static int getSimState(TelephonyManager telephonyManager) {
        int simState = TelephonyManager.SIM_STATE_ABSENT;
        if (telephonyManager != null) {
            try {
                simState = telephonyManager.getSimState();
            } catch (Exception e) {

            }
        }
        return simState;
    }
    public static Map<String, String> getExtraParams() {
        initDeviceInfo();
        Map<String, String> extraParams = new HashMap<>();
        // Copying keeps the shared cache unchanged by the puts below.
        if (deviceInfoCache != null){
            extraParams = new HashMap<>(deviceInfoCache);
        }
        extraParams.put("boomstarid", AppConfig.userSex);
        extraParams.put("session_id", AppConfig.userAge);
        extraParams.put("common_extend_data", AppConfig.trackExtend);
        return extraParams;
    }

    @SuppressLint("NewApi")
    public static String getLanguage() {
        Locale locale;
        // From API 24 the first entry of the system locale list is used; older releases read the
        // single locale field. The result is null when no locale is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Resources.getSystem().getConfiguration().getLocales().size() > 0) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        return locale != null ? locale.getLanguage() : null;
    }

    public static Map<String, String> getRequestParams() {
        Map<String, String> requestParams = new HashMap<>();
        // These three values are new on every call; the cached app fields are added after them and
        // would replace any key they share.
        requestParams.put("request_id", UUID.randomUUID().toString());
        requestParams.put("client_ts", String.valueOf(System.currentTimeMillis()));
        requestParams.put("network_status", String.valueOf(NetworkUtil.getNetworkStatus()));

        initAppInfo();
        if (appInfoCache != null) {
            requestParams.putAll(appInfoCache);
        }
        return requestParams;
    }
    @SuppressLint("MissingPermission")
    private static Map<String, String> getSimInfo(){
        Map<String, String> simInfoMap = new HashMap<>();
        // getSystemService may return null; each helper below copes with that and falls back to
        // SIM_STATE_ABSENT or an empty string, so all three stored values are non-null.
        TelephonyManager telephonyMgr = (TelephonyManager)AppThread.getMainContext().getSystemService(Context.TELEPHONY_SERVICE);

        String simState = String.valueOf(getSimState(telephonyMgr));
        String simOperatorName = getSimOperatorName(telephonyMgr);
        String mccmnc = getNetworkOperator(telephonyMgr);

        simInfoMap.put("sim_state",simState);
        simInfoMap.put("sim_operator_name",simOperatorName);
        simInfoMap.put("mccmnc",mccmnc);
        return simInfoMap;
    }
    public static String getTimezoneId() {
        return TimeZone.getDefault().getID();
    }

    private synchronized static void initDeviceInfo(){
        // Rebuilds only when the cache is null or empty, so a gaid or language set after the first
        // call is not picked up.
        if (deviceInfoCache != null && deviceInfoCache.size() > 0){
            return;
        }
        // Readers in this class call this synchronized method before reading the field, so they
        // wait until the fill below has finished.
        deviceInfoCache = new HashMap<>();

        deviceInfoCache.put("android_id", getAndroidId());
        deviceInfoCache.put("device_id", MagCoreConfig.deviceId);

        //add gaid
        if (!TextUtils.isEmpty(MagCoreConfig.gaid)) {
            deviceInfoCache.put("gaid", MagCoreConfig.gaid);
        }

        // os
        deviceInfoCache.put("os", "Android");

        // os version
        deviceInfoCache.put("os_version", Build.VERSION.RELEASE);

        // lan
        deviceInfoCache.put("lan", AppConfig.language);

        // device brand
        deviceInfoCache.put("device_brand", Build.BRAND);
        // device model
        deviceInfoCache.put("device_model", Build.MODEL);

        // Only mccmnc and sim_operator_name are kept here; sim_state goes to the app cache
        // instead.
        Map<String,String> simInfo = getSimInfo();
        deviceInfoCache.put("mccmnc", simInfo.get("mccmnc"));
        deviceInfoCache.put("sim_operator_name", simInfo.get("sim_operator_name"));
    }

    private synchronized static void initAppInfo(){
        if (appInfoCache != null && appInfoCache.size() > 0){
            return;
        }
        appInfoCache = new HashMap<>();

        // app_id
        appInfoCache.put("app_id", MagCoreConfig.appID);

        // app_name
        appInfoCache.put("app_name", MagCoreConfig.appName);

        // app_version
        appInfoCache.put("app_version", AppCommonUtil.getAppVersionName());

        // app_version_code
        appInfoCache.put("app_version_code", String.valueOf(AppCommonUtil.getAppVersionCode()));

        // 渠道
        if (!TextUtils.isEmpty(MagCoreConfig.channel)) {
            // Added only when non-empty, so the key is absent rather than blank; gaid below
            // follows the same rule.
            appInfoCache.put("channel", MagCoreConfig.channel);
        }

        // gaid
        if (!TextUtils.isEmpty(MagCoreConfig.gaid)) {
            appInfoCache.put("gaid", MagCoreConfig.gaid);
        }

        // sdk_version
        appInfoCache.put("sdk_version", AppConfig.sdkVersion);

        // os
        appInfoCache.put("os", "Android");

        // os_version
        appInfoCache.put("os_version", Build.VERSION.RELEASE);

        // os_api_level
        appInfoCache.put("os_api_level", String.valueOf(Build.VERSION.SDK_INT));

        // lan
        appInfoCache.put("lan", AppConfig.language);

        // device_id
        appInfoCache.put("device_id", MagCoreConfig.deviceId);

        // timezone 时区
        appInfoCache.put("timezone", getTimezoneId());

        // ua
        appInfoCache.put("ua", getUserAgent());

        // android id
        appInfoCache.put("android_id",  getAndroidId());

        Map<String,String> simInfo = getSimInfo();
        appInfoCache.put("sim_state", simInfo.get("sim_state"));
        appInfoCache.put("sim_operator_name", simInfo.get("sim_operator_name"));
    }

    private static String getAndroidId() {
        String androidId = null;
        try {
            // Reads the android_id key from Settings.System; a null or empty result, or any
            // exception, falls back to MagCoreConfig.deviceId.
            androidId = Settings.System.getString(AppThread.getMainContext().getContentResolver(), "android_id");
        } catch (Exception var3) {
        }
        return TextUtils.isEmpty(androidId) ? MagCoreConfig.deviceId : androidId;
    }

    private static String getUserAgent() {
        try {
            // System.getProperty can throw SecurityException, in which case the user agent is null
            // and stored as a null map value.
            return System.getProperty("http.agent");
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, String> getCommonParams() {
        // Built anew on every call with camelCase keys, separate from both caches; HashMap accepts
        // the null values that unset config fields would give.
        Map<String, String> pm = new HashMap<>();
        pm.put("channel",MagCoreConfig.channel);
        pm.put("lan",AppConfig.language);
        pm.put("systemVersionCode",String.valueOf(Build.VERSION.SDK_INT));
        pm.put("ua",AppCommonUtil.getAppUA());
        pm.put("sdkVersionCode",String.valueOf(152));
        pm.put("appVersionCode",String.valueOf(AppCommonUtil.getAppVersionCode()));
        pm.put("gaid",MagCoreConfig.gaid);
        pm.put("netType",NetworkUtil.getNetworkType());
        pm.put("sdkDeviceID",MagCoreConfig.deviceId);
        return pm;
    }

    public static String compressToBase64(String input) {
        if (input != null && input.length() != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = null;
            try {
                gzip = new GZIPOutputStream(out);
                // getBytes() uses the platform default charset.
                gzip.write(input.getBytes());
            } catch (IOException e) {
                if (gzip != null) {
                    try {
                        gzip.close();
                    } catch (IOException e2) {

                    }
                }
                // On a write failure the stream is closed and whatever bytes the buffer holds are
                // still encoded and returned.
                return Base64Encoder.encode(out.toByteArray());
            } catch (Throwable th){
                if (gzip != null) {
                    try {
                        gzip.close();
                    } catch (IOException e2) {

                    }
                }
                throw th;
            }
            try {
                // Closing finishes the GZIP stream and writes its trailer, so it must happen
                // before the buffer is read.
                gzip.close();
            } catch (IOException e) {

            }
            return Base64Encoder.encode(out.toByteArray());
        } else {
            // Null and empty input are returned unchanged, with no compression or encoding.
            return input;
        }
    }
}
