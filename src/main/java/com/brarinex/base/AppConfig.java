/*
 * Holds process-wide static settings that MagBase writes during setup; the two user fields are
 * volatile, so a write on one thread is seen by readers on others.
 */
package com.brarinex.base;

import com.brarinex.base.tracker.util.TrackerType;

public class AppConfig {
    public static String sdkVersion = null;
    public static int initMode = -1;
    public static int trackerType = TrackerType.NONE;
    public static String language = null;
    public static int envCode = 0;
    public static String trackExtend = null;


    public static volatile String userSex = null;
    public static volatile String userAge = null;
}
