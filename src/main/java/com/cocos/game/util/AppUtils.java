/*
 * Holds process-wide app settings in static fields (channel, debug flag, gesture-back flag) and
 * reads the package name and version of the running application. The setters change only memory,
 * so each value returns to its default on every process start.
 */
package com.cocos.game.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cocos.game.GameApplication;

public class AppUtils {
    /**
     * Defaults are debug off, channel "google" and gesture back on, until a setter runs.
     */
    private static boolean mDebug = false;
    private static String mChannel = "google";
    private static boolean mEnableGestureBack = true;

    private AppUtils() {
    }

    public static String getApkChannel() {
        return mChannel;
    }

    public static String getApplicationID(){
        Application app = GameApplication.instance;
        // Returns "" rather than null while GameApplication.instance is unset.
        return app == null ?"": app.getPackageName();
    }

    /**
     * Returns 0 if the package manager reports the app's own package as not found. Otherwise the
     * value is the int versionCode from PackageInfo.
     */
    public static int getVersionCode() {
        int version = 0;
        try {
            Context context = GameApplication.instance;
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // pass
        }
        return version;
    }

    /**
     * Uses the same lookup as getVersionCode and returns "" on NameNotFoundException.
     */
    public static String getVersionName() {
        String version = "";
        try {
            Context context = GameApplication.instance;
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // pass
        }
        return version;
    }

    public static boolean isDebug() {
        return mDebug;
    }

    public static boolean isEnableGestureBack() {
        return mEnableGestureBack;
    }

    public static void setApkChannel(String channel) {
        mChannel = channel;
    }

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    public static void setEnableGestureBack(boolean enableGestureBack) {
        mEnableGestureBack = enableGestureBack;
    }

}
