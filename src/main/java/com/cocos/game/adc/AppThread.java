/*
 * Holds the app-wide Context and a main-looper Handler as statics. init sets each one once and
 * ignores later calls, and both getters return null until init has run.
 */
package com.cocos.game.adc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppThread {
    private static Context sAppContext;
    private static Handler sMainHandler;

    public static void init(Context context) {
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
        }
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static Context getMainContext() {
        return sAppContext;
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }
}
