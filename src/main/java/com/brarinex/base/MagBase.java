/*
 * Public entry point of the SDK. Either init method records config fields, and on the first call
 * sets up the shared context, device info, language, networking and connectivity monitoring. It
 * then marks the SDK initialized through MagCoreChecker. Every other public method calls
 * MagCoreChecker.assertInit first, so it throws until an init call has reached initEnd. initialize
 * stamps AppConfig with init mode -1 and its own SDK version, which makes MagCoreChecker skip its
 * argument checks.
 */
package com.brarinex.base;

import android.content.Context;
import android.text.TextUtils;

import com.brarinex.base.common.CommonInfo;
import com.brarinex.base.net.ex.NetExManager;
import com.brarinex.base.tracker.EventParamsTracker;
import com.brarinex.base.util.BoomPlayerLauncher;
import com.brarinex.base.util.NetWorkManager;
import com.brarinex.base.util.RequestParamsUtil;

import java.util.HashMap;

public class MagBase {
    public static void initialize(final Context context, final String appName, final String channel, final String gaid) {
        // -1 is not 0, so assertFirstInit below returns the initialized flag without checking
        // context or channel.
        final int initModeSdk = -1;
        final String sdkVersion = "1.5.2";
        setInitMode(initModeSdk, sdkVersion);
        // The config fields below are written even on repeat calls, so a later call overwrites
        // appName, channel and gaid without redoing setup.
        boolean alreadyInitialized = MagCoreChecker.assertFirstInit(context, channel, null);
        MagCoreConfig.appName = appName;
        MagCoreConfig.channel = channel;
        MagCoreConfig.gaid = gaid;
        // Only the first call sets up the SDK
        if (alreadyInitialized) {
            return;
        }
        // AppThread.init runs before the connectivity registration, which reads the context it
        // stores. initEnd comes last, so the other public methods keep throwing until every setup
        // step has finished.
        AppThread.init(context);

        CommonInfo.getInstance().init();
        AppConfig.language = RequestParamsUtil.getLanguage();
        MagCoreConfig.deviceId = CommonInfo.getInstance().getDeviceId();
        NetExManager.getInstance().init(context);
        NetWorkManager.registerConnectivityCallback(AppThread.getMainContext());
        MagCoreChecker.initEnd();
    }

    public static void initEnvCode(int envCode) {
        MagCoreChecker.assertInit();
        AppConfig.envCode = envCode;
    }

    /**
     * This path does not call setInitMode, so argument checks run only if AppConfig.initMode is 0
     * at the time of the call.
     */
    public static void initWithToken(final Context context, final String channel, final String token, final String gaid) {
        boolean alreadyInitialized = MagCoreChecker.assertFirstInit(context, channel, token);
        MagCoreConfig.channel = channel;
        MagCoreConfig.token = token;
        MagCoreConfig.gaid = gaid;
        // Only the first call sets up the SDK
        if (alreadyInitialized) {
            return;
        }
        // The setup sequence matches initialize, so the two paths differ only in the token and in
        // not calling setInitMode.
        AppThread.init(context);

        CommonInfo.getInstance().init();
        AppConfig.language = RequestParamsUtil.getLanguage();
        MagCoreConfig.deviceId = CommonInfo.getInstance().getDeviceId();
        NetExManager.getInstance().init(context);
        NetWorkManager.registerConnectivityCallback(AppThread.getMainContext());
        MagCoreChecker.initEnd();
    }

    public static void trackerEvent(final String action, final String category, final String label, final HashMap<String, Object> properties) {
        // Events sent through this overload always carry isRealTime true.
        trackerEvent(action, category, label, properties, true);
    }

    public static void trackerEvent(String action, String category, String label, HashMap<String, Object> properties, boolean isRealTime) {
        MagCoreChecker.assertInit();
        EventParamsTracker.track(action, category, label, properties, isRealTime);
    }

    public static void updateConfig(String gaid) {
        MagCoreChecker.assertInit();
        // A null or empty gaid is ignored and an equal one leaves the field unchanged; for
        // example, updateConfig("") keeps the current value.
        if (!TextUtils.isEmpty(gaid)) {
            if (!TextUtils.equals(gaid, MagCoreConfig.gaid)) {
                MagCoreConfig.gaid = gaid;
            }
        }
    }

    public static boolean isBPInstalled() {
        MagCoreChecker.assertInit();
        return BoomPlayerLauncher.isBoomPlayerInstalled();
    }

    public static void launchBP() {
        MagCoreChecker.assertInit();
        BoomPlayerLauncher.openBoomPlayer();
    }

    /**
     * initialize overwrites any earlier value with -1, so a mode set here only lasts for the
     * initWithToken path.
     */
    public static void setInitMode(int initMode, String sdkVersion) {
        AppConfig.initMode = initMode;
        AppConfig.sdkVersion = sdkVersion;
    }
}
