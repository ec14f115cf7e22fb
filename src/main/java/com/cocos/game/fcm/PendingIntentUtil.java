package com.cocos.game.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * PendingIntent factories that add FLAG_IMMUTABLE from API 23 on; apps targeting API 31+ must state
 * the mutability of every PendingIntent, and none of these intents is filled in by the receiver.
 */
public class PendingIntentUtil {

    private PendingIntentUtil() {
    }

    /**
     * With the same requestCode and an equal intent the system hands back the existing
     * PendingIntent, which flags such as FLAG_UPDATE_CURRENT then act on.
     */
    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, immutable(flags));
    }

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, immutable(flags));
    }

    private static int immutable(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The caller's flags are kept and only the immutability bit is added.
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
