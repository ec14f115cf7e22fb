// Stand-in for the Cocos engine's CocosHelper: one "GameThread" stands for the engine's game thread;
// device facts are read from the device.
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;

import java.util.Locale;

public class CocosHelper {
    static volatile Activity sActivity;
    private static Handler gameHandler;

    public static void runOnGameThread(Runnable runnable) {
        synchronized (CocosHelper.class) {
            // The Cocos engine runs this on its own game thread. This stub starts a new
            // HandlerThread when it has none, when the old thread has died, or when posting fails,
            // so runnables posted before and after such a switch can run on different threads.
            if (gameHandler == null || !gameHandler.getLooper().getThread().isAlive() || !gameHandler.post(runnable)) {
                HandlerThread thread = new HandlerThread("GameThread");
                thread.start();
                gameHandler = new Handler(thread.getLooper());
                gameHandler.post(runnable);
            }
        }
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** 0 none, 1 wifi or ethernet, 2 mobile, as the engine reports it. */
    public static int getNetworkType() {
        Activity activity = sActivity;
        if (activity == null) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
    }

    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void vibrate(float duration) {
        Activity activity = sActivity;
        if (activity == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate((long) (duration * 1000));
        }
    }
}
