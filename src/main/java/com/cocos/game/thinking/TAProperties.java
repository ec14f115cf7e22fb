/*
 * Property-key constants used in analytics event payloads.
 */
package com.cocos.game.thinking;

public class TAProperties {
    public static final String OPEN_TYPE = "open_type";
    public static final String PACKAGE_NAMES = "package_names";
    public static final String FCM_ID = "fcmId";
}
