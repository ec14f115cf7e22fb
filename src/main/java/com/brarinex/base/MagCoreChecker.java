/*
 * Tracks whether SDK setup has finished. assertFirstInit reports the flag and validates arguments
 * only in init mode 0, initEnd sets the flag, and assertInit throws until it is set.
 */
package com.brarinex.base;

import android.content.Context;
import android.text.TextUtils;

public class MagCoreChecker {
    /**
     * Volatile, so a flag set on the init thread is seen by calls made on other threads.
     */
    private static volatile boolean initialized = false;

    public static boolean assertFirstInit(final Context context, final String channel, final String token) {
        if (AppConfig.initMode != 0) {
            return initialized;
        }

        if (context == null) {
            throw new IllegalArgumentException("context can not be null!");
        }

        if (TextUtils.isEmpty(channel)) {
            throw new IllegalArgumentException("channel can not be empty");
        }

        // In mode 0 the token is always required, so a call that passes a null token throws here.
        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("token can not be empty");
        }

        return initialized;
    }

    public static void assertInit() {
        if (!initialized) {
            throw new RuntimeException("You must init MagBaseSDK first!");
        }
    }

    public static void initEnd() {
        initialized = true;
    }
}
