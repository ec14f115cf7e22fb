package com.cocos.game.adc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Small helpers for the ad layer: manifest meta-data, the UI thread, dp units and view shapes.
 */
public class AdCommonUtil {
    /**
     * Bound to the main looper when the class loads, so posts reach the UI thread whichever thread
     * first uses the class.
     */
    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());

    private AdCommonUtil() {
    }

    /**
     * Reads an application meta-data value from the manifest; null when the key is absent or the
     * lookup fails. Non-string values are returned in their string form.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            // A key present but mapped to null gives null, not the string "null" that
            // String.valueOf would return.
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnUIThread(Runnable runnable) {
        // Loopers are compared rather than merely checked for one, so a background thread with its
        // own looper still posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUIHandler.post(runnable);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel, e.g. 3dp at
        // density 2.625 is 7.875, giving 8.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Clips the view to a rounded rectangle of the given radius in px, following the view's size.
     */
    public static void setViewRoundCorner(View view, final int radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Read on each outline update, so the shape follows resizes; before layout the
                // size is 0 and the outline is empty.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // The outline alone only shapes the shadow; this makes drawing follow the rounded
        // rectangle too.
        view.setClipToOutline(true);
    }

    public static boolean isRtlDirection(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
