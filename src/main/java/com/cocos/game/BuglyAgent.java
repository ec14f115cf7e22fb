package com.cocos.game;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.game.util.AppUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

/**
 * Crash and script-error reporting through Bugly. The app id is the bugly_app_id setting.
 */
public class BuglyAgent {
    private static boolean sInitialized = false;

    private BuglyAgent() {
    }

    /**
     * Only the first call starts Bugly; later activity launches find it running.
     */
    public static void initSDK(Context context) {
        if (sInitialized) {
            return;
        }
        // Set before the setup work, so if that work fails, a later call does not try again.
        sInitialized = true;
        // The application context, so Bugly keeps no reference to the caller's activity.
        Context appContext = context.getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        strategy.setAppChannel(AppUtils.getApkChannel());
        String versionName = AppUtils.getVersionName();
        // A null or empty version name is not set on the strategy.
        if (!TextUtils.isEmpty(versionName)) {
            strategy.setAppVersion(versionName);
        }
        // Debug builds start Bugly in debug mode.
        CrashReport.initCrashReport(appContext, appContext.getString(R.string.bugly_app_id), AppUtils.isDebug(), strategy);
    }

    /**
     * Reports a caught error with Bugly's category (5 is a JS error), its type, message and stack.
     * Before initSDK, Bugly logs the report and drops it.
     */
    public static void postException(int category, String name, String reason, String stack) {
        CrashReport.postException(category, name, reason, stack, new HashMap<String, String>());
    }
}
