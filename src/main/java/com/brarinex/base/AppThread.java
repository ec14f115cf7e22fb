/*
 * Caches the application context and a main-looper Handler for static access by the SDK; both
 * getters return null until init has run.
 */
package com.brarinex.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppThread {
    private static Context appContext = null;
    private static Handler mainHandler = null;

    public static void init(Context context) {
        // Only the first call stores a context, and it is the application-wide one rather than the
        // caller's.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static Context getMainContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
