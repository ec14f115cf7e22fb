package com.brarinex.base;

/**
 * Written by MagBase initialize, initWithToken and updateConfig without locking.
 */
public class MagCoreConfig {
    public static String gaid = null;
    public static String channel = null;
    public static String token = null;
    public static String appID = null;
    public static String appName = null;
    public static String deviceId = null;
}
