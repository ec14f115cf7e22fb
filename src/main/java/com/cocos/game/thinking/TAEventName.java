/*
 * Event-name constants passed to the analytics tracking calls.
 */
package com.cocos.game.thinking;

public class TAEventName {
    public static final String APP_LAUNCH_TYPE = "app_launch_type";
    public static final String APP_RUN_LIST = "app_run_list";
}
