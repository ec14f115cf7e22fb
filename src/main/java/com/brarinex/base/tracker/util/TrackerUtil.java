/*
 * Static entry points that store user and tracker settings in AppConfig fields and forward lite
 * events to EventParamsTracker.
 */
package com.brarinex.base.tracker.util;

import com.brarinex.base.AppConfig;
import com.brarinex.base.MagCoreChecker;
import com.brarinex.base.tracker.EventParamsTracker;

import java.util.HashMap;

public class TrackerUtil {
    /**
     * Defaults isRealTime to true.
     */
    public static void trackLiteEvent(String action, String category, String label, HashMap<String, Object> properties) {
        trackLiteEvent(action, category, label, properties, true);
    }

    public static void setUserInfo(String sex, String age) {
        AppConfig.userSex = sex;
        AppConfig.userAge = age;
    }

    public static void trackLiteEvent(String action, String category, String label, HashMap<String, Object> properties, boolean isRealTime) {
        // Runs MagCoreChecker.assertInit before any event is built; the trailing true is fixed for
        // every event sent through this class.
        MagCoreChecker.assertInit();
        EventParamsTracker.track(action, category, label, properties, isRealTime, true);
    }

    public static void initTrackerType(int type) {
        // Expects a TrackerType value such as GAME or NONE.
        AppConfig.trackerType = type;
    }

    public static void setTrackExtend(String extend) {
        AppConfig.trackExtend = extend;
    }
}
