package com.brarinex.base.tracker.util;

import com.brarinex.base.AppConfig;
import com.brarinex.base.MagCoreChecker;
import com.brarinex.base.tracker.EventTracker2;

import java.util.HashMap;

public class TrackerUtil {
    /**
     * Defaults logOnly to true.
     */
    public static void me(String category, String action, String label, HashMap<String, Object> keyValueMap) {
        me(category, action, label, keyValueMap, true);
    }

    public static void setUserInfo(String sex, String age) {
        AppConfig.cachedValueF = sex;
        AppConfig.cachedValueG = age;
    }

    /**
     * Fails fast through assertInit before anything is tracked.
     */
    public static void me(String category, String action, String label, HashMap<String, Object> keyValueMap, boolean logOnly) {
        MagCoreChecker.assertInit();
        EventTracker2.track(category, action, label, keyValueMap, logOnly, true);
    }

    public static void initTrackerType(int type) {
        AppConfig.statusCode = type;
    }

    public static void setTrackExtend(String extend) {
        AppConfig.pendingValue = extend;
    }
}
