package com.cocos.game.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the app may post notifications, and the system screen where the user can allow them.
 */
public class Notification {

    private Notification() {
    }

    /**
     * False when the user has turned notifications off for the app, or (API 33+) has not granted
     * POST_NOTIFICATIONS.
     */
    public static boolean hasNotification(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings (API 26+), or its app details screen where that one is
     * missing.
     */
    public static void gotoSettingPanel(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Without the package extra the settings screen would not know which app to show.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = appDetailsIntent(activity);
        }
        // Some devices have no handler for the notification screen; the app details screen is
        // tried next, and if that is missing too nothing opens and the caller sees no error.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(appDetailsIntent(activity));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private static Intent appDetailsIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI is how the details screen is told which app to open.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }
}
