/*
 * Checks whether a given app package is on the device and launches it through a custom-scheme deep
 * link carrying the configured channel. Both the lookup and the launch use the context from
 * AppThread.getMainContext().
 */
package com.brarinex.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarinex.base.AppThread;
import com.brarinex.base.MagCoreConfig;
import com.safedk.android.utils.Logger;

import java.util.Random;

public class BoomPlayerLauncher {
    private static final String BOOM_APP_PACKAGE = "com.afmobi.boomplayer";

    public static boolean isBoomPlayerInstalled() {
        if (TextUtils.isEmpty(BOOM_APP_PACKAGE)) {
            return false;
        }
        PackageInfo pi = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // pi null so the method reports false.
            pi = AppThread.getMainContext().getPackageManager().getPackageInfo(BOOM_APP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return pi != null;
    }


    public static void openBoomPlayer(){
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("channel", MagCoreConfig.channel);
            // A random int in the query makes each launch's data URI differ from the last.
            intent.setData(Uri.parse("bpmain://bpsdkplaykit/controller?unique=" + new Random().nextInt()));
            intent.putExtra("extra", bundle);
            // Android requires this flag when an activity is started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure, including no app handling the URI, is swallowed, so callers get no sign
            // that nothing opened.
            safedkStartActivity(AppThread.getMainContext(), intent);
        } catch (Exception e) {
        }
    }

    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
