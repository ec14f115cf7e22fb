package com.brarinex.base;

public class AppConfig {
    public static String sdkVersion = null;
    /**
     * Only 0 enables argument checks in MagCoreChecker; initialize sets -1.
     */
    public static int initMode = -1;
    public static int statusCode = -1;
    public static String sessionId = null;
    public static int envCode = 0;
    public static String pendingValue = null;


    public static volatile String cachedValueF = null;
    public static volatile String cachedValueG = null;
}
