/*
 * Static wrappers over one private SharedPreferences file named BPCorePrefs, reached through the
 * application context of the main context. Every write goes through commit, so it runs
 * synchronously on the calling thread and returns whether the change was saved. Reads return the
 * given default when the key is absent.
 */
package com.brarinex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarinex.base.AppThread;

public class PreferencesHelper {
    /**
     * Key under which the device id string is stored.
     */
    public static final String KEY_SDK_DEVICE_ID = "key_sdk_device_id";

    private static SharedPreferences getPreferences() {
        // Looked up on each call; the system keeps one instance per file name, so every call works
        // on the same preferences.
        return AppThread.getMainContext().getApplicationContext().getSharedPreferences("BPCorePrefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putBoolean(key, value);
        // commit blocks until the write finishes and returns false if it failed.
        return edit.commit();
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    public static boolean putString(String key, String value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public static boolean remove(String key) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.remove(key);
        // Removing goes through the same synchronous commit as the put methods.
        return edit.commit();
    }
}
