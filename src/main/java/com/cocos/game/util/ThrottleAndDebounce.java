package com.cocos.game.util;

import android.os.Handler;
import android.os.Looper;

public class ThrottleAndDebounce {
    /**
     * Bound to the main looper, whichever thread loads this class; the state is global and
     * unsynchronized, so callers should stay on one thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable debounceRunnable;
    private static long lastThrottleTime = 0;

    /**
     * 防抖
     */
    public static void debounce(final Runnable runnable, long interval) {
        // Only the most recent runnable survives; each call pushes the run back by a full
        // interval.
        if (debounceRunnable != null) {
            handler.removeCallbacks(debounceRunnable);
        }
        debounceRunnable = runnable;
        handler.postDelayed(runnable, interval);
    }

    /**
     * 节流
     */
    public static boolean throttle(Runnable runnable, long interval) {
        long now = System.currentTimeMillis();
        // Runs synchronously on the caller's thread; calls within interval ms of the last run are
        // dropped, not deferred. The first call always runs since the last time starts at 0.
        if (now - lastThrottleTime > interval) {
            lastThrottleTime = now;
            runnable.run();
            return true;
        }
        return false;
    }
}
